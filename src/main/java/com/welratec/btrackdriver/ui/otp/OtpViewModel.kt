/*
 * Drives the driver sign-in flow. getLoginInfo registers the stored mobile number and IMEI with
 * the server and saves the returned credentials, and getDriverInfo then logs in with an OTP or a
 * password after refreshing the FCM token. Outcomes reach the screen through four LiveData:
 * loginResult for registration, resultLiveData for login, and separate alert items for an update
 * prompt or a block. All state lives in the preferences store from ServiceLocatorImpl, so
 * getDriverInfo relies on values that getLoginInfo saved, such as driverid, vehicleId, schoolId
 * and isPassword. logout clears the session keys.
 */
package com.welratec.btrackdriver.ui.otp

import android.os.Build
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.service.locator.ServiceLocator
import app.service.locator.ServiceLocatorImpl
import network.api.ApiClient
import app.data.prefs.PrefsStore
import app.util.Result
import app.util.TripConstants
import com.google.firebase.iid.FirebaseInstanceId
import com.welratec.btrackdriver.base.BaseApplication
import com.welratec.btrackdriver.model.AlertDialogItem
import com.welratec.btrackdriver.model.LoginItem
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OtpViewModel : ViewModel() {
    private val resultLiveData = MutableLiveData<Result<Any>>()
    private val loginResult = MutableLiveData<Result<Any>>()
    private val blockAlert = MutableLiveData<AlertDialogItem>()
    private val updateAlert = MutableLiveData<AlertDialogItem>()
    /**
     * Read once when the ViewModel is created, so it reflects the preference at that moment.
     * getDriverInfo reads the preference again instead of using this field.
     */
    private val isPassword = getPreferences().getBoolean("isPassword")
    fun getBlockAlert(): MutableLiveData<AlertDialogItem> = blockAlert
    fun getUpdateAlert(): MutableLiveData<AlertDialogItem> = updateAlert
    fun isPassword(): Boolean = isPassword
    fun getLoginResult(): MutableLiveData<Result<Any>> {
        return loginResult
    }
    fun getResult(): MutableLiveData<Result<Any>> {
        return resultLiveData
    }
    private fun getRepository(): ServiceLocator {
        return ServiceLocatorImpl.getInstance()
    }
    private fun getPreferences(): PrefsStore {
        return getRepository().getPrefsStore()
    }
    //logout
    fun logout() {
        // Only session keys are removed. driverid, imeiNo and the other values from saveLogin stay
        // stored, and the language is reset to en rather than removed.
        getPreferences().remove("isLogin")
        getPreferences().remove("loginVisited")
        getPreferences().remove("mobileno")
        getPreferences().remove("password")
        getPreferences().remove("isTracking")
        getPreferences().putString("userLanguage", "en")
    }

    fun getLoginInfo() {
        viewModelScope.launch {
            try {
                val apiInterface = getRepository().getApiService()
                val mobileNo = getPreferences().getStringOrEmpty("mobileno")
                val imeiNo = getPreferences().getStringOrEmpty("imeiNo")
                // Empty strings are sent if the mobile number or IMEI preference is missing.
                val response = apiInterface.doDriverRegister(mobileNo, imeiNo)
                if (response.isSuccess) {
                    val data: LoginItem? = response.data
                    if (data != null) {
                        // The mobile number and IMEI are read again from preferences rather than
                        // taken from the response, so saveLogin stores the values that were sent.
                        getRepository().getPrefsStore().saveLogin(
                            data.driverId,
                            data.password,
                            data.otp,
                            getPreferences().getStringOrEmpty("mobileno"),
                            getPreferences().getStringOrEmpty("imeiNo"),
                            data.vehicleId,
                            data.deviceImeiNo,
                            data.schoolId,
                            data.isPassword
                        )

                        getLoginResult().value = Result.Success("SUCCESS")
                        return@launch
                    }
                }
                // Reached when the call fails or when it succeeds without data, and both cases
                // report response.msg.
                getLoginResult().value = Result.Failure(IllegalStateException(response.msg), response.msg)
            } catch (e: Exception) {
                e.printStackTrace()
                getLoginResult().value = Result.Failure(e, e.localizedMessage)
            }
        }

    }

    fun getDriverInfo(otp: String, password: String) {
        viewModelScope.launch {
            try {
                // The Firebase token calls block, so they run on the IO dispatcher. The token is
                // stored under fcmKey and read back below for the login call.
                withContext(Dispatchers.IO) {
                    val fcmTokenKey = getFcmToken(getPreferences().getStringOrEmpty("fcmSenderid"))
                    getPreferences().putString("fcmKey", fcmTokenKey)
                }

                val apiInterface = getRepository().getApiService()
                val driverId = getPreferences().getIntOrZero("driverid")
                val mobileNo = getPreferences().getStringOrEmpty("mobileno")
                val imeiNo = getPreferences().getStringOrEmpty("imeiNo")
                val passwordValue = getPreferences().getStringOrEmpty("password")
                // Exactly one of the OTP and the password is sent, and the other is null. If
                // isPassword is true, the password parameter goes out; otherwise the otp does. The
                // local val password shadows the parameter.
                val sentOtp = if (!getPreferences().getBoolean("isPassword")) otp else null
                val password = if (getPreferences().getBoolean("isPassword")) password else null
                val fcmKey = getPreferences().getStringOrEmpty("fcmKey")
                val module = TripConstants.getDriverLabel()
                val manufacturer = Build.MANUFACTURER
                val model = Build.MODEL
                val vehicleId = getRepository().getPrefsStore().getIntOrZero("vehicleId")
                val schoolId = getPreferences().getIntOrZero("schoolId")

                val response = apiInterface.doDriverLogin(
                    driverId,
                    mobileNo,
                    imeiNo,
                    passwordValue,
                    sentOtp,
                    password,
                    fcmKey,
                    "android",
                    "40",
                    "com.welratec.btrackdriver",
                    "2.9",
                    module,
                    manufacturer,
                    model,
                    osVersion,
                    "2.9",
                    vehicleId,
                    false,
                    schoolId,
                    false
                )

                // The result string selects the branch. UPDATE and BLOCK fill an alert item and
                // leave resultLiveData untouched, SUCCESS stores session state, and any other
                // value becomes a Failure.
                if (response.result == "UPDATE") {
                    val alertDialogData = AlertDialogItem()
                    alertDialogData.title = response.title
                    alertDialogData.message = response.msg
                    alertDialogData.positiveButtonText = response.updateText
                    getUpdateAlert().value = alertDialogData
                } else if (response.result == "SUCCESS") {
                    // These flags are written before data is checked, so they stay set even when a
                    // SUCCESS response without data ends in a Failure.
                    TripConstants.setActive(true)
                    getPreferences().putString("userLanguage", "en")
                    getPreferences().putBoolean("isLogin", true)
                    getPreferences().putBoolean("isLicence", true)
                    getPreferences().putBoolean("isDeviceActive", true)

                    val data = response.data
                    if (data != null) {
                        // Only the first element is read. An empty list throws, and the catch
                        // below reports it as a Failure.
                        val jsonObject = data[0]
                        ApiClient.reset()
                        if (jsonObject.has("USERTIMEZONE")) {
                            val timeZone = jsonObject["USERTIMEZONE"]
                            getPreferences().putString("userTimeZone", timeZone.asString)
                        }
                        // Called whether or not USERTIMEZONE was present, and only after any new
                        // value has been stored.
                        BaseApplication.companion.getInstance().applyUserTimeZone()
                        if (jsonObject.has("trip_start_buffer_time")) {
                            // When trip_start_buffer_time is present, it is saved as an Int under
                            // startTripThreshold, and any earlier value is kept when it is absent.
                            val startTripThreshold = jsonObject["trip_start_buffer_time"]
                            getPreferences().putInt(
                                "startTripThreshold",
                                startTripThreshold.asInt
                            )
                        }
                        getResult().value = Result.Success("SUCCESS")
                    } else {
                        getResult().value = Result.Failure(IllegalStateException(response.msg), response.msg)
                    }
                } else if (response.result == "BLOCK") {
                    val alertDialogData = AlertDialogItem()
                    alertDialogData.title = response.title
                    alertDialogData.message = response.msg
                    alertDialogData.positiveButtonText = response.exitText
                    getBlockAlert().value = alertDialogData
                } else {
                    getResult().value = Result.Failure(IllegalStateException(response.msg), response.msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                getResult().value = Result.Failure(e, e.localizedMessage)
            }
        }
    }

    //fcm token
    private fun getFcmToken(senderId: String): String {
        // The instance id is deleted first so that the following getToken call issues a fresh
        // token. An IOException here is only logged, and the token is still requested.
        try {
            val instanceIdService = FirebaseInstanceId.getInstance()
            instanceIdService?.deleteInstanceId()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return try {
            val instanceIdService = FirebaseInstanceId.getInstance()
            // A null token and an IOException both produce an empty string, which is then saved as
            // fcmKey and sent with the login.
            val token = instanceIdService?.getToken(senderId.trim(), "FCM")
            token ?: ""
        } catch (e: IOException) {
            e.printStackTrace()
            ""
        }
    }

    companion object {
        /**
         * Computed once per process from the release and SDK level. For example, release 13 with
         * SDK 33 gives "13 (33)".
         */
        private val osVersion: String = Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")"
    }
}
