/*
 * Maps a trip-detail JSON payload onto Gson-annotated data classes: a trip holds a student count
 * and a list of stop points, and each point holds its coordinates, visit flag, distance tolerance
 * and its students. Every nested type also implements Serializable, so the whole tree can be
 * Java-serialized together.
 */
package com.welratec.btrackdriver.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every constructor parameter has a default, so Kotlin emits a no-arg constructor; Gson then keeps
 * these defaults for any JSON key that is missing.
 */
data class TripDetailItem(
    @Expose
    @SerializedName("point_detail")
    var pointDetail: ArrayList<PointDetail>? = null,
    @Expose
    @SerializedName("total_students")
    var totalStudents: Int = 0,
) : Serializable {
    data class PointDetail(
        @Expose
        @SerializedName("students")
        var students: ArrayList<Students> = ArrayList(),

        @Expose
        @SerializedName("is_visited")
        var isVisited: Boolean = false,

        @Expose
        @SerializedName("longitude")
        var longitude: Double = 0.0,

        @Expose
        @SerializedName("latitude")
        var latitude: Double = 0.0,

        @Expose
        @SerializedName("location")
        var location: String? = null,

        @Expose
        @SerializedName("point_name")
        var pointName: String? = null,

        @Expose
        @SerializedName("student_point_id")
        var studentPointId: Int = 0,

        @Expose
        @SerializedName("distance_tolerance")
        var tolerance: Int = 100,

        var pointStatus: String? = null
    ) : Serializable {
        /**
         * The property studentClass is bound to the JSON key "class".
         */
        data class Students(
            @Expose
            @SerializedName("imageid")
            var imageId: Int = 0,
            @Expose
            @SerializedName("division")
            var division: String? = null,
            @Expose
            @SerializedName("class")
            var studentClass: String? = null,
            @Expose
            @SerializedName("address")
            var address: String? = null,
            @Expose
            @SerializedName("last_name")
            var lastName: String? = null,
            @Expose
            @SerializedName("first_name")
            var firstName: String? = null,
        ) : Serializable
    }
}
