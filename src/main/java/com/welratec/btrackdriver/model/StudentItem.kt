/*
 * Data classes that Gson fills from JSON: StudentItem holds a list of StudentInfo records and one
 * PointInfo describing the point they belong to. Each class implements Serializable, so a whole
 * StudentItem, with its nested list and point, can pass through Java serialization as one object
 * graph.
 */
package com.welratec.btrackdriver.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class StudentItem(
    @SerializedName("student_info")
    @Expose
    var studentInfo: ArrayList<StudentInfo> = arrayListOf<StudentInfo>(),
    @SerializedName("point_info")
    @Expose
    var pointInfo: PointInfo? = null
): Serializable {

    /**
     * studentTripStatus is computed from studentWas when it is read. For example, "absent"
     * gives " (absent) ", and null or "" gives "". mClass maps the JSON key "class", which is a
     * Kotlin keyword.
     */
    data class StudentInfo(
        @SerializedName("class")
        @Expose
        var mClass: String? = null,
        @SerializedName("first_name")
        @Expose
        var firstName: String = "",
        @SerializedName("tag")
        @Expose
        var tag: String? = null,
        @SerializedName("action")
        @Expose
        var action: String = "",
        @SerializedName("other_trip_student")
        @Expose
        var isOtherTripStudent: Boolean = false,
        @SerializedName("division")
        @Expose
        var division: String? = null,
        @SerializedName("other_point_student")
        @Expose
        var isOtherPointStudent: Boolean = false,
        @SerializedName("last_name")
        @Expose
        var lastName: String? = null,
        @SerializedName("student_id")
        @Expose
        var studentId: Int = 0,

        @SerializedName("is_attend")
        @Expose
        var isAttend: Boolean = false,

        @SerializedName("boarded_from_other_point")
        @Expose
        var isBoardedFromOtherPoint: Boolean = false,

        @SerializedName("imageid")
        @Expose
        var imageId: Int = 0,

        @SerializedName("address")
        @Expose
        var address: String? = null,

        @SerializedName("student_was")
        @Expose
        private var studentWas: String? = null,

        var isChecked: Boolean = false,
        var viewType: Int = 0,
        var tagSort: Int = 0
    ): Serializable {
        /**
         * The property has no backing field and is not a constructor parameter, so it stays out of
         * equals, hashCode, copy and Gson's JSON mapping. It never returns null, even though its
         * type is nullable.
         */
        val studentTripStatus: String?
            get() = if (!studentWas.isNullOrEmpty()) " ($studentWas) " else ""
    }

    data class PointInfo(
        @SerializedName("no_of_students")
        @Expose
        var noOfStudents: Int = 0,

        @SerializedName("point_name")
        @Expose
        var pointName: String = "",

        @SerializedName("point_address")
        @Expose
        var pointAddress: String = "",

        @SerializedName("trip_type")
        @Expose
        var tripType: String = ""
    ): Serializable
}
