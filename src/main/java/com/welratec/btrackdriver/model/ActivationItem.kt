/*
 * Carries server activation settings as a Gson-mapped value, with each property bound to an
 * uppercase JSON key.
 */
package com.welratec.btrackdriver.model

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to an empty string.
 */
data class ActivationItem(
    @SerializedName("IPADDRESS")
    var ipAddress: String = "",
    @SerializedName("SERVERNAME")
    var serverName: String = "",
    @SerializedName("SERVERURL")
    var serverURL: String = "",
    @SerializedName("SENDERID")
    var senderId: String = "",
    @SerializedName("SERVERKEY")
    var serverKey: String = ""
)
