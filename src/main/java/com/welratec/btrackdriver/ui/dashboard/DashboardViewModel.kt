/*
 * Backs the driver dashboard: three network calls feed the trip overview, trip point detail and
 * running-trip LiveData, and a fourth posts the logout result. Each call runs in viewModelScope
 * and maps its reply the same way. A successful reply with non-null data becomes Success, while
 * null data or an unsuccessful reply becomes Failure wrapping an IllegalStateException with the
 * server message. A thrown exception becomes Failure carrying it. The other methods read and write
 * prefsStore keys for language, activation, session and tracking; some values are cached at
 * construction, while the language is read on each call.
 */
package com.welratec.btrackdriver.ui.dashboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.service.locator.ServiceLocator
import app.service.locator.ServiceLocatorImpl
import app.util.Result
import app.util.TripConstants
import com.welratec.btrackdriver.model.TripDetailItem
import com.welratec.btrackdriver.model.TripOverviewItem
import com.welratec.btrackdriver.model.TripRunningItem
import kotlinx.coroutines.launch

class DashboardViewModel : ViewModel() {

    val tripOverviewLiveData = MutableLiveData<app.util.Result<TripOverviewItem>>()
    val tripDetailLiveData = MutableLiveData<app.util.Result<TripDetailItem>>()
    val tripRunningLiveData = MutableLiveData<app.util.Result<TripRunningItem>>()
    val logoutLiveData = MutableLiveData<app.util.Result<Any>>()

    // Stored settings are read once when the view model is created
    private val deviceActive = preferences.prefsStore.getBoolean("isDeviceActive")
    private val licenceActive = preferences.prefsStore.getBoolean("isLicence")
    private val storedServerName = preferences.prefsStore.getString("serverName", null)
    /**
     * Falls back to 1800000 when no threshold is stored, and like the fields above it stays fixed
     * for this view model's life.
     */
    private val tripStartThreshold =
        ServiceLocatorImpl.getInstance().prefsStore.getInt("startTripThreshold", 1800000)

    /**
     * Returns the stored language, so a later setUserLanguage or clearSession shows up at once.
     */
    fun getUserLanguage(): String {
        return preferences.prefsStore.getString("userLanguage", null)
    }

    /**
     * Written straight to storage, so getUserLanguage returns the new code on its next call.
     */
    fun setUserLanguage(languageCode: String) {
        preferences.prefsStore.putString("userLanguage", languageCode)
    }

    fun getServerName(): String{
        // Returns the value read at construction, so a server name saved later is not seen by this
        // instance.
        return storedServerName
    }

    fun getLatestTripData() {
        viewModelScope.launch {
            try {
                // A missing driver id is sent to the server as 0.
                val driverId = preferences.prefsStore.getInt("driverid", 0)
                val overViewResponse = preferences.apiService.getDriverNextTrip(driverId)
                if(overViewResponse.isSuccess()) {
                    val data = overViewResponse.data
                    // A successful reply with no data is still reported as a Failure, using the
                    // server's message.
                    data?.let {
                        tripOverviewLiveData.value = app.util.Result.Success(it)
                    } ?: run {
                        tripOverviewLiveData.value =
                            app.util.Result.Failure(IllegalStateException(overViewResponse.msg), overViewResponse.msg)
                    }
                }else{
                    tripOverviewLiveData.value =
                        app.util.Result.Failure(IllegalStateException(overViewResponse.msg), overViewResponse.msg)
                }
            } catch (error: Exception) {
                error.printStackTrace()
                tripOverviewLiveData.value = Result.Failure(error, error.localizedMessage)
            }
        }
    }

    /**
     * The arguments go to the API unchanged; the outcome arrives later on tripDetailLiveData, not
     * as a return value.
     */
    fun getTripPointInfo(tripId: Int, actualTripId: Int, tripType: String) {

        viewModelScope.launch {
            try {
                val tripPointInfoResponse = preferences.apiService.getTripStudentPointDetail(
                    tripId,
                    actualTripId,
                    tripType
                )
                if(tripPointInfoResponse.isSuccess()){
                    tripPointInfoResponse.data?.let {
                        tripDetailLiveData.value = app.util.Result.Success(it)
                    } ?: kotlin.run {
                        tripDetailLiveData.value =
                            app.util.Result.Failure(IllegalStateException(tripPointInfoResponse.msg), tripPointInfoResponse.msg)
                    }
                }else{
                    tripDetailLiveData.value =
                        app.util.Result.Failure(IllegalStateException(tripPointInfoResponse.msg), tripPointInfoResponse.msg)
                }
            } catch (error: Exception) {
                error.printStackTrace()
                tripDetailLiveData.value = app.util.Result.Failure(error, error.localizedMessage)
            }
        }
    }

