/*
 * When its broadcast arrives, the receiver starts two separate network jobs on the IO dispatcher,
 * each skipped while the device is offline. One fetches the driver's next trip and syncs today's
 * trips into local storage. The other repeats the driver login with credentials from the prefs
 * store; success starts LocationService, marks the device active and may apply a user time zone,
 * while a non-success response marks it inactive. Both jobs share the companion's error handler
 * and finish in no fixed order.
 */
package com.welratec.btrackdriver.receiver

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import app.service.locator.ServiceLocator
import app.service.locator.ServiceLocatorImpl
import app.util.TripConstants
import app.util.Utility
import com.welratec.btrackdriver.base.BaseApplication
import com.welratec.btrackdriver.service.LocationService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserDataAlarmBroadCastReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Built once per process in the form "release (sdk)" and sent twice in the login request.
         */
        private val osVersion = "${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})"

        /**
         * A failed request (no server, an HTTP error) is only logged, so the alarm never crashes the app.
         */
        private val requestErrorHandler = CoroutineExceptionHandler { _, e -> e.printStackTrace() }
    }

    /**
     * Looked up again on each use rather than held in a field.
     */
    private fun getDataManager(): ServiceLocator {
        return ServiceLocatorImpl.getInstance()
    }

    private fun loadTripDetails(context: Context) {
        // When offline nothing is launched and nothing retries until the next broadcast.
        if (Utility.isNetworkConnected(context)) {
            // The scope is created per call and not kept, so the request keeps running after
            // onReceive has returned.
            CoroutineScope(Dispatchers.IO).launch(requestErrorHandler) {
                val apiService = getDataManager().getApiService()
                // A missing driverid falls back to 0 and is still sent.
                val response = apiService.getDriverNextTrip(
                    getDataManager().getPrefsStore().getIntOrZero("driverid")
                )
                // A failed response, null data or null todayTrips leaves the stored trips
                // untouched.
                if (response.isSuccess()) {
                    response.data?.let { tripOverviewItem ->
                        tripOverviewItem.todayTrips?.let { todayTripList ->
                            Utility.performTripDataInsertionAndDeletion(context, todayTripList)
                        }
                    }
                }
            }
        }
    }

    private fun reLoginUser(context: Context) {
        if (Utility.isNetworkConnected(context)) {
            CoroutineScope(Dispatchers.IO).launch(requestErrorHandler) {
                val apiService = getDataManager().getApiService()

                val response = apiService.doDriverLogin(
                    getDataManager().getPrefsStore().getIntOrZero("driverid"),
                    getDataManager().getPrefsStore().getStringOrEmpty("mobileno"),
                    getDataManager().getPrefsStore().getStringOrEmpty("imeiNo"),
                    getDataManager().getPrefsStore().getStringOrEmpty("password"),
                    null, null, null, "android", "40", "com.welratec.btrackdriver",
                    "2.9", TripConstants.getDriverLabel(),
                    Build.MANUFACTURER, Build.MODEL, osVersion, "2.9",
                    getDataManager().getPrefsStore().getIntOrZero("vehicleId"),
                    true, getDataManager().getPrefsStore().getIntOrZero("schoolId"), false
                )
                if (response.isSuccess()) {
                    // From API 26 a background app must use startForegroundService to start this
                    // service.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(
                            Intent(
                                context,
                                LocationService::class.java
                            )
                        )
                    } else {
                        context.startService(Intent(context, LocationService::class.java))
                    }
                    getDataManager().getPrefsStore().putBoolean("isDeviceActive", true)

                    response.data?.let { jsonObjectArrayList ->
                        if (jsonObjectArrayList.isNotEmpty() && jsonObjectArrayList[0].has("USERTIMEZONE")) {
                            val timeZone = jsonObjectArrayList[0].get("USERTIMEZONE").asString
                            getDataManager().getPrefsStore().putString("userTimeZone", timeZone)
                            BaseApplication.companion.getInstance().applyUserTimeZone()
                        }
                    }
                } else {
                    // Only a non-success response clears the flag; a thrown exception goes to the
                    // handler and leaves it unchanged.
                    getDataManager().getPrefsStore().putBoolean("isDeviceActive", false)
                }
            }
        }
    }

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    override fun onReceive(context: Context, intent: Intent) {
        // Both calls return at once, so login does not wait for the trip sync.
        loadTripDetails(context)
        reLoginUser(context)
    }
}
