/*
 * Declares the Room database with its two DAO accessors. Companion.getDatabase builds one shared
 * instance on the file "driver_database" while holding a lock on the class. It takes its context
 * from BaseApplication, so it must not be called before the application's onCreate has run, or
 * getInstance throws.
 */
package com.welratec.btrackdriver.data.roomdatabase;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.welratec.btrackdriver.base.BaseApplication;
import com.welratec.btrackdriver.data.roomdatabase.gpsdata.GPSDao;
import com.welratec.btrackdriver.data.roomdatabase.tripdetail.TripDetailDao;

public abstract  class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    //compile a list of all DAO
    public abstract GPSDao gpsDataDao();
    public abstract TripDetailDao tripDetailDao();

    /**
     * Singleton which makes easier to instantiate this class every time you need
     */
    public static final Companion companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        public final AppDatabase getDatabase() {
            synchronized (AppDatabase.class){
                // Only the first call builds the database, and later calls reuse it; the lock
                // keeps two threads from each building one.
                if (instance == null) {
                    instance =
                            Room.databaseBuilder(BaseApplication.companion.getInstance(),
                                    AppDatabase.class, "driver_database").build();
                }
            }
            AppDatabase database = instance;
            if (database == null) {
                throw new NullPointerException();
            }

            return database;
        }
    }
}
