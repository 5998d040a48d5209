/*
 * Room's concrete AppDatabase. createOpenHelper wraps a RoomOpenHelper delegate in a SQLite
 * helper; the delegate creates, drops, validates and opens the gps_data and trip_detail schema at
 * version 1. On open it stores the database handle and starts the InvalidationTracker, which
 * watches both tables. Each DAO getter creates its DAO once and then returns that same object.
 * clearAllTables empties both tables in one transaction, then checkpoints and vacuums the file.
 */
package com.welratec.btrackdriver.data.roomdatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.welratec.btrackdriver.data.roomdatabase.gpsdata.GPSDao;
import com.welratec.btrackdriver.data.roomdatabase.gpsdata.GPSDaoImpl;
import com.welratec.btrackdriver.data.roomdatabase.tripdetail.TripDetailDao;
import com.welratec.btrackdriver.data.roomdatabase.tripdetail.TripDetailDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    private volatile GPSDao _gPSDao;

    private volatile TripDetailDao _tripDetailDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1 is the schema version the helper compares with the file. The first hash passed
        // after the delegate must equal the identity_hash that createAllTables writes into
        // room_master_table.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column types and NOT NULL flags here must match the TableInfo checks in onValidateSchema(), or
                // opening an existing file fails validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `gps_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `live_data` TEXT NOT NULL, `history_data` TEXT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `trip_detail` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trip_id` INTEGER NOT NULL, `trip_start_time` INTEGER NOT NULL, `trip_end_time` INTEGER NOT NULL)");
                // room_master_table holds one row under a fixed id; INSERT OR REPLACE overwrites
                // that row on a rerun instead of adding a second one.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6a201f50fa3eed360004ddb56223bb0f')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Both tables are dropped before each entry of mCallbacks is called, in list order.
                _db.execSQL("DROP TABLE IF EXISTS `gps_data`");
                _db.execSQL("DROP TABLE IF EXISTS `trip_detail`");
                // mCallbacks is checked for null before each loop over it in this delegate.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before internalInitInvalidationTracker(_db) and the mCallbacks entries run, so they already see it.
                AppDatabase_Impl.this.mDatabase = _db;
                // The invalidation tracker is set up on this connection before user callbacks run,
                // so a query made from onOpen already feeds change tracking.
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                // Runs after migrations and removes FTS sync triggers from the file.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Column arguments are name, SQL type, NOT NULL flag and primary-key position; id
                // has position 1, and 0 marks a column outside the key.
                final HashMap<String, TableInfo.Column> _columnsGpsData = new HashMap<String, TableInfo.Column>(3);
                _columnsGpsData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsGpsData.put("live_data", new TableInfo.Column("live_data", "TEXT", true, 0, null, 1));
                _columnsGpsData.put("history_data", new TableInfo.Column("history_data", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysGpsData = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesGpsData = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoGpsData = new TableInfo("gps_data", _columnsGpsData, _foreignKeysGpsData, _indicesGpsData);
                // Reads the table as it exists in the file; any difference from the expected
                // columns, foreign keys or indices makes the equals check fail.
                final TableInfo _existingGpsData = TableInfo.read(_db, "gps_data");
                // Validation stops at the first mismatch, so trip_detail is not checked when
                // gps_data already fails.
                if (!_infoGpsData.equals(_existingGpsData)) {
                    return new RoomOpenHelper.ValidationResult(false, "gps_data(com.welratec.btrackdriver.data.roomdatabase.gpsdata.GPSData).\n"
                            + " Expected:\n" + _infoGpsData + "\n"
                            + " Found:\n" + _existingGpsData);
                }
                final HashMap<String, TableInfo.Column> _columnsTripDetail = new HashMap<String, TableInfo.Column>(4);
                _columnsTripDetail.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsTripDetail.put("trip_id", new TableInfo.Column("trip_id", "INTEGER", true, 0, null, 1));
                _columnsTripDetail.put("trip_start_time", new TableInfo.Column("trip_start_time", "INTEGER", true, 0, null, 1));
                _columnsTripDetail.put("trip_end_time", new TableInfo.Column("trip_end_time", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTripDetail = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTripDetail = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTripDetail = new TableInfo("trip_detail", _columnsTripDetail, _foreignKeysTripDetail, _indicesTripDetail);
                final TableInfo _existingTripDetail = TableInfo.read(_db, "trip_detail");
                if (!_infoTripDetail.equals(_existingTripDetail)) {
                    return new RoomOpenHelper.ValidationResult(false, "trip_detail(com.welratec.btrackdriver.data.roomdatabase.tripdetail.TripDetailData).\n"
                            + " Expected:\n" + _infoTripDetail + "\n"
                            + " Found:\n" + _existingTripDetail);
                }
                // Reached only when both tables match what this code expects.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "6a201f50fa3eed360004ddb56223bb0f", "a953261b743c9ddab6f398972f0c12f4");
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        // The configured factory builds the real helper; its callback is the RoomOpenHelper above,
        // so create, open and validate run through the delegate.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Room throws here when called on the main thread, unless the builder allowed main-thread
        // queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both DELETEs commit together or not at all.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `gps_data`");
            _db.execSQL("DELETE FROM `trip_detail`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint and VACUUM come after endTransaction because SQLite refuses VACUUM
            // inside a transaction; if the caller still holds an outer transaction, VACUUM is
            // skipped.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Change notifications cover only these two tables; the shadow-table and view maps are
        // empty because the schema has neither.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "gps_data","trip_detail");
    }

    @Override
    public GPSDao gpsDataDao() {
        // The volatile field lets this unlocked read return a DAO that is already built; the
        // second check under the lock makes sure only one GPSDaoImpl is ever created.
        if (_gPSDao != null) {
            return _gPSDao;
        } else {
            synchronized(this) {
                if(_gPSDao == null) {
                    _gPSDao = new GPSDaoImpl(this);
                }
                return _gPSDao;
            }
        }
    }


    @Override
    public TripDetailDao tripDetailDao() {
        // Same double-checked pattern as gpsDataDao, giving one TripDetailDaoImpl per database.
        if (_tripDetailDao != null) {
            return _tripDetailDao;
        } else {
            synchronized(this) {
                if(_tripDetailDao == null) {
                    _tripDetailDao = new TripDetailDaoImpl(this);
                }
                return _tripDetailDao;
            }
        }
    }
}
