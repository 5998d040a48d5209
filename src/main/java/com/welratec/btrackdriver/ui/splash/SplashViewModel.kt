/*
 * Tries a silent re-login at splash time using the driver credentials kept in preferences, and
 * reports the outcome to the screen through several LiveData channels. Login and activation flags
 * are read once when the view model is built. checkReLogin sends the stored identifiers plus
 * device and app details to the login API, stores session values on success, and then fills
 * exactly one channel chosen by the server's result string. resetBaseUrl clears the API client and
 * the stored base address.
 */
package com.welratec.btrackdriver.ui.splash

import android.os.Build
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.welratec.btrackdriver.base.BaseApplication
import com.welratec.btrackdriver.model.AlertDialogItem
import app.data.prefs.PrefsStore
import app.service.locator.ServiceLocator
import app.service.locator.ServiceLocatorImpl
import app.util.Result
import app.util.TripConstants
import network.api.ApiClient
import kotlinx.coroutines.launch

class SplashViewModel : ViewModel() {
    /**
     * Read once at construction, so a later putBoolean("isLogin", true) in checkReLogin does not
     * change isLoggedIn for this instance.
     */
    private val userActivated: Boolean =
        prefs.getBoolean("isUserActivated")
    private val isLogin: Boolean =
        prefs.getBoolean("isLogin")

    val isUserActivated: Boolean
        get() = userActivated
    val isLoggedIn: Boolean
        get() = isLogin

    /**
     * Also a construction-time snapshot of the stored flag.
     */
    val loginVisited: Boolean = prefs.getBoolean("loginVisited")

    /**
     * Gets Success("SUCCESS") on a full login, and Failure for a missing payload, a FAIL without
     * license data, or any thrown exception.
     */
    val resultLiveData: MutableLiveData<Result<Any>> = MutableLiveData()

    val blockDialogLiveData: MutableLiveData<AlertDialogItem> =
        MutableLiveData()

    val updateDialogLiveData: MutableLiveData<AlertDialogItem> =
        MutableLiveData()


    /**
     * Holds the server message for an INVALID result; it may be null when the response has no
     * message.
     */
    val invalidMessageLiveData: MutableLiveData<String?> = MutableLiveData()

    val failedLiveData: MutableLiveData<Any> = MutableLiveData()

    /**
     * Set to true for any result string that none of the known cases match.
     */
    val fallbackLiveData: MutableLiveData<Any> = MutableLiveData()

    /**
     * Has no backing field, so the locator instance is fetched again on every access.
     */
    private val repository: ServiceLocator
        get() = ServiceLocatorImpl.getInstance()

    /**
     * Each use goes through repository, so prefs is not cached either.
     */
    private val prefs: PrefsStore
        get() = repository.getPrefsStore()

    /**
     * Runs on viewModelScope, which dispatches on the main thread, so the plain setValue calls
     * below are allowed.
     */
    fun checkReLogin() {

        viewModelScope.launch {

            try {
                // Missing int preferences are sent as 0 and missing strings as empty, so the
                // request is still made when nothing is stored.
                val response = repository.getApiService().doDriverLogin(
                    prefs.getIntOrZero("driverid"),
                    prefs.getStringOrEmpty(
                        "mobileno"
                    ),
                    prefs.getStringOrEmpty("imeiNo"),
                    prefs.getStringOrEmpty(
                        "password"
                    ),
                    null,
                    null,
                    null,
                    "android",
                    "40",
                    "com.welratec.btrackdriver",
                    "2.9",
                    TripConstants.getDriverLabel(),
                    Build.MANUFACTURER,
                    Build.MODEL,
                    deviceOsInfo,
                    "2.9",
                    prefs.getIntOrZero("vehicleId"),
                    true,
                    prefs.getIntOrZero("schoolId"),
                    false

                )

                when (response.result) {
                    "SUCCESS" -> {
                        TripConstants.setActive(true)
                        prefs.putBoolean("isLogin", true)
                        prefs.putBoolean("isLicence", true)
                        val data: ArrayList<JsonObject?>? =
                            response.data
                        if (data != null) {
                            // Only the first payload element is read; an empty list or a null
                            // element throws here and ends up as a Failure in the catch block.
                            val jsonObject = data[0]
                            //DEFAULT TIMEZONE SETUP//
                            if (jsonObject!!.has("USERTIMEZONE")) {
                                prefs.putString(
                                    "userTimeZone",
                                    jsonObject["USERTIMEZONE"].asString
                                )
                            }
                            // Called whether or not USERTIMEZONE was present, after any new value
                            // has been stored.
                            BaseApplication.companion.getInstance().applyUserTimeZone()
                            //TRIP THRESHOLD
                            if (jsonObject.has("trip_start_buffer_time")) {
                                prefs.putInt(
                                    "startTripThreshold",
                                    jsonObject["trip_start_buffer_time"].asInt
                                )
                            }
                            // Posted only after the timezone and trip threshold values have been
                            // written.
                            resultLiveData.setValue(Result.Success("SUCCESS"))
                        } else {
                            resultLiveData.setValue(
                                Result.Failure(
                                    IllegalStateException(
                                        response.msg
                                    ), response.msg
                                )
                            )
                        }
                    }
                    "FAIL" -> {
                        // When license data is present, tracking and the licence flag are both
                        // switched off before the screen is told through failedLiveData.
                        if (response.license != null) {

                            prefs.putBoolean("isTracking", false)
                            prefs.putBoolean("isLicence", false)

                            failedLiveData.setValue(true)
                        } else {
                            resultLiveData.setValue(
                                Result.Failure(
                                    IllegalStateException(
                                        response.msg
                                    ), response.msg
                                )
                            )
                        }
                    }
                    "BLOCK" -> {
                        val alertDialogInfo = AlertDialogItem()
                        alertDialogInfo.title = response.title
                        alertDialogInfo.message = response.msg
                        alertDialogInfo.positiveButtonText = response.exitText
                        blockDialogLiveData.setValue(alertDialogInfo)
                    }
                    "UPDATE" -> {
                        // Built the same way as the BLOCK dialog, except that the button label
                        // comes from updateText.
                        val alertDialogInfo = AlertDialogItem()
                        alertDialogInfo.title = response.title
                        alertDialogInfo.message = response.msg
                        alertDialogInfo.positiveButtonText = response.updateText
                        updateDialogLiveData.setValue(alertDialogInfo)
                    }
                    "INVALID" -> {
                        invalidMessageLiveData.setValue(response.msg)
                    }
                    else -> fallbackLiveData.setValue(true)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                // localizedMessage may be null, so the Failure can carry no message.
                resultLiveData.setValue(Result.Failure(ex, ex.localizedMessage))
            }
        }
    }

    /**
     * Drops the current API client and removes the stored "baseurl" key.
     */
    fun resetBaseUrl() {
        ApiClient.reset()
        prefs.remove("baseurl")
    }

    companion object {

        /**
         * Joins the OS release and SDK level, for example release "13" with SDK 33 gives "13
         * (33)".
         */
        val deviceOsInfo: String =
            Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")"
    }
}
