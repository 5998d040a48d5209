/*
 * Builds RemoteMessages from key-value pairs and hands each one straight to a newly created
 * FirebaseMessagingReceiver, then checks what followed: activities started from the application,
 * posted notifications, pref changes, stopped services and finished screens. setUp leaves the app
 * activated and with the driver's login details stored but isLogin unset, so each test decides
 * whether the driver counts as logged in.
 */
package com.welratec.btrackdriver

import android.app.Application
import android.app.NotificationManager
import app.service.locator.ServiceLocatorImpl
import com.google.firebase.messaging.RemoteMessage
import com.welratec.btrackdriver.data.roomdatabase.gpsdata.GPSData
import com.welratec.btrackdriver.fcm.FirebaseMessagingReceiver
import com.welratec.btrackdriver.service.LocationService
import com.welratec.btrackdriver.ui.login.LoginActivity
import com.welratec.btrackdriver.ui.searchstudent.SearchStudentActivity
import com.welratec.btrackdriver.ui.studentattendance.StudentAttendanceActivity
import com.welratec.btrackdriver.ui.triptimetable.TripTimetableActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.TrackServer

/** Issue 9: push messages (J14), delivered to FirebaseMessagingReceiver as the push service would. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * Getters rather than stored values, so every access reads the instances created after
     * resetSingletons.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val prefs get() = ServiceLocatorImpl.getInstance().getPrefsStore()
    private lateinit var server: TrackServer

    @Before
    fun setUp() {
        // Reset before the server starts, so the fresh instances use it.
        TestSupport.resetSingletons()
        server = TestSupport.startServer()
        prefs.saveActivation("demoschool", "http://demoschool.tracking-server.example/app/", "104857600321", "Green Valley School", "127.0.0.1")
        // What the login screen stores once the OTP was asked for; the OTP screen then sets isLogin.
        prefs.saveLogin(21, "", "", "9876543210", "860000000000001", 11, "356938035643809", 1, false)
    }

    @After
    fun tearDown() = server.stop()

    private fun push(vararg data: Pair<String, String>) {
        // Only the data pairs are added; the receiver reads its fields from them, including title
        // and body.
        val builder = RemoteMessage.Builder("104857600321@fcm.googleapis.com")
        for ((key, value) in data) builder.addData(key, value)
        // Each push creates a new service and calls onMessageReceived directly on the test thread.
        Robolectric.buildService(FirebaseMessagingReceiver::class.java).create().get().onMessageReceived(builder.build())
    }

    /**
     * Returns every notification posted since the test began, so the counts below include earlier
     * pushes.
     */
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun attendancePushOpensAttendanceScreenAndNotifies() {
        prefs.putBoolean("isLogin", true)
        push("is_attendance" to "true", "actual_trip_id" to "1001", "point_id" to "52", "trip_type" to "Pickup",
            "title" to "Market Square", "body" to "Kabir Shah is waiting")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(StudentAttendanceActivity::class.java.name, intent.component!!.className)
        // Values sent as strings come back as int extras, and actual_trip_id arrives under the
        // name actualTripId.
        assertEquals(listOf(52, 1001), listOf(intent.getIntExtra("point_id", 0), intent.getIntExtra("actualTripId", 0)))
        assertEquals(listOf("Market Square", "Pickup"), listOf(intent.getStringExtra("pointName"), intent.getStringExtra("tripType")))
        // The push body becomes the notification text.
        assertEquals("Kabir Shah is waiting", notifications().single().extras.getString("android.text"))
    }

    @Test
    fun attendancePushBeforeLoginShowsNothing() {
        push("is_attendance" to "true", "actual_trip_id" to "1001", "point_id" to "52", "trip_type" to "Pickup", "title" to "Market Square", "body" to "x")
        // Without isLogin, an attendance push neither opens a screen nor posts a notification.
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun activePushChangesVehicleAndStoresItsImei() {
        prefs.putBoolean("isLogin", true)
        // The server must already list the new vehicle for driver 21, because its IMEI is fetched
        // after the push.
        server.assignVehicle(21, 12)
        push("is_active" to "true", "VEHICLE_ID" to "12", "title" to "Vehicle changed", "body" to "You now drive KA-01-CD-5678")
        assertEquals("You now drive KA-01-CD-5678", notifications().single().extras.getString("android.text"))
        // Waited for because the IMEI arrives from a later server call, not from the push data.
        TestSupport.waitUntil { prefs.getString("deviceImeiNo", null) == "356938035643817" }
        assertEquals(12, prefs.getIntOrZero("vehicleId"))
    }

    @Test
    fun inactivePushLogsOutAndClosesOpenScreens() {
        prefs.putBoolean("isLogin", true)
        // A logout the server refuses (a driver it does not know) only shows the toast.
        prefs.putInt("driverid", 99)
        push("is_active" to "false", "title" to "Logged out", "body" to "Your account is inactive")
        // The server refuses a logout for driver 99, so the app shows the server-error toast and
        // keeps the session.
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.oops_something_wrong_with_server) }
        assertTrue(prefs.getBoolean("isLogin"))
        prefs.putInt("driverid", 21)
        // Two open screens, to check that the logout closes each of them.
        val screens = listOf(Robolectric.buildActivity(TripTimetableActivity::class.java).setup().get(),
            Robolectric.buildActivity(SearchStudentActivity::class.java).setup().get())
        val gps = ServiceLocatorImpl.getInstance().getDatabase().gpsDataDao()
        runBlocking { gps.insert(GPSData(0, "unsent live record", "unsent history record")) }
        push("title" to "Logged out", "body" to "Your account is inactive") // no is_active counts as false
        // Each open screen finishes and starts LoginActivity.
        TestSupport.waitUntil { screens.all { it.isFinishing } }
        for (screen in screens) assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals(LocationService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertFalse(prefs.getBoolean("isLogin") || prefs.getBoolean("loginVisited"))
        assertEquals(listOf("", ""), listOf(prefs.getStringOrEmpty("mobileno"), prefs.getStringOrEmpty("password")))
        // One notification for each push, including the push whose logout failed.
        assertEquals(2, notifications().size)
        assertEquals(1, runBlocking { gps.getAll() }.size) // the session ends, unsent positions stay
    }
}
