/*
 * Robolectric tests of the trip screens against a local TrackServer. The first covers the stops
 * list reached from the dashboard's trip preview: statuses follow reported positions, each stop
 * shows its students, and a stop opens the attendance screen. Others cover parsing a student's
 * status and the new-trip screen, which collects stops from LocationService.currentLocation and
 * posts them to the server. Each test starts the server and logs in driver 21 with English as the
 * app language.
 */
package com.welratec.btrackdriver

import android.content.Intent
import android.location.Location
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import app.service.locator.ServiceLocatorImpl
import com.google.gson.Gson
import com.welratec.btrackdriver.model.StudentItem
import com.welratec.btrackdriver.service.LocationService
import com.welratec.btrackdriver.ui.dashboard.DashboardActivity
import com.welratec.btrackdriver.ui.newtrip.NewTripActivity
import com.welratec.btrackdriver.ui.studentattendance.StudentAttendanceActivity
import com.welratec.btrackdriver.ui.trippointnavigation.TripPointNavigationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubserver.TrackServer

/** Issue 6: the trip's stops screen (J8) and the new-trip screen (J9), against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp") // tall enough to show every stop's row
class TripScreensTest {
    private lateinit var server: TrackServer

    @Before
    fun setUp() {
        TestSupport.resetSingletons()
        LocationService.currentLocation = null
        server = TestSupport.startServer()
        TestSupport.logIn()
        ServiceLocatorImpl.getInstance().prefsStore.putString("userLanguage", "en")
    }

    @After
    fun tearDown() = server.stop()

    /** The bus's device reports a position on the GPS socket; it is also the position the app tracks. */
    private fun reportPosition(lat: Double, lng: Double) {
        TestSupport.reportPosition(lat, lng)
        // The static currentLocation is the position the app reads, so each report also sets it,
        // stamped with the current time.
        LocationService.currentLocation = Location("gps").apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() }
    }

    /**
     * Only rows laid out as children are read, which is why the screen is made 1000 dp tall.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun tripPointsShowStatusesAndStudentsOfATappedStop() {
        reportPosition(12.9611, 77.6387) // at the first stop of trip 32: the trip starts
        val controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        val dashboard = controller.get()
        TestSupport.waitUntil { dashboard.findViewById<View>(R.id.tvRunning).visibility == View.VISIBLE }
        dashboard.findViewById<View>(R.id.ivTripPreview).performClick()
        controller.pause().stop()
        // The stops screen is built from the intent that the preview click started.
        val screen = Robolectric.buildActivity(TripPointNavigationActivity::class.java, shadowOf(dashboard).nextStartedActivity).setup().get()
        val points = screen.findViewById<RecyclerView>(R.id.rvTripPoint)
        // Waiting for the first status to read Visited, not just for three rows, lets the statuses
        // load before the lists are compared.
        TestSupport.waitUntil { points.childCount == 3 && points.texts(R.id.tvPointStatus)[0] == "Visited" }
        assertEquals(listOf("start (Pickup)", "Market Square (Pickup)", "end (Pickup)"), points.texts(R.id.tvPointName))
        assertEquals(listOf("Visited", "Upcoming", "Upcoming"), points.texts(R.id.tvPointStatus))
        // A stop's row bound again, as when scrolled back into view, keeps its number.
        points.adapter!!.notifyItemChanged(1)
        // measure(0, 0) asks for an unspecified size, and the explicit layout makes RecyclerView
        // bind the changed row at adapter position 1 again.
        points.measure(0, 0)
        points.layout(0, 0, 480, 1000)
        assertEquals("1", points.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tvPointNumber).text.toString())

        // The bus reaches the second stop: the next report refreshes the statuses.
        reportPosition(12.9680, 77.6300)
        // Fifteen seconds covers the next 10-second refresh of the statuses.
        TestSupport.waitUntil(15000) { points.texts(R.id.tvPointStatus)[1] == "Visited" }

        points.getChildAt(1).performClick()
        val students = screen.findViewById<RecyclerView>(R.id.rvStudent)
        TestSupport.waitUntil { students.childCount == 2 }
        assertEquals(listOf("Kabir Shah", "Anya Das"), students.texts(R.id.tvStudentName))
        screen.findViewById<View>(R.id.btnAttendance).performClick()
        val attendance = shadowOf(screen).nextStartedActivity
        assertEquals(StudentAttendanceActivity::class.java.name, attendance.component!!.className)
        // The attendance intent carries stop 52, the actual trip id the server holds for driver
        // 21, the stop name, the trip type and isEdit true.
        assertEquals(listOf(52, server.runningActualTripId(21), "Market Square", "Pickup", true), with(attendance) {
            listOf(getIntExtra("point_id", 0), getIntExtra("actualTripId", 0), getStringExtra("pointName"), getStringExtra("tripType"), getBooleanExtra("isEdit", false))
        })
        val title = Robolectric.buildActivity(StudentAttendanceActivity::class.java, attendance).setup().get().findViewById<TextView>(R.id.tvTitleStopName)
        TestSupport.waitUntil { title.text.toString() == "Reached Market Square" }

        // The server is gone: a tapped stop shows the no-connection dialog (well before the next 10 s report).
        server.stop()
        points.getChildAt(2).performClick()
        // The 3-second limit ties the dialog to the failed stop request rather than to the next
        // 10-second report.
        TestSupport.waitUntil(3000) { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
    }

    @Test
    fun studentStatusFromTheServerFollowsTheName() {
        val info = Gson().fromJson("""{"first_name":"Kabir","student_was":"absent"}""", StudentItem.StudentInfo::class.java)
        // The student_was value comes back wrapped in spaces and parentheses, ready to follow the
        // name.
        assertEquals(" (absent) ", info.studentTripStatus)
    }

    @Test
    fun newTripIsRecordedAndSent() {
        val screen = Robolectric.buildActivity(NewTripActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), NewTripActivity::class.java)).setup().get()
        val name = screen.findViewById<EditText>(R.id.etTripName)
        screen.findViewById<View>(R.id.btnAddPoint).performClick()
        // setUp cleared currentLocation, so adding a stop only shows the waiting-for-location
        // toast.
        assertEquals(screen.getString(R.string.waiting_for_location), ShadowToast.getTextOfLatestToast())

        LocationService.currentLocation = Location("gps").apply { latitude = 12.9001; longitude = 77.6001; time = 1_700_000_000_000 }
        screen.findViewById<View>(R.id.btnAddPoint).performClick()
        screen.findViewById<View>(R.id.btnSaveTrip).performClick()
        // The empty name is refused at once, before any request is sent.
        assertEquals(screen.getString(R.string.enter_trip_name), ShadowToast.getTextOfLatestToast())

        // One stop only: the server refuses, and its message is shown.
        name.setText("Evening Loop")
        screen.findViewById<View>(R.id.btnSaveTrip).performClick()
        // The server's own message reaches the toast unchanged.
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "A trip needs a start and an end stop" }

        LocationService.currentLocation = Location("gps").apply { latitude = 12.9101; longitude = 77.6101; time = 1_700_000_600_000 }
        screen.findViewById<View>(R.id.btnAddPoint).performClick()
        screen.findViewById<View>(R.id.btnSaveTrip).performClick()
        TestSupport.waitUntil { screen.isFinishing }
        assertEquals(screen.getString(R.string.trip_saved), ShadowToast.getTextOfLatestToast())
        val trip = server.trip("Evening Loop")
        assertEquals(listOf(12.9001 to 77.6001, 12.9101 to 77.6101), trip.stops.map { it.lat to it.lng })
        assertEquals(2, trip.path.size)
        // The two fix times are 600,000 ms apart, so the pickup times differ by ten minutes: 03:43
        // and 03:53.
        assertEquals(listOf("03:43", "03:53"), trip.pickup.toList()) // the stops' fix times, in the school's zone
    }
}
