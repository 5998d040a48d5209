/*
 * Holds Gson-parsed trip progress, visited point ids and a running flag, which stay null and false
 * when their keys are absent.
 */
package com.welratec.btrackdriver.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TripRunningItem(
    @SerializedName("visited_points")
    @Expose
    var visitedPoints: ArrayList<Int>? = null,

    @SerializedName("trip_running")
    @Expose
    var tripRunning: Boolean = false
) : Serializable
