/*
 * Robolectric tests of LocationService and the app's receivers against a local TrackServer.
 * Simulated fixes become L and H records, either sent over the GPS socket or stored while offline
 * and resent later. The service's timers set and clear isTracking from the stored trip windows.
 * Boot, provider-change and alarm broadcasts restart the service, reset flags and reload trips. Rx
 * computation timers run on a TestScheduler that only tick moves, and IO work runs inline, so each
 * step advances virtual time and then idles the main looper.
 */
package com.welratec.btrackdriver

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.Application
import android.app.admin.DeviceAdminReceiver
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.service.locator.ServiceLocatorImpl
import app.util.Result
import app.util.SocketClient
import com.welratec.btrackdriver.data.roomdatabase.tripdetail.TripDetailData
import com.welratec.btrackdriver.model.TripRunningItem
import com.welratec.btrackdriver.receiver.BootCompletedReceiver
import com.welratec.btrackdriver.receiver.DeviceAdmin
import com.welratec.btrackdriver.receiver.UserDataAlarmBroadCastReceiver
import com.welratec.btrackdriver.service.LocationService
import com.welratec.btrackdriver.ui.dashboard.DashboardActivity
import com.welratec.btrackdriver.ui.dashboard.DashboardViewModel
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.TrackServer
import java.util.concurrent.Callable
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Issue 8: tracking by LocationService (J12) and the receivers (J13), against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    /**
     * These are getters, so each use reaches what the locator holds after resetSingletons rather
     * than objects kept from an earlier test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val prefs get() = ServiceLocatorImpl.getInstance().getPrefsStore()
    private val db get() = ServiceLocatorImpl.getInstance().getDatabase()
    /** The Rx timers of the service and the dashboard run on this clock. */
    private val clock = TestScheduler()
    private var server: TrackServer? = null
    /**
     * Elapsed realtime of the last fix, raised by 4 s per fix. JUnit makes a new instance per
     * test, so it starts at zero and fixEpoch is taken afresh each time.
     */
    private var fixNanos = 0L
    private val fixEpoch = System.currentTimeMillis() - 600_000

    @Before
    fun setUp() {
        TestSupport.resetSingletons()
        LocationService.currentLocation = null
        // Interval timers on the computation scheduler fire only when tick advances the
        // TestScheduler, and trampoline runs IO work at once on the calling thread.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @After
    fun tearDown() {
        server?.stop()
        RxJavaPlugins.reset()
    }

    private fun tick(seconds: Long) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS)
        // The always-true condition makes waitUntil idle the main looper once, running whatever
        // the fired timers posted there.
        TestSupport.waitUntil { true }
    }

    /** Fixes come 4 s apart, stamped 10 min in the past; returns the fix's time. */
    private fun fix(lat: Double, lng: Double): Long {
        fixNanos += 4_000_000_000
        // First fix: fixNanos 4,000,000,000 and time fixEpoch + 4,000 ms. Second fix:
        // 8,000,000,000 and fixEpoch + 8,000 ms.
        val fixTime = fixEpoch + fixNanos / 1_000_000
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location("gps").apply {
            latitude = lat; longitude = lng; accuracy = 5f; time = fixTime; elapsedRealtimeNanos = fixNanos
        })
        return fixTime
    }

    private fun trips() = runBlocking { db.tripDetailDao().getAll() }
    private fun stored() = runBlocking { db.gpsDataDao().getAll() }
    private fun setTrips(vararg windows: Pair<Long, Long>) = runBlocking {
        db.tripDetailDao().deleteAll()
        for ((start, end) in windows) db.tripDetailDao().insert(TripDetailData(0, 32, start, end))
    }

    private fun tracking() = prefs.getBoolean("isTracking")

    @Test
    fun trackingSendsLiveRecordAndDashboardShowsStopVisited() {
        server = TestSupport.startServer()
        TestSupport.logIn()
        // 86,400,000 ms is 24 hours, so any trip loaded for the day lies within the start
        // threshold.
        prefs.putInt("startTripThreshold", 86_400_000)
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        tick(0)
        // The dashboard starts LocationService and loads the trips. Robolectric only records
        // started services, so the next line builds the service from that intent.
        TestSupport.waitUntil { shadowOf(app).peekNextStartedService() != null && trips().isNotEmpty() }
        val controller = Robolectric.buildService(LocationService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // The five seconds let the service's tracking check run; the wait then holds until it has
        // set isTracking.
        tick(5)
        TestSupport.waitUntil { tracking() }
        fix(12.9675, 77.6300)
        val fixTime = fix(12.9680, 77.6300) // Market Square, stop 52 of trip 32
        TestSupport.waitUntil { server!!.positions().isNotEmpty() }
        // The first record the server holds carries the second fix's latitude; the first fix
        // serves as the previous one for the speed.
        val f = server!!.positions()[0].record().split(",")
        assertEquals(20, f.size)
        // Double.toString drops trailing zeros, so 12.9680 arrives as 12.968 and 77.6300 as 77.63.
        assertEquals(listOf("L", "356938035643809", "12.968", "77.63"), f.subList(1, 5))
        // The record holds the fix's own time and the speed estimated from the previous fix: 55.6 m in 4 s.
        assertEquals(fixTime, f[7].toLong())
        // 0.0005 degrees of latitude is about 55.6 m; over 4 s that is 13.9 m/s, and times 3.6
        // gives 50.0 km/h, checked to within 0.5.
        assertEquals(50.0, f[6].toDouble(), 0.5)
        assertEquals(listOf("ON", "MOBILEDATA", "0", "0"), listOf(f[9], f[17], f[18], f[19]))
        tick(60) // the dashboard's trip poll finds the running trip, its 10-s poll asks for the running info
        TestSupport.waitUntil { dashboard.findViewById<View>(R.id.tvRunning).visibility == View.VISIBLE }
        tick(10)
        val model = ViewModelProvider(dashboard)[DashboardViewModel::class.java]
        TestSupport.waitUntil { (model.tripRunningLiveData.value as? Result.Success<TripRunningItem>)?.data?.visitedPoints?.contains(52) == true }
        assertEquals(100, shadowOf(controller.get()).lastForegroundNotificationId)
        val channel = shadowOf(controller.get()).lastForegroundNotification.channelId
        // The foreground notification's channel is looked up to show the service registered it
        // with NotificationManager.
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(channel))
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        // 1,800,000 ms is the 30-minute repeat of the alarm aimed at
        // UserDataAlarmBroadCastReceiver.
        assertEquals(1_800_000L, alarm.interval)
        assertEquals(UserDataAlarmBroadCastReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        controller.destroy()
    }

    @Test
    fun liveRecordKeptOfflineIsResentByTimerAndDeleted() {
        TestSupport.logIn()
        // isTracking is set directly, so the service records fixes without waiting for a trip
        // window. No server runs yet, so the records are stored.
        prefs.putBoolean("isTracking", true)
        val controller = Robolectric.buildService(LocationService::class.java).create().startCommand(0, 1)
        TestSupport.waitUntil { true }
        fix(12.9675, 77.6300)
        fix(12.9680, 77.6300)
        TestSupport.waitUntil { stored().isNotEmpty() }
        val row = stored()[0]
        assertEquals("L", row.liveData.split(",")[1])
        // A stored row keeps both the live and the history form. Field 17 of the history form
        // holds #status, which the resent record below carries as MOBILEDATA.
        assertEquals(listOf("H", "#status"), row.historyData.split(",").let { listOf(it[1], it[17]) })
        server = TestSupport.startServer()
        // One tick sends the last fix live and the stored rows on one socket, one after the other.
        tick(30)
        TestSupport.waitUntil { stored().isEmpty() }
        val history = server!!.positions().map { it.record().split(",") }.first { it[1] == "H" }
        assertEquals(listOf("12.968", "MOBILEDATA"), listOf(history[3], history[17]))
        controller.destroy()
    }

    @Test
    fun liveAndHistorySendsAtOnceAreBothAnswered() {
        server = TestSupport.startServer()
        TestSupport.logIn()
        val client = SocketClient.Companion.getInstance()
        // The barrier releases both threads together, so the two calls on the one shared
        // SocketClient overlap. invokeAll waits for both, and get rethrows any exception a call
        // threw.
        val start = CyclicBarrier(2)
        val pool = Executors.newFixedThreadPool(2)
        val sends = pool.invokeAll(listOf("L", "H").map {
            Callable { start.await(); client.connectAndAuthenticate("t,$it,356938035643809,12.968,77.63\r\n") }
        })
        pool.shutdown()
        assertEquals(listOf(true, true), sends.map { it.get() })
    }

    @Test
    fun trackingWindowFollowsThresholdChainedTripAndEnd() {
        TestSupport.logIn()
        val now = System.currentTimeMillis()
        val min = 60_000L
        // The second trip starts within two hours of the first one's end, so tracking runs to its end.
        setTrips(now + 40 * min to now + 100 * min, now + 200 * min to now + 260 * min)
        val controller = Robolectric.buildService(LocationService::class.java).create()
        tick(5)
        // There is no state to wait for when tracking must stay off, so a second's sleep gives
        // background work time before the negative check.
        Thread.sleep(1000)
        assertFalse(tracking()) // 40 minutes away, beyond the default 30-minute threshold
        // 3,600,000 ms is 60 minutes, which reaches the trip starting 40 minutes ahead.
        prefs.putInt("startTripThreshold", 3_600_000)
        tick(5)
        TestSupport.waitUntil { tracking() }
        assertEquals(now + 260 * min, app.getSharedPreferences("spDriverInfo", 0).getLong("currentTripEndTime", 0))
        // A recreated service keeps tracking to the stored end; its timers run again after the task is removed.
        controller.destroy()
        val recreated = Robolectric.buildService(LocationService::class.java).create()
        tick(5)
        Thread.sleep(1000)
        assertTrue(tracking())
        recreated.get().onTaskRemoved(Intent())
        recreated.startCommand(0, 2)
        // A trip that ended over two hours ago: tracking starts, and the next check clears it.
        prefs.putInt("startTripThreshold", 14_400_000)
        // This trip started 180 min ago, within the 4-hour threshold of 14,400,000 ms, and ended
        // 121 min ago, just past two hours.
        setTrips(now - 180 * min to now - 121 * min)
        // Clearing the flag first lets the wait below show that a check set it again.
        prefs.putBoolean("isTracking", false)
        tick(5)
        TestSupport.waitUntil { tracking() }
        tick(5)
        TestSupport.waitUntil { !tracking() }
        recreated.destroy()
        tick(5) // the destroyed services' timers no longer check
        Thread.sleep(1000)
        assertFalse(tracking())
    }

    @Test
    fun receiversRestartTrackingReloadTripsAndRecheckLicence() {
        server = TestSupport.startServer()
        TestSupport.logIn()
        // Each boot action starts from the same flags. nextStartedService also removes the intent,
        // so each pass sees only its own start.
        for (action in listOf(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_REBOOT, "android.intent.action.QUICKBOOT_POWERON")) {
            prefs.putBoolean("isTracking", true)
            prefs.putInt("shutDown", 1)
            app.sendBroadcast(Intent(action))
            TestSupport.waitUntil { true }
            assertEquals(LocationService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
            assertFalse(tracking())
            assertEquals(0, prefs.getInt("shutDown", 1))
        }
        app.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION))
        TestSupport.waitUntil { true }
        assertEquals(LocationService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // The 30-minute alarm reloads today's trips and re-logs in; the stand-in refuses the licence.
        app.sendBroadcast(Intent(app, UserDataAlarmBroadCastReceiver::class.java))
        // logIn set isDeviceActive to true, so its clearing shows that the alarm's re-login met
        // the licence refusal; trip 32 shows the trips were reloaded.
        TestSupport.waitUntil { trips().any { it.tripId == 32 } && !prefs.getBoolean("isDeviceActive") }
        // Android requires a device-admin receiver to carry the BIND_DEVICE_ADMIN permission and
        // the device-admin meta-data resource, so both are read from the manifest entry.
        val admin = app.packageManager.getReceiverInfo(ComponentName(app, DeviceAdmin::class.java), PackageManager.GET_META_DATA)
        assertEquals(Manifest.permission.BIND_DEVICE_ADMIN, admin.permission)
        assertTrue(admin.metaData.getInt(DeviceAdminReceiver.DEVICE_ADMIN_META_DATA) != 0)
        // Logged out, a boot still resets the flags but starts nothing.
        prefs.remove("isLogin")
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        TestSupport.waitUntil { true }
        // Earlier nextStartedService calls emptied the queue, so null means neither the alarm nor
        // this boot started the service.
        assertNull(shadowOf(app).peekNextStartedService())
    }

    @Test
    fun alarmWithServerUnreachableDoesNotCrash() {
        TestSupport.logIn()
        // Starting and then stopping the server leaves the proxy properties pointing at a port
        // with nothing listening.
        TestSupport.startServer().stop()
        var crash: Throwable? = null
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Background threads that throw reach this handler, and the 2-second sleep gives them time
        // to do so; finally puts back the previous handler.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        try {
            app.sendBroadcast(Intent(app, UserDataAlarmBroadCastReceiver::class.java))
            TestSupport.waitUntil { true }
            Thread.sleep(2000)
            assertNull(crash)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun bootBroadcastWithoutActionMarksShutDown() {
        prefs.putInt("shutDown", 0)
        // With a null action, the receiver records shutDown as 1.
        BootCompletedReceiver().onReceive(app, Intent())
        assertEquals(1, prefs.getInt("shutDown", 0))
    }
}
