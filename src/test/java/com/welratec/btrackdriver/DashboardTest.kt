/*
 * Drives the dashboard, its pop-up menu and the trip timetable under Robolectric against a
 * TrackServer started fresh for each test. Each test first puts the app into a logged-in state
 * with logIn, then opens DashboardActivity through dashboard(), which blocks until the view model
 * has turned the server's answer into a trip overview. Tests often change the server's trip data
 * partway through and call onRefresh, then wait for the screen to show the new answer. Assertions
 * read views, map markers, Room rows, started activities and services, dialogs and toasts.
 * tearDown restores the JVM time zone, locale and RxJava schedulers that tests change.
 */
package com.welratec.btrackdriver

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.location.Location
import android.net.ConnectivityManager
import android.view.View
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.service.locator.ServiceLocatorImpl
import app.util.MarkerIconFactory
import app.util.Result
import app.util.SocketClient
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.welratec.btrackdriver.base.BaseApplication
import com.welratec.btrackdriver.service.LocationService
import com.welratec.btrackdriver.ui.activation.ActivationActivity
import com.welratec.btrackdriver.ui.dashboard.DashboardActivity
import com.welratec.btrackdriver.ui.dashboard.DashboardViewModel
import com.welratec.btrackdriver.ui.login.LoginActivity
import com.welratec.btrackdriver.ui.newtrip.NewTripActivity
import com.welratec.btrackdriver.ui.triptimetable.TripTimetableActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import kotlinx.coroutines.runBlocking
import network.api.ApiClient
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.TrackServer
import java.time.LocalTime
import java.time.ZoneId
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/** J5 dashboard, J6 menu and J7 timetable, for a driver logged in as the OTP flow leaves the app. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DashboardTest {
    /**
     * Started in setUp and stopped in tearDown; some tests also stop it earlier so that the next
     * request fails.
     */
    private lateinit var server: TrackServer
    /**
     * Captured when the test instance is built, before logIn applies the driver's zone, so that
     * tearDown can put the JVM default back for the next test.
     */
    private val zone = TimeZone.getDefault()
    /**
     * Captured before any test switches the app language, because the language test asserts that
     * the JVM default Locale itself becomes "de".
     */
    private val locale = Locale.getDefault()

    @Before
    fun setUp() {
        // Runs first so that the prefs store, database, socket and Retrofit instances this test
        // sees are not left over from an earlier test.
        TestSupport.resetSingletons()
        // currentLocation is a static field that two tests set directly; clearing it stops one
        // test's position from reaching the next.
        LocationService.currentLocation = null
        // Started after the reset so that the fresh singletons are the ones talking to this
        // server.
        server = TestSupport.startServer()
    }

    @After
    fun tearDown() {
        server.stop()
        // Removes the computation and io scheduler handlers that the 10 s timer test installs;
        // without this, later tests would schedule timers on a TestScheduler that nothing
        // advances.
        RxJavaPlugins.reset()
        TimeZone.setDefault(zone)
        Locale.setDefault(locale)
    }

    /** The OTP login's state, with the language, zone and start threshold it stores. */
    private fun logIn(driverId: Int = 21, vehicleId: Int = 11, imei: String = "356938035643809") {
        // Driver 21 with vehicle 11 is the server's driver with trips; the no-trips test passes
        // driver 22 with vehicle 12 instead.
        TestSupport.logIn(driverId, vehicleId, imei)
        val prefs = ServiceLocatorImpl.getInstance().prefsStore
        prefs.putString("userLanguage", "en")
        prefs.putString("userTimeZone", "Asia/Kolkata")
        // The create-trip test relies on this threshold: a start an hour away falls outside it,
        // and a start at the current minute falls inside it.
        prefs.putInt("startTripThreshold", 1800000)
        // Must run after the zone pref is written, since it applies the stored user zone; tearDown
        // restores the JVM default afterwards.
        BaseApplication.companion.getInstance().applyUserTimeZone()
    }

    private fun dashboard(): DashboardActivity {
        // setup() takes the activity through create, start and resume, so its first request to the
        // server is already under way.
        val activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // Waits for the first overview: what the dashboard made of the server's answer to getDriverNextTrip.
        TestSupport.waitUntil { ViewModelProvider(activity)[DashboardViewModel::class.java].tripOverviewLiveData.value != null }
        return activity
    }

    /**
     * getMapAsync delivers the map through a callback, and the helper waits for it; the !! depends
     * on waitUntil returning only after the callback has set map.
     */
    private fun map(activity: DashboardActivity): GoogleMap {
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.mapContainer) as SupportMapFragment).getMapAsync { map = it }
        TestSupport.waitUntil { map != null }
        return map!!
    }

    /**
     * Shared by whole screens (decor views) and single RecyclerView rows, so lookups stay within
     * the view that is passed in.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Picks an item of the dashboard's pop-up menu as a tap would. */
    private fun menu(activity: Activity, itemId: Int) {
        // Taps the menu icon and waits until Robolectric reports a showing popup window before
        // reading its list.
        activity.findViewById<View>(R.id.icMenu).performClick()
        val app = shadowOf(activity.application)
        TestSupport.waitUntil { app.latestPopupWindow?.isShowing == true }
        // The popup's content view is either the ListView itself or a container that holds one
        // under android.R.id.list; both layouts are handled here.
        val list = app.latestPopupWindow.contentView.let { it as? ListView ?: it.findViewById<ListView>(android.R.id.list) }
        // Finds the row by its MenuItem id rather than by position, so the test keeps working if
        // the menu is reordered; first() throws if the item is absent.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as android.view.MenuItem).itemId == itemId }
        list.performItemClick(null, position, list.adapter.getItemId(position))
        // Every menu item used in these tests opens a dialog, so the helper returns only once one
        // is showing.
        TestSupport.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    /**
     * Assigning Robolectric's platform-typed result to a non-null Dialog makes Kotlin throw at
     * once if no dialog has been shown.
     */
    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** The vehicle reports a position to the GPS socket, as LocationService does through SocketClient. */
    private fun report(lat: Double, lng: Double) {
        // Sends one line carrying the device's IMEI and the given coordinates through the app's
        // socket client, and asserts that the client reports success.
        assertTrue(SocketClient.Companion.getInstance().connectAndAuthenticate("\$,L,356938035643809,$lat,$lng\r\n"))
    }

    @Test
    fun dashboardShowsNextTripStoresTodayDrawsStopsAndMarksVisited() {
        logIn()
        val activity = dashboard()
        val root = activity.window.decorView
        assertEquals(View.GONE, root.findViewById<View>(R.id.panelNoData).visibility)
        // All Day Shuttle runs from 12:00 AM to 11:59 PM, so its duration is 1439 minutes, shown
        // as 23 hr 59 min.
        assertEquals("All Day Shuttle", text(root, R.id.tvTripName))
        assertEquals("12:00 AM", text(root, R.id.tvDeparture))
        assertEquals("11:59 PM", text(root, R.id.tvArrival))
        assertEquals("23 hr 59 min", text(root, R.id.tvDuration))
        assertEquals("2", text(root, R.id.tvTotalStudents))
        assertEquals("KA-01-AB-1234", text(root, R.id.tvBusNumber))
        // Opening the dashboard also starts LocationService; nextStartedService consumes that
        // record.
        assertEquals(LocationService::class.java.name, shadowOf(activity.application).nextStartedService.component!!.className)

        // Today's trips of the data file are stored two rows each (pickup and drop window).
        val dao = ServiceLocatorImpl.getInstance().database.tripDetailDao()
        // Calendar numbers days from Sunday = 1 to Saturday = 7, the same numbering the server's
        // trip days use (the timetable test maps its Sunday-first radio buttons with index + 1).
        val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        // If both trips run today with ids a and b, the expected list is [a, a, b, b]. Both sides
        // are sorted because the DAO returns rows in no order the test relies on.
        val expected = listOf("Morning Route A", "All Day Shuttle").map { server.trip(it) }.filter { today in it.days }.flatMap { listOf(it.id, it.id) }
        TestSupport.waitUntil { runBlocking { dao.getAll() }.map { it.tripId }.sorted() == expected.sorted() }

        // Start and end flags, the stop between them numbered 1 and upcoming.
        val map = map(activity)
        TestSupport.waitUntil { map.markers.size == 3 }
        // Bitmap.sameAs compares pixels, so each expected icon must come from the same factory
        // call, drawable and index that the dashboard uses.
        fun icon(i: Int) = map.markers[i].icon.bitmap
        val f = MarkerIconFactory.Companion
        assertTrue(icon(0).sameAs(f.createMarkerIcon(activity, R.drawable.ic_start_flag_small)))
        assertTrue(icon(1).sameAs(f.createIndexedMarkerIcon(activity, R.drawable.ic_upcoming_flag, 1)))
        assertTrue(icon(2).sameAs(f.createMarkerIcon(activity, R.drawable.ic_end_flag_small)))

        // The vehicle leaves the start: the trip runs; once it passes Market Square, the 10 s
        // running-trip poll marks that stop visited.
        report(12.9611, 77.6387)
        // After the socket report, the refresh makes the dashboard ask again, and this time the
        // answer shows the trip as running.
        activity.onRefresh()
        TestSupport.waitUntil { activity.findViewById<View>(R.id.tvRunning).visibility == View.VISIBLE }
        // The new position goes into LocationService's static location and is also reported to the
        // server, so both carry the move past the stop.
        LocationService.currentLocation = android.location.Location("gps").apply { latitude = 12.9680; longitude = 77.6300 }
        report(12.9680, 77.6300)
        // The 15 s wait is longer than the 10 s poll period, so at least one poll runs before the
        // icon is checked.
        TestSupport.waitUntil(15000) { map.markers.size == 3 && icon(1).sameAs(f.createIndexedMarkerIcon(activity, R.drawable.ic_visited_flag, 1)) }
    }

    @Test
    fun dashboardOpenedDuringARunReportsEvery10sBeforeTheTripPointsAreKnown() {
        // The run's points answer holds none, so the trip's last point stays unknown while the 10 s timer ticks.
        val clock = TestScheduler()
        // With a TestScheduler as the computation scheduler, interval timers fire only when the
        // test advances the clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // Trampoline runs io work at once on the calling thread, so each request finishes inside
        // triggerActions or advanceTimeBy.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        logIn()
        // Reported before the activity opens, so the dashboard's first request already finds a run
        // in progress.
        TestSupport.reportPosition(12.9611, 77.6387)
        server.trip("All Day Shuttle").stops.clear()
        LocationService.currentLocation = Location("gps").apply { latitude = 12.9611; longitude = 77.6387 }
        val activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val model = ViewModelProvider(activity)[DashboardViewModel::class.java]
        // Runs the actions due at clock time zero, which include the dashboard's first
        // subscriptions.
        clock.triggerActions()
        TestSupport.waitUntil { model.tripDetailLiveData.value != null }
        for (tick in 1..2) {
            // Clearing the value first means the wait below can only pass on a Success produced by
            // this tick, not on one left over from the tick before.
            model.tripRunningLiveData.value = null
            // Two ticks in a row show that the timer repeats rather than firing once.
            clock.advanceTimeBy(10, TimeUnit.SECONDS)
            TestSupport.waitUntil { model.tripRunningLiveData.value is Result.Success }
        }
    }

    @Test
    fun createTripAllowedFarFromTheNextTripsStartButNotNearIt() {
        // The school keeps one trip today and moves its start: an hour away, then now.
        server.trip("Morning Route A").days.clear()
        // Trimmed to the minute, in the same zone logIn stores, so LocalTime.toString gives
        // "HH:mm", for example "09:05".
        val now = LocalTime.now(ZoneId.of("Asia/Kolkata")).withSecond(0).withNano(0)
        // The shift stays within the same day: at 09:05 the start becomes 08:05, and at 00:20 it
        // becomes 01:20 instead of wrapping to the day before.
        server.trip("All Day Shuttle").pickup[0] = (if (now.hour >= 1) now.minusHours(1) else now.plusHours(1)).toString()
        logIn()
        val activity = dashboard()
        activity.findViewById<View>(R.id.fabCreateTrip).performClick()
        // nextStartedActivity consumes the record, so the assertNull further down sees only what
        // the second tap started.
        assertEquals(NewTripActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Changed after the dashboard has loaded, so the new start reaches the screen only through
        // the refresh below.
        server.trip("All Day Shuttle").pickup[0] = now.toString()
        val departure = text(activity.window.decorView, R.id.tvDeparture)
        activity.onRefresh()
        // Waiting until the departure text changes proves the refreshed answer has arrived before
        // the button is tapped again.
        TestSupport.waitUntil { text(activity.window.decorView, R.id.tvDeparture) != departure }
        activity.findViewById<View>(R.id.fabCreateTrip).performClick()
        assertEquals(activity.getString(R.string.trip_creation_not_allowed_message), text(latestDialog().window!!.decorView, android.R.id.message))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun noTripsTodayShowNoDataOnDashboardAndTimetable() {
        // This driver, vehicle and IMEI have no trips on the server today.
        logIn(22, 12, "356938035643817")
        val activity = dashboard()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.panelNoData).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.panelTripDetail).visibility)
        activity.findViewById<View>(R.id.fabTimeTable).performClick()
        // Built from the Intent the dashboard started, so the timetable receives whatever extras
        // the dashboard put in it.
        val timetable = Robolectric.buildActivity(TripTimetableActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        TestSupport.waitUntil { timetable.findViewById<View>(R.id.tvNoData).visibility == View.VISIBLE }
        assertEquals(0, timetable.findViewById<RecyclerView>(R.id.rvOverview).adapter!!.itemCount)
    }

    @Test
    fun timetableListsTodaysTripsRefreshesAndToastsAServerFailure() {
        logIn()
        val activity = dashboard()
        activity.findViewById<View>(R.id.fabTimeTable).performClick()
        val timetable = Robolectric.buildActivity(TripTimetableActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val list = timetable.findViewById<RecyclerView>(R.id.rvOverview)
        val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        val expected = listOf("Morning Route A", "All Day Shuttle").filter { today in server.trip(it).days }
        // Counts the laid-out rows, which equals the number of trips as long as every row fits on
        // the screen.
        TestSupport.waitUntil { list.childCount == expected.size }
        // Listed Sunday first, so index + 1 gives Calendar's day number and can be compared with
        // trip.days.
        val days = listOf(R.id.rbSun, R.id.rbMon, R.id.rbTue, R.id.rbWed, R.id.rbThu, R.id.rbFri, R.id.rbSat)
        for (row in (0 until list.childCount).map { list.getChildAt(it) }) {
            val trip = server.trip(text(row, R.id.tvTripName))
            // The drop panel is visible exactly when the trip has a drop window.
            assertEquals(trip.drop != null, row.findViewById<View>(R.id.panelDrop).visibility == View.VISIBLE)
            assertEquals(trip.days, days.indices.filter { row.findViewById<RadioButton>(days[it]).isChecked }.map { it + 1 })
        }
        val shuttle = (0 until list.childCount).map { list.getChildAt(it) }.first { text(it, R.id.tvTripName) == "All Day Shuttle" }
        assertEquals(listOf("12:00 AM", "11:59 PM", "23 hr 59 min", "2", "KA-01-AB-1234"),
            listOf(R.id.tvPickupDeparture, R.id.tvPickupArrival, R.id.tvPickupDuration, R.id.tvTotalStudents, R.id.tvBusNo).map { text(shuttle, it) })
        assertEquals(View.VISIBLE, shuttle.findViewById<View>(R.id.panelPickup).visibility)

        // Pull to refresh shows what the server holds now; a server failure shows its message.
        server.trip("All Day Shuttle").name = "Late Shuttle"
        timetable.onRefresh()
        TestSupport.waitUntil { (0 until list.childCount).any { text(list.getChildAt(it), R.id.tvTripName) == "Late Shuttle" } }
        // Vehicle 99 is unknown to the server, so the next refresh fails and the server's message
        // is shown in a toast.
        server.trip("Late Shuttle").vehicle = 99
        timetable.onRefresh()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Vehicle not found" }
    }

    @Test
    fun menuChangesLanguageChangesServerAndLogsOut() {
        logIn()
        var activity = dashboard()
        menu(activity, R.id.change_language)
        // The androidx AlertDialog type is needed to reach getButton and the language list inside
        // the dialog.
        val dialog = latestDialog() as androidx.appcompat.app.AlertDialog
        val rows = dialog.findViewById<RecyclerView>(R.id.rvLanguages)!!
        TestSupport.waitUntil { rows.childCount > 0 }
        fun row(name: String) = (0 until rows.childCount).map { rows.getChildAt(it) }.first { text(it, R.id.rbLanguage) == name }
        // Only English is checked, matching the "en" language that logIn stored.
        assertEquals(listOf("English"), (0 until rows.childCount).map { rows.getChildAt(it).findViewById<RadioButton>(R.id.rbLanguage) }.filter { it.isChecked }.map { it.text.toString() })
        row("German").performClick()
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Applying a language finishes this dashboard; the relaunch Intent is checked below.
        TestSupport.waitUntil { activity.isFinishing }
        assertEquals("de", ServiceLocatorImpl.getInstance().prefsStore.getString("userLanguage", null))
        // The view model reads the language back from the same prefs store.
        assertEquals("de", ViewModelProvider(activity)[DashboardViewModel::class.java].getUserLanguage())
        assertEquals("de", Locale.getDefault().language)
        val reload = shadowOf(activity).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, reload.component!!.className)

        // Change server from the reloaded screen: logout call, then activation with the socket closed.
        activity = Robolectric.buildActivity(DashboardActivity::class.java, reload).setup().get()
        // Opens the socket, so the assertion that SocketClient.getInstance() is null later shows
        // that changing server closed it.
        report(12.9611, 77.6387)
        menu(activity, R.id.change_server)
        (latestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // peekNextStartedActivity waits without consuming the record, so the next line can still
        // take it with nextStartedActivity.
        TestSupport.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(ActivationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Changing server clears activation, which is why the next part of the test has to log in
        // again.
        assertFalse(ServiceLocatorImpl.getInstance().prefsStore.getBoolean("isUserActivated"))
        assertNull(SocketClient.getInstance())
        assertNull(ApiClient.getRetrofit())

        // Logout returns to the login screen; without a network the menu shows the no-internet dialog.
        logIn()
        activity = dashboard()
        menu(activity, R.id.logout)
        (latestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the menu shows the no-internet dialog instead of the language
        // list.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        activity = dashboard()
        menu(activity, R.id.change_language)
        assertEquals(activity.getString(R.string.no_internet_available), text(latestDialog().window!!.decorView, android.R.id.message))
    }

    @Test
    fun failedLogoutKeepsTheDriverOnTheDashboard() {
        logIn()
        val activity = dashboard()
        // Stopped only after the dashboard has loaded, so the logout request is the one that
        // fails.
        server.stop()
        menu(activity, R.id.logout)
        (latestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The safe call covers a latest dialog that does not yet have a message view.
        TestSupport.waitUntil { latestDialog().window!!.decorView.findViewById<TextView>(android.R.id.message)?.text == activity.getString(R.string.no_internet_available) }
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
        // isLogin is still true, so the failed logout leaves the driver's session in place.
        assertTrue(ServiceLocatorImpl.getInstance().prefsStore.getBoolean("isLogin"))
    }
}
