/*
 * Data access for gps_data, written in the Java form of Kotlin suspend functions: each method
 * takes a Continuation and returns an Object in place of the awaited result.
 */
package com.welratec.btrackdriver.data.roomdatabase.gpsdata;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface GPSDao {

    Object insert(GPSData gpsData, Continuation<? super Unit> continuation);

    Object delete(ArrayList<GPSData> gpsDataList, Continuation<? super Unit> continuation);

    // Reads at most 50 rows.
    Object getAll( Continuation<? super List<GPSData>> continuation);
}
