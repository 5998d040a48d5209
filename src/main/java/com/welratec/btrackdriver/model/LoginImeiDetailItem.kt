/*
 * Pairs a vehicle id with a device IMEI string; Gson maps both to uppercase keys, and Serializable
 * permits Java serialization.
 */
package com.welratec.btrackdriver.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LoginImeiDetailItem(
    @SerializedName("VEHICLE_ID") @Expose var vehicleId: Int = 0,
    @SerializedName("DEVICE_IMEI_NO") @Expose var deviceImeiNo: String = ""
) : Serializable
