/*
 * Implements the trip_detail DAO as suspend-style calls on a RoomDatabase. Each method wraps its
 * SQL in a Callable and hands it, with the caller's continuation, to CoroutinesRoom.execute, which
 * runs it and resumes the continuation with the result or the thrown exception. The constructor
 * builds the statements once and later calls reuse them: an insertion adapter for insert and a
 * shared statement for deleteAll. Both writes run inside explicit transactions, while getAll only
 * reads.
 */
package com.welratec.btrackdriver.data.roomdatabase.tripdetail;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class TripDetailDaoImpl implements TripDetailDao {
    private final RoomDatabase database;
    /**
     * Binds a TripDetailData onto the INSERT OR REPLACE statement below; Room's adapter compiles
     * that statement once and reuses it on every insert.
     */
    private final EntityInsertionAdapter<TripDetailData> insertionAdapter;
    /**
     * Acquired and released on each deleteAll call, so its single compiled statement is reused
     * across calls.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    public TripDetailDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<TripDetailData>(database){
            @Override
            public void bind(SupportSQLiteStatement stmt, TripDetailData value) {
                // Bind indexes 1 to 4 must follow the column order in createQuery; reordering one
                // side without the other stores values in the wrong columns.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getTripId());
                stmt.bindLong(3, value.getTripStartTime());
                stmt.bindLong(4, value.getTripEndTime());
            }

            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so SQLite assigns a new key; a new
                // TripDetailData() inserted twice gives two rows, while an object with id 5
                // replaces the existing row 5.
                return "INSERT OR REPLACE INTO `trip_detail` (`id`,`trip_id`,`trip_start_time`,`trip_end_time`) VALUES (nullif(?, 0),?,?,?)";
            }
        };

        new EntityDeletionOrUpdateAdapter<TripDetailData>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, TripDetailData value) {
                stmt.bindLong(1, value.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `trip_detail` WHERE `id` = ?";
            }
        };

        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM trip_detail";
            }
        };
    }

    @Override
    public Object insert(TripDetailData tripDetailData, Continuation<? super Unit> continuation) {
        // true tells Room the block runs a write transaction, so it is dispatched the way Room
        // handles transactional work.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
                    @Override
                    public Unit call() {
                        // endTransaction in finally commits only if setTransactionSuccessful was
                        // reached; if insert throws, the transaction rolls back and the exception
                        // reaches the continuation.
                        database.beginTransaction();
                        try {
                            insertionAdapter.insert(tripDetailData);
                            database.setTransactionSuccessful();
                            return Unit.INSTANCE;
                        } finally {
                            database.endTransaction();
                        }
                    }
                }, continuation);
    }

    @Override
    public Object getAll(Continuation<? super List<TripDetailData>> continuation) {
        // The query has zero bind arguments; it is released in the finally block below, after the
        // cursor is closed.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM trip_detail", 0);
        return CoroutinesRoom.execute(database, false, new Callable<List<TripDetailData>>() {
            @Override
            public List<TripDetailData> call() {
                Cursor cursor = DBUtil.query(database, statement, false, null);
                List<TripDetailData> result;
                try {
                    // Column lookups throw if a column is absent, before any row is read, and the
                    // finally block still closes the cursor.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int tripIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trip_id");
                    int tripStartTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trip_start_time");
                    int tripEndTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trip_end_time");
                    // Pre-sized to the row count; an empty table yields an empty list, never null.
                    ArrayList<TripDetailData> list = new ArrayList<TripDetailData>(cursor.getCount());

                    while(cursor.moveToNext()) {
                        // id and tripId are read as int and the times as long, matching the
                        // entity's field types.
                        int id = cursor.getInt(idIndex);
                        int tripId = cursor.getInt(tripIdIndex);
                        long tripStartTime = cursor.getLong(tripStartTimeIndex);
                        long tripEndTime = cursor.getLong(tripEndTimeIndex);
                        list.add(new TripDetailData(id, tripId, tripStartTime, tripEndTime));
                    }

                    result = list;
                }finally {
                    cursor.close();
                    statement.release();
                }
                return result;
            }
        }, continuation);
    }
    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // Acquired before the transaction starts and released only after endTransaction,
                // so the shared statement is never handed out while still in use.
                SupportSQLiteStatement stmt = deleteAllStatement.acquire();
                database.beginTransaction();
                try {
                    // The number of deleted rows is not returned; the call resumes with Unit even
                    // when the table was already empty.
                    stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    deleteAllStatement.release(stmt);
                }
            }
        }, continuation);
    }
}
