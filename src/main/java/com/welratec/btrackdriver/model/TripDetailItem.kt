package com.welratec.btrackdriver.model

import g.b.c.x.a
import g.b.c.x.c

import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. pointDetail
 * may stay null while totalStudents falls back to 0.
 */
data class TripDetailItem(
    @a
    @c("point_detail")
    var pointDetail: ArrayList<PointDetail>? = null,
    @a
    @c("total_students")
    var totalStudents: Int = 0,
) : Serializable {
    /**
     * Must stay Serializable, or serializing a TripDetailItem holding points throws
     * NotSerializableException. students defaults to an empty list, not null.
     */
    data class PointDetail(
        @a
        @c("students")
        var students: ArrayList<Students> = ArrayList(),

        @a
        @c("is_visited")
        var isVisited: Boolean = false,

        @a
        @c("longitude")
        var longitude: Double = 0.0,

        @a
        @c("latitude")
        var latitude: Double = 0.0,

        @a
        @c("location")
        var location: String? = null,

        @a
        @c("point_name")
        var pointName: String? = null,

        @a
        @c("student_point_id")
        var studentPointId: Int = 0,

        @a
        @c("distance_tolerance")
        var tolerance: Int = 100,

        var pointStatus: String? = null
    ) : Serializable {
        /**
         * Serializable because PointDetail's students list holds these.
         */
        data class Students(
            @a
            @c("imageid")
            var imageId: Int = 0,
            @a
            @c("division")
            var division: String? = null,
            @a
            @c("class")
            var studentClass: String? = null,
            @a
            @c("address")
            var address: String? = null,
            @a
            @c("last_name")
            var lastName: String? = null,
            @a
            @c("first_name")
            var firstName: String? = null,
        ) : Serializable
    }
}
