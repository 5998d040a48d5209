/*
 * Room data access for gps_data. The constructor builds an insertion adapter and a deletion
 * adapter bound to the given database. insert and delete run those adapters inside a transaction,
 * through CoroutinesRoom.execute. getAll maps up to 50 rows into GPSData objects, and it releases
 * the pooled query and closes the cursor in a finally block.
 */
package com.welratec.btrackdriver.data.roomdatabase.gpsdata;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class GPSDaoImpl implements GPSDao {
    private final RoomDatabase database;


    private final EntityInsertionAdapter<GPSData> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<GPSData> deletionAdapter;

    public GPSDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<GPSData>(database) {
            @Override
            public String createQuery() {
                // nullif turns id 0 into NULL, so AUTOINCREMENT assigns a fresh id; for example, a
                // GPSData built with the no-arg constructor has id 0 and gets a new row id. OR
                // ABORT makes a conflict throw, and then the transaction in insert is never marked
                // successful.
                return "INSERT OR ABORT INTO `gps_data` (`id`,`live_data`,`history_data`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,  GPSData value) {
                statement.bindLong(1, value.getId());
                // live_data and history_data are NOT NULL in the schema, so a null field bound
                // here makes SQLite reject the row.
                if (value.getLiveData() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getLiveData());
                }
                if (value.getHistoryData() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getHistoryData());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<GPSData>(database) {
            @Override
            public String createQuery() {
                // Rows are matched by id alone, so GPSData(5, "a", "b") deletes row 5 whatever
                // text that row holds.
                return "DELETE FROM `gps_data` WHERE `id` = ?";
            }

            @Override
            public void bind( SupportSQLiteStatement statement,  GPSData value) {
                statement.bindLong(1, value.getId());
            }
        };
    }

    @Override
    public Object insert(final GPSData gpsData,  Continuation<? super Unit> continuation) {
        // The true flag marks this as a write, so Room runs it on its transaction executor and
        // resumes the continuation with Unit.
        return  CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws java.lang.Exception {
                // If the adapter throws, setTransactionSuccessful is skipped and endTransaction
                // rolls the insert back.
                GPSDaoImpl.this.database.beginTransaction();
                try {
                    GPSDaoImpl.this.insertionAdapter.insert(gpsData);
                    GPSDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    GPSDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object delete(final ArrayList<GPSData> gpsDataList,  Continuation<? super Unit> continuation) {
        return  CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws java.lang.Exception {
                GPSDaoImpl.this.database.beginTransaction();
                try {
                    // Runs the DELETE once for each item in this one transaction; ids that match
                    // no row delete nothing, and an empty list changes nothing.
                    GPSDaoImpl.this.deletionAdapter.handleMultiple(gpsDataList);
                    GPSDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    GPSDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getAll( Continuation<? super List<GPSData>> continuation) {
        // The query has no bind arguments. Without ORDER BY, the query does not fix which 50 rows
        // come back. The pooled statement is acquired here and released only in the finally block
        // below.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM gps_data LIMIT 50", 0);
        return  CoroutinesRoom.execute(this.database, false, new Callable<List<GPSData>>() {
            @Override
            public List<GPSData> call() throws java.lang.Exception {
                final Cursor cursor =  DBUtil.query(GPSDaoImpl.this.database, statement, false, null);
                try {
                    // Throws if the result lacks a column, so a schema that differs fails loudly
                    // rather than reading wrong indices.
                    int idIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int liveDataIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "live_data");
                    int historyDataIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "history_data");

                    // Sized from the row count, which is 50 or fewer because of the LIMIT.
                    List<GPSData>  result = new ArrayList<>(cursor.getCount());
                    while(cursor.moveToNext()) {
                        GPSData item = new GPSData ( cursor.getInt(idIndex),
                                cursor.getString(liveDataIndex), cursor.getString(historyDataIndex));
                        result.add(item);
                    }

                    return result;
                } finally {
                    // The cursor is closed and the statement is returned to Room's pool even when
                    // mapping throws.
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }
}