    /**
     * endPointLatLong may be null and is passed through as is; the reply is posted to
     * tripRunningLiveData.
     */
    fun getCurrentRunningTripPointInfo(
        actualTripId: Int,
        currentLatLong: String,
        endPointLatLong: String?,
        tripStartTime: Long
    ) {
        viewModelScope.launch {
            try {
                val runningTripResponse =
                    preferences.apiService.getRunningTripInfo(actualTripId, currentLatLong, endPointLatLong, tripStartTime)
                if(runningTripResponse.isSuccess()) {
                    runningTripResponse.data?.let {
                        tripRunningLiveData.value = app.util.Result.Success(it)
                    } ?: kotlin.run {
                        tripRunningLiveData.value =
                            app.util.Result.Failure(IllegalStateException(runningTripResponse.msg), runningTripResponse.msg)
                    }
                }else{
                    tripRunningLiveData.value =
                        app.util.Result.Failure(IllegalStateException(runningTripResponse.msg), runningTripResponse.msg)
                }
            } catch (error: Exception) {
                error.printStackTrace()
                tripRunningLiveData.value = app.util.Result.Failure(error, error.localizedMessage)
            }
        }
    }

    /**
     * Logs out through the doDriverLogin endpoint, sending the stored driver id, mobile number,
     * IMEI, password and FCM key along with fixed client values. Only the reply's success flag is
     * checked; its data is ignored.
     */
    fun doLogout() {
        viewModelScope.launch {
            try {
                // These values are read inside the coroutine, and clearSession removes mobileno
                // and password, so the request carries them only if these reads happen before that
                // call.
                val driverId = preferences.prefsStore.getInt("driverid", 0)
                val mobileNo = preferences.prefsStore.getString("mobileno", null)
                val imeiNo = preferences.prefsStore.getString("imeiNo", null)
                val password = preferences.prefsStore.getString("password", null)
                val fcmKey = preferences.prefsStore.getString("fcmKey", null)
                val loginResponse = preferences.apiService.doDriverLogin(
                    driverId,
                    mobileNo,
                    imeiNo,
                    password,
                    null,
                    null,
                    fcmKey,
                    "android",
                    TripConstants.getDriverLabel(),
                    "com.welratec.btrackdriver",
                    "40",
                    "2.9",
                    true
                )
                if (loginResponse.isSuccess()) {
                    logoutLiveData.value = app.util.Result.Success("SUCCESS")
                } else {
                    logoutLiveData.value =
                        app.util.Result.Failure(IllegalStateException(loginResponse.msg), loginResponse.msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                logoutLiveData.value = app.util.Result.Failure(e, e.localizedMessage)
            }
        }
    }

    /**
     * Removing these keys makes the next ActivationViewModel.checkActivation skip its stored-flag
     * shortcut and take the server path again.
     */
    fun clearActivation() {
        preferences.prefsStore.remove("activationKey")
        preferences.prefsStore.remove("isUserActivated")
    }

    /**
     * Login and tracking state are removed, but the language is reset to "en" rather than removed,
     * so getUserLanguage returns "en" afterwards. Activation keys are kept; clearActivation
     * removes those.
     */
    fun clearSession() {
        preferences.prefsStore.remove("isLogin")
        preferences.prefsStore.remove("loginVisited")
        preferences.prefsStore.remove("isTracking")
        preferences.prefsStore.remove("mobileno")
        preferences.prefsStore.remove("password")
        preferences.prefsStore.putString("userLanguage", "en")
    }

    /**
     * Returns the flag read at construction, not the currently stored value.
     */
    fun isDeviceActive(): Boolean {
        return deviceActive
    }

    fun stopTracking() {
        // Stores false instead of removing the key, whereas clearSession removes it.
        preferences.prefsStore.putBoolean("isTracking", false)
    }

    fun isLicence(): Boolean {
        return licenceActive
    }

    /**
     * The initialisers above can use this property because a getter-only property has no backing
     * field that must be set first.
     */
    private val preferences: ServiceLocator
        get() = ServiceLocatorImpl.getInstance()

    /**
     * Returns the threshold cached at construction.
     */
    fun getStartTripThreshold(): Int {
        return tripStartThreshold
    }

}
