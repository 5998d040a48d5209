/*
 * Maps a JSON trip overview onto Gson-bound classes: an optional next trip, an optional list of
 * today's trips and a current trip id, with each trip held as a nested TripDetail. Gson matches
 * fields by their SerializedName keys, so a property can be renamed freely but changing a key
 * string breaks parsing.
 */
package com.welratec.btrackdriver.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every constructor parameter has a default, so Kotlin emits a no-argument constructor that Gson
 * can use; keys missing from the JSON then leave nextTripInfo and todayTrips null and actualTripId
 * at 0.
 */
data class TripOverviewItem(
    @SerializedName("next_trip_info")
    @Expose
    var nextTripInfo: TripDetail? = null,

    @SerializedName("today_trips")
    @Expose
    var todayTrips: ArrayList<TripDetail>? = null,

    @SerializedName("actual_trip_id")
    @Expose
    var actualTripId: Int = 0
) : Serializable {
    /**
     * Pickup and drop times each come twice, as a numeric field and a string field; the pickup
     * string pair binds keys named pickup_trip_time_* to properties named tripStartTime and
     * tripEndTime.
     */
    data class TripDetail(
        @SerializedName("schedule_days")
        @Expose
        var scheduleDays: ArrayList<Int> = arrayListOf(),

        @SerializedName("trip_type")
        @Expose
        var tripType: String? = null,

        @SerializedName("no_of_students")
        @Expose
        var noOfStudents: Int = 0,

        @SerializedName("trip_duration")
        @Expose
        var tripDuration: String? = null,

        @SerializedName("trip_duration_drop")
        @Expose
        var tripDurationDrop: String? = null,

        @SerializedName("trip_name")
        @Expose
        var tripName: String? = null,

        @SerializedName("trip_definition_id")
        @Expose
        var tripDefinitionId: Int = 0,

        @SerializedName("vehicle_no")
        @Expose
        var vehicleNo: String? = null,

        @SerializedName("drop_trip_start_time")
        @Expose
        var dropTripStartTimeMillies: Long = 0L,

        @SerializedName("drop_trip_end_time")
        @Expose
        var dropTripEndTimeMillies: Long = 0L,

        @SerializedName("drop_trip_time_end")
        @Expose
        var dropTripEndTime: String? = null,

        @SerializedName("drop_trip_time_start")
        @Expose
        var dropTripStartTime: String? = null,

        @SerializedName("trip_end_time")
        @Expose
        var tripEndTimeMillies: Long = 0L,

        @SerializedName("trip_start_time")
        @Expose
        var tripStartTimeMillies: Long = 0L,

        @SerializedName("pickup_trip_time_end")
        @Expose
        var tripEndTime: String? = null,

        @SerializedName("pickup_trip_time_start")
        @Expose
        var tripStartTime: String? = null,

        @SerializedName("is_pickup_available")
        @Expose
        var isPickupAvailable: Boolean = false,

        @SerializedName("is_drop_available")
        @Expose
        var isDropAvailable: Boolean = false

    ) : Serializable
}
