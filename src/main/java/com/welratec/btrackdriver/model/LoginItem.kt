/*
 * Holds a driver's login data (credentials, OTP, vehicle, device IMEI and school), mapped to JSON
 * keys by Gson and Serializable for Java serialization.
 */
package com.welratec.btrackdriver.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * isPassword binds the lowercase display_verification key, unlike the uppercase keys beside it;
 * ids default to zero and strings to empty.
 */
data class LoginItem(
    @SerializedName("DRIVER_ID") @Expose var driverId: Int = 0,
    @SerializedName("PASSWORD") @Expose var password: String = "",
    @SerializedName("OTP") @Expose var otp: String = "",
    @SerializedName("VEHICLE_ID") @Expose var vehicleId: Int = 0,
    @SerializedName("DEVICE_IMEI_NO") @Expose var deviceImeiNo: String = "",
    @SerializedName("SCHOOL_ID") @Expose var schoolId: Int = 0,
    @SerializedName("display_verification") @Expose var isPassword: Boolean = false

) : Serializable
