/*
 * Receives Firebase Cloud Messaging pushes and routes them by their data keys. A message with an
 * "is_attendance" key may open the student attendance screen and post a notification, but only
 * while the driver is logged in. Any other message posts a notification whose tap target and
 * follow-up depend on "is_active". Active pushes store the vehicle id and refresh the device IMEI
 * from the server. Inactive pushes run a server logout that clears login preferences, stops
 * LocationService and broadcasts. All shared state goes through the preference store from the
 * ServiceLocator singleton, so each background call reads whatever earlier steps wrote.
 */
package com.welratec.btrackdriver.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import android.widget.RemoteViews
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.welratec.btrackdriver.R
import com.welratec.btrackdriver.service.LocationService
import com.welratec.btrackdriver.ui.dashboard.DashboardActivity
import com.welratec.btrackdriver.ui.login.LoginActivity
import com.welratec.btrackdriver.ui.studentattendance.StudentAttendanceActivity
import app.service.locator.ServiceLocator
import app.service.locator.ServiceLocatorImpl
import app.util.TripConstants
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FirebaseMessagingReceiver : FirebaseMessagingService() {

    /**
     * A getter rather than a stored property, so every use fetches the singleton again instead of
     * caching it in the service.
     */
    private val prefs: ServiceLocator get() = ServiceLocatorImpl.getInstance()


    //Show Push Notifications
    private fun showNotification(title: String?, msg: String?, isActive: Boolean, time: String?, vehicleId: Int) {
        // Posts one notification and then takes exactly one follow-up: an IMEI refresh when
        // active, a logout otherwise. Because the follow-up runs after notify, an exception while
        // building or posting skips both follow-ups and is only printed.
        try {
            val dashboardIntent = Intent(this, DashboardActivity::class.java)
            val loginIntent = Intent(this, LoginActivity::class.java)
            // Request code 0 with FLAG_UPDATE_CURRENT gives one shared PendingIntent per target
            // activity, so the latest push's extras replace those of earlier taps still in the
            // tray.
            val pending: PendingIntent = if (isActive) {
                PendingIntent.getActivity(this, 0, dashboardIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            } else {
                // Only the inactive path sets this extra, marking the login launch as coming from
                // a notification tap.
                loginIntent.putExtra("openFromNotificationBar", true)
                PendingIntent.getActivity(this, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            }
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            // The collapsed custom layout shows the title, the hh:mm time computed in
            // onMessageReceived, and the message.
            val smallView = RemoteViews(packageName, R.layout.lay_notify_view)
            smallView.setImageViewResource(R.id.iv_appicon, R.mipmap.ic_launcher)
            smallView.setTextViewText(R.id.tv_title, title)
            smallView.setTextViewText(R.id.tv_time, time)
            smallView.setTextViewText(R.id.tv_msg, msg)

            // This channel id must match the one registered below; on Android O and later, a
            // notification on an unregistered channel is not displayed.
            val mBuilder = NotificationCompat.Builder(applicationContext, "channelId_01")
            mBuilder.setSmallIcon(R.mipmap.ic_launcher)
            mBuilder.setContentTitle(applicationContext.getString(R.string.app_name))
            mBuilder.setWhen(System.currentTimeMillis())
            mBuilder.setSound(soundUri)
            mBuilder.setContentText(msg)
            mBuilder.setSubText(getString(R.string.app_name))
            mBuilder.setAutoCancel(true)
            mBuilder.setContentIntent(pending)
            mBuilder.setContent(smallView)
            mBuilder.setGroupSummary(true)
            mBuilder.setGroup("gcm_group")
            mBuilder.priority = NotificationCompat.PRIORITY_HIGH
            // Builds the notification and issues it.
            val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Runs on every push; creating a channel that already exists does not reset an
            // importance the user has changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager.createNotificationChannel(NotificationChannel("channelId_01", "channel_01", NotificationManager.IMPORTANCE_HIGH))
            }
            // The id is the millisecond clock cut to 32 bits, for example 5,000,000,000 ms becomes
            // 705,032,704. Separate pushes get different ids and stack in the tray rather than
            // replacing each other.
            mNotificationManager.notify(System.currentTimeMillis().toInt(), mBuilder.build())
            if (isActive) {
                // Written before changeImeiNumber starts because the coroutine reads "vehicleId"
                // back from the store. It is 0 when the push had no VEHICLE_ID.
                prefs.getPrefsStore().putInt("vehicleId", vehicleId)
                changeImeiNumber()
            } else {
                doLogout()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun changeImeiNumber() {
        // Fire-and-forget on a fresh IO scope that is not tied to the service lifecycle; nothing
        // waits for it or cancels it. getIntOrZero supplies 0 for a missing driver or vehicle id.
        CoroutineScope(Dispatchers.IO).launch {
            val apiUtil = prefs.getApiService()
            val driverId = prefs.getPrefsStore().getIntOrZero("driverid")
            val deviceIMEI = prefs.getPrefsStore().getString("imeiNo", null)
            val vehicleId = prefs.getPrefsStore().getIntOrZero("vehicleId")
            val fcmKey = prefs.getPrefsStore().getString("fcmKey", null)
            val apiResponse = apiUtil.getNewImeiNumber(
                driverId,
                deviceIMEI,
                vehicleId,
                fcmKey,
                "android",
                "com.welratec.btrackdriver"
            )
            // Only a successful response with non-null data changes anything. It stores the
            // server's IMEI under "deviceImeiNo", a different key from the "imeiNo" that was sent.
            // A failure leaves the store untouched and shows nothing.
            if (apiResponse.isSuccess()) {
                apiResponse.data?.let {
                    prefs.getPrefsStore().putString("deviceImeiNo", it.deviceImeiNo)
                    prefs.getPrefsStore().putInt("vehicleId", it.vehicleId)
                }
            }
        }
    }

    /**
     * Does nothing at all unless "isLogin" is true. Any exception, including a bad number in the
     * payload, is printed and swallowed.
     */
    private fun showAttendanceNotification(remoteMessage: RemoteMessage) {
        try {
            val title = remoteMessage.data["title"]
            val message = remoteMessage.data["body"]
            val actualTripId = remoteMessage.data["actual_trip_id"]
            val pointId = remoteMessage.data["point_id"]
            val tripType = remoteMessage.data["trip_type"]
            val isLogin = prefs.getPrefsStore().getBoolean("isLogin")
            if (isLogin) {
                if (pointId != null && actualTripId != null) {
                    val intent = Intent(this, StudentAttendanceActivity::class.java)
                    // toInt throws on non-numeric ids, which lands in the catch below, so neither
                    // the activity nor the notification appears.
                    intent.putExtra("point_id", pointId.toInt())
                        .putExtra("actualTripId", actualTripId.toInt())
                        .putExtra("pointName", title)
                        .putExtra("tripType", tripType)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    // NEW_TASK is required because a Service has no task of its own to start an
                    // activity into. The screen opens immediately, before the notification is
                    // posted.
                    startActivity(intent)
                }
                // Runs even when point or trip ids are missing, so such pushes still produce a
                // notification.
                val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val smallView = RemoteViews(packageName, R.layout.lay_notify_view)
                smallView.setImageViewResource(R.id.iv_appicon, R.mipmap.ic_launcher)
                smallView.setTextViewText(R.id.tv_title, title)
                smallView.setTextViewText(R.id.tv_msg, message)
                // Uses the same channel and layout as showNotification but sets no content intent
                // or time, so a tap only dismisses it through auto-cancel.
                val mBuilder = NotificationCompat.Builder(applicationContext, "channelId_01")
                mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                mBuilder.setContentTitle(applicationContext.getString(R.string.app_name))
                mBuilder.setWhen(System.currentTimeMillis())
                mBuilder.setSound(soundUri)
                mBuilder.setContentText(message)
                mBuilder.setSubText(getString(R.string.app_name))
                mBuilder.setAutoCancel(true)
                mBuilder.setContent(smallView)
                mBuilder.setGroupSummary(true)
                mBuilder.setGroup("gcm_group")
                mBuilder.priority = NotificationCompat.PRIORITY_HIGH
                // Builds the notification and issues it.
                val mNotificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mNotificationManager.createNotificationChannel(
                        NotificationChannel(
                            "channelId_01",
                            "channel_01",
                            NotificationManager.IMPORTANCE_HIGH
                        )
                    )
                }
                mNotificationManager.notify(System.currentTimeMillis().toInt(), mBuilder.build())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Calls the login endpoint with the stored driver id, mobile, IMEI, password and FCM key, plus
     * fixed platform and package arguments and a trailing true. Local session state is cleared
     * only after the server reports success.
     */
    private fun doLogout() {
        CoroutineScope(Dispatchers.IO).launch {
            val apiUtil = prefs.getApiService()
            val pDriverId = prefs.getPrefsStore().getIntOrZero("driverid")
            val driverMobile = prefs.getPrefsStore().getString("mobileno", null)
            val deviceIMEI = prefs.getPrefsStore().getString("imeiNo", null)
            val driverPassword = prefs.getPrefsStore().getString("password", null)
            val fcmKey = prefs.getPrefsStore().getString("fcmKey", null)
            val driverLabel = TripConstants.getDriverLabel()
            val apiResponse = apiUtil.doDriverLogin(
                pDriverId,
                driverMobile,
                deviceIMEI,
                driverPassword,
                null,
                null,
                fcmKey,
                "android",
                driverLabel,
                "com.welratec.btrackdriver",
                "40",
                "2.9",
                true
            )
            if (apiResponse.isSuccess()) {
                // Removes the session keys and forces the language back to "en". Other
                // preferences, such as "driverid", "imeiNo" and "vehicleId", remain.
                prefs.getPrefsStore().remove("isLogin")
                prefs.getPrefsStore().remove("loginVisited")
                prefs.getPrefsStore().remove("isTracking")
                prefs.getPrefsStore().remove("mobileno")
                prefs.getPrefsStore().remove("password")
                prefs.getPrefsStore().putString("userLanguage", "en")

                // Switches to the main thread; the Toast in the failure branch needs a Looper
                // thread, which an IO worker lacks.
                withContext(Dispatchers.Main) {
                    stopService(Intent(this@FirebaseMessagingReceiver, LocationService::class.java))
                    // An implicit broadcast with this custom action lets registered app components
                    // react to the forced logout.
                    sendBroadcast(Intent("com.welratec.btrackdriver.notification_receiver"))
                }
            } else {
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@FirebaseMessagingReceiver, getString(R.string.oops_something_wrong_with_server), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Dispatch depends only on whether the "is_attendance" key exists; its value is never read.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.e("FCM", "Call onMessageReceived\n$remoteMessage")
        if (remoteMessage.data.containsKey("is_attendance")) {
            showAttendanceNotification(remoteMessage)
        } else {
            val title = remoteMessage.data["title"]
            val message = remoteMessage.data["body"]
            // "hh" is a 12-hour clock with no AM/PM marker, so 14:05 shows as "02:05".
            val sdf = SimpleDateFormat("hh:mm", Locale.getDefault())
            val currentDateAndTime: String = sdf.format(System.currentTimeMillis())
            // toBoolean is true only for "true" in any letter case. A missing or other value
            // counts as inactive and therefore triggers logout.
            val isActive = remoteMessage.data["is_active"]?.toBoolean() ?: false
            // A non-numeric VEHICLE_ID throws here, outside any try block, so it propagates out of
            // onMessageReceived.
            val vehicleId = remoteMessage.data["VEHICLE_ID"]?.toInt() ?: 0
            showNotification(title, message, isActive, currentDateAndTime, vehicleId)
        }
    }

}
