/*
 * Static helpers grouped in a companion object: date formatting, text avatars, compact string
 * encoding of map paths, Play services checks, device status probes, and a background refresh of
 * stored trip times. encodePath turns each coordinate into a delta from the previous one and hands
 * it to appendEncodedNumber. Most device probes report 0/1 integers or short strings rather than
 * booleans. performTripDataInsertionAndDeletion clears the trip detail table before
 * insertTripDetailData refills it, and both reach the database through ServiceLocatorImpl on an IO
 * coroutine. No helper keeps state between calls.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.service.locator.ServiceLocatorImpl
import com.amulyakhare.textdrawable.TextDrawable
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.model.LatLng
import com.welratec.btrackdriver.data.roomdatabase.tripdetail.TripDetailData
import com.welratec.btrackdriver.model.TripOverviewItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Utility {

    companion object {

        /**
         * Appends one signed delta in the encoded polyline form. The value is doubled, and
         * negatives are bit-inverted so the sign lands in the lowest bit. It is then emitted five
         * bits at a time, low bits first; every chunk but the last carries the 0x20 continuation
         * flag, and 63 is added to each so the result is printable. Example: 17 becomes 34, giving
         * 0x20|2 + 63 = 'a', then 1 + 63 = '@', so "a@"; -1 becomes 1, giving '@'.
         */
        private fun appendEncodedNumber(n: Long, buffer: StringBuffer) {
            val shifted = if (n < 0) (n shl 1).inv() else n shl 1

            var loopN = shifted
            while (loopN >= 0x20) {
                val ch = (0x20 or (loopN and 0x1f).toInt()) + 63
                buffer.append(Character.toChars(ch))
                loopN = loopN shr 5
            }

            buffer.append(Character.toChars((loopN + 63).toInt()))
        }

        /**
         * Builds a round 100x100 bold monospace drawable whose text is upper-cased. The color
         * argument is a color resource id resolved through the context, so mContext must not be
         * null or the call throws.
         */
        fun createTextDrawable(
            txtDrawable: String?,
            mContext: Context?,
            color: Int
        ): TextDrawable {
            return TextDrawable.builder()
                .beginConfig()
                .width(100)
                .height(100)
                .bold()
                .useFont(Typeface.MONOSPACE)
                .toUpperCase()
                .endConfig()
                .buildRound(
                    txtDrawable,
                    ContextCompat.getColor(
                        mContext!!,
                        color
                    )
                )
        }

        /**
         * Formats epoch milliseconds with the given pattern and locale. If datetime is null, the
         * forced unwrap throws inside the try, and the method returns an empty string instead of
         * failing.
         */
        fun formatDate(
            formatDate: String?,
            datetime: Long?,
            locale: Locale?
        ): String {
            val simpleDateFormat = SimpleDateFormat(formatDate, locale)
            var dateReturn: String
            try {
                dateReturn = simpleDateFormat.format(Date(datetime!!))
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                dateReturn = ""
            }
            return dateReturn
        }

        /**
         * Produces an encoded polyline string. An empty list gives an empty string.
         */
        fun encodePath(path: List<LatLng>): String {
            var lastLat = 0L
            var lastLng = 0L
            val result = java.lang.StringBuffer()
            // round coordinates to five decimal places
            for (point in path) {
                // Scaling by 1e5 and rounding keeps five decimals, for example 12.345678 becomes
                // 1234568.
                val lat = (point.latitude * 1e5).roundToLong()
                val lng = (point.longitude * 1e5).roundToLong()
                // The first point's deltas are taken from zero, so it is stored in absolute terms.
                // Every later point stores only its difference from the previous one.
                val dLat = lat - lastLat
                val dLng = lng - lastLng
                appendEncodedNumber(dLat, result)
                appendEncodedNumber(dLng, result)
                lastLat = lat
                lastLng = lng
            }
            return result.toString()
        }

        /**
         * Asks the input method to show the keyboard for the view. Any exception is printed and
         * swallowed, so callers get no failure signal.
         */
        fun showSoftKeyboard(
            context: Context,
            view: View?
        ) {
            try {
                val inputMethodManager =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Returns at once. The work runs on a new IO-dispatcher scope that is not tied to any
         * lifecycle, so the caller cannot wait on it or cancel it.
         */
        fun performTripDataInsertionAndDeletion(
            context: Context,
            alTripDetail: ArrayList<TripOverviewItem.TripDetail>
        ) {
            CoroutineScope(Dispatchers.IO).launch {
                val tripDetailDao = ServiceLocatorImpl.getInstance().getDatabase().tripDetailDao()
                // Deleting first means the table ends up holding only today's trips from this
                // list. An empty list leaves it empty.
                tripDetailDao.deleteAll()
                insertTripDetailData(context, alTripDetail)
            }
        }

        /**
         * For each trip scheduled on the current weekday, writes two rows with the same tripId:
         * one with the pickup start/end times and one with the drop start/end times. Trips with
         * null or empty scheduleDays are skipped.
         */
        private suspend fun insertTripDetailData(
            context: Context?,
            alTripDetail: ArrayList<TripOverviewItem.TripDetail>
        ) {
            if (alTripDetail.size > 0) {

                for (tripDetail in alTripDetail) {

                    var isTripShow = false
                    // scheduledays array contain sunday: 1, monday: 2, tuesday:3, ...
                    if (tripDetail.scheduleDays != null && tripDetail.scheduleDays.size > 0) {
                        // Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7 in the
                        // device's default time zone. It must match the numbering in scheduleDays.
                        if (tripDetail.scheduleDays.contains(Calendar.getInstance().get(Calendar.DAY_OF_WEEK))) {
                            isTripShow = true
                        }

                    }

                    if (isTripShow) {
                        var tripDetailData = TripDetailData()
                        tripDetailData.tripId = tripDetail.tripDefinitionId
                        tripDetailData.tripStartTime =
                            tripDetail.tripStartTimeMillies
                        tripDetailData.tripEndTime = tripDetail.tripEndTimeMillies
                        ServiceLocatorImpl.getInstance().getDatabase().tripDetailDao().insert(tripDetailData)

                        // insert new object in database for drop time
                        tripDetailData = TripDetailData()
                        tripDetailData.tripId = tripDetail.tripDefinitionId
                        tripDetailData.tripStartTime =
                            tripDetail.dropTripStartTimeMillies
                        tripDetailData.tripEndTime =
                            tripDetail.dropTripEndTimeMillies

                        ServiceLocatorImpl.getInstance().getDatabase().tripDetailDao().insert(tripDetailData)
                    }
                }
            }
        }

        /**
         * Returns true only when Play services reports SUCCESS. On any other result the context is
         * cast to Activity, so a non-Activity context throws here.
         */
        fun checkPlayServices(context: Context): Boolean {
            var googleAPI = GoogleApiAvailability.getInstance()
            var result = googleAPI.isGooglePlayServicesAvailable(context)
            if (result != ConnectionResult.SUCCESS) {
                if (googleAPI.isUserResolvableError(result)) {
                    // For a resolvable problem, shows the system dialog with request code 9000 and
                    // leaves the activity open.
                    googleAPI.getErrorDialog(
                        context as Activity,
                        result,
                        9000
                    ).show()
                } else {
                    // For an unresolvable problem, the activity is finished after the toast. The
                    // caller still receives false.
                    Toast.makeText(context, "This device is not supported.", Toast.LENGTH_SHORT)
                        .show();
                    (context as Activity).finish();
                }
                return false
            }
            return true
        }

        /**
         * An exact, case-sensitive match on the package name.
         */
        fun isSchoolBusDriverApp(packageName: String): Boolean {
            return packageName == "com.welratec.schoolbusdriver"
        }

        /**
         * Returns 1 when the airplane mode setting equals 1, and 0 otherwise, including when the
         * setting is missing.
         */
        fun isAirplaneModeOn(context: Context): Int {
            val isAirplaneModeOn = Settings.System.getInt(
                context.contentResolver,
                Settings.Global.AIRPLANE_MODE_ON, 0
            ) == 1
            return if (isAirplaneModeOn) {
                1
            } else {
                0
            }
        }

        fun getBatteryLevel(context: Context): Float {

            // Passing a null receiver only reads the last sticky battery broadcast and registers
            // nothing.
            val batteryLevelIntent = context.registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )
            var batteryLevel = -1
            var batteryMax = -1f
            if (batteryLevelIntent != null) {
                batteryLevel = batteryLevelIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                batteryMax = batteryLevelIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1).toFloat()
            }

            // batteryMax is a float, so this is a percentage with fractions, for example level 45
            // of scale 100 gives 45.0.
            return (batteryLevel / batteryMax) * 100
        }


        /**
         * Looks up the mobile network by type rather than the active network. The result can
         * therefore be a generation even while Wi-Fi is in use, and is "0" when no mobile network
         * info exists.
         */
        fun getNetworkType(context: Context): String {

            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val activeNetworkInfo =
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)

            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                    val networkType = getNetworkGeneration(activeNetworkInfo.subtype)
                    return networkType
                }
            }
            return "0"
        }

        /**
         * Maps a telephony subtype to "2G", "3G" or "4G". Any subtype not listed, including newer
         * ones, returns "0".
         */
        private fun getNetworkGeneration(networkType: Int): String {

            when (networkType) {
                TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_GPRS -> {
                    return "2G";
                }
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_UMTS -> {
                    return "3G";
                }
                TelephonyManager.NETWORK_TYPE_LTE -> {
                    return "4G";
                }
                else -> return "0"
            }

        }

        /**
         * Returns 1 only when getNetworkType recognised a generation, so a mobile network with an
         * unlisted subtype reports 0. A null context throws.
         */
        fun hasMobileNetwork(context: Context?): Int {
            val hasMobile =
                !Utility.getNetworkType(context!!).equals("0", ignoreCase = true)
            return if (hasMobile) 1 else 0
        }

        fun getNetworkTypeName(context: Context): String {
            var result = "NOINTERNET" // Returns connection type: NOINTERNET, MOBILEDATA or WIFI
            val cm =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            if (activeNetwork != null) {
                // Only mobile and Wi-Fi are named. An active network of any other type still
                // reports "NOINTERNET".
                if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE) {
                    result = "MOBILEDATA"
                } else if (activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
                    result = "WIFI"
                }
            }
            return result
        }

        fun getWifiEnabled(context: Context): Int {
            // The WifiManager is taken from the application context, not from the passed context
            // directly.
            val wifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            return if (wifiManager.isWifiEnabled) {
                1
            } else {
                0
            }
        }

        fun getWifiSignalLevel(context: Context): Int {
            val wifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo: WifiInfo = wifiManager.connectionInfo
            return if (wifiInfo != null) {
                val rssi = wifiInfo.rssi
                // Asking for 100 levels maps the RSSI onto 0 to 99.
                WifiManager.calculateSignalLevel(rssi, 100)
            } else {
                0
            }
        }

        /**
         * Returns 1 while the battery is charging or full, and 0 otherwise.
         */
        fun getChargingStatus(context: Context): Int {
            // If no battery broadcast is available, status is null and the method returns 0.
            val status = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                ?.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            return if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) 1 else 0
        }

        /**
         * Returns 1 when the GPS provider is switched on, and 0 otherwise.
         */
        fun getGpsFlag(context: Context): Int {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Only the GPS provider is checked, so network-based location being on does not count.
            return if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) 1 else 0
        }

        /**
         * Returns 1 while the device is plugged into external power, and 0 otherwise.
         */
        fun getPowerFlag(context: Context): Int {
            val plugged = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                ?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0
            return if (plugged != 0) 1 else 0
        }

        @Suppress("DEPRECATION")
        fun isNetworkConnected(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            // True only when an active network exists and reports that it is connected.
            return !(activeNetwork == null || !activeNetwork.isConnected)
        }

    }

}
