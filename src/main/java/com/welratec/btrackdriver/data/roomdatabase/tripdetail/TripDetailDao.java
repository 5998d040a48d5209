package com.welratec.btrackdriver.data.roomdatabase.tripdetail;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Dao
public interface TripDetailDao {

    /**
     * REPLACE overwrites a row whose id already exists, matching the INSERT OR REPLACE statement
     * in the implementation.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Object insert(TripDetailData tripDetailData, Continuation<? super Unit> continuation);

    @Query(value = "SELECT * FROM trip_detail")
    Object getAll(Continuation<? super List<TripDetailData>> continuation);

    @Query(value = "DELETE FROM trip_detail")
    Object deleteAll(Continuation<? super Unit> continuation);


}
