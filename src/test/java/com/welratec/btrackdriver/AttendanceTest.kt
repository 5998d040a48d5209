/*
 * Each test starts a fresh TrackServer stub, stores a logged-in driver 21, reports a position and
 * asks the stub for driver 21's running actual trip. Every intent built by at then carries that
 * trip. Screens are driven through clicks, scan results and activity results. Assertions poll with
 * TestSupport.waitUntil against three sources: the stub's recorded attendance, the app's broadcast
 * intents counted by student id, and the bound row views.
 */
package com.welratec.btrackdriver

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import app.service.locator.ServiceLocatorImpl
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.zxing.BarcodeFormat
import com.welratec.btrackdriver.service.LocationService
import com.welratec.btrackdriver.ui.searchstudent.SearchStudentActivity
import com.welratec.btrackdriver.ui.studentattendance.StudentAttendanceActivity
import me.dm7.barcodescanner.core.BarcodeScannerView
import me.dm7.barcodescanner.core.CameraWrapper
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.TrackServer

/** J10 attendance at a stop and J11 search, on trip 32 run by a GPS position near its first stop. */
@RunWith(RobolectricTestRunner::class)
class AttendanceTest {
    private lateinit var server: TrackServer
    private var trip = 0
    /**
     * Kept from open so a test can pause, resume or send a new intent to the same screen.
     */
    private lateinit var controller: ActivityController<StudentAttendanceActivity>
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSupport.resetSingletons()
        // Cleared so a fix set by an earlier test is not seen before this test sets its own.
        LocationService.currentLocation = null
        server = TestSupport.startServer()
        // What activation and the OTP login store.
        ServiceLocatorImpl.getInstance().getPrefsStore().apply {
            saveActivation("demoschool", "http://demoschool.tracking-server.example/app/", "104857600321", "Green Valley School", "127.0.0.1")
            saveLogin(21, "", "", "9876543210", "", 11, "356938035643809", 1, false)
            putBoolean("isLogin", true)
            putString("userTimeZone", "Asia/Kolkata")
        }
        TestSupport.reportPosition(12.9611, 77.6387)
        // Looked up after reportPosition, because the trip is the one that position runs.
        trip = server.runningActualTripId(21)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Sends the same extras as TripPointNavigationActivity.openAttendance, except that isEdit is
     * left out and tripType is fixed to Pickup.
     */
    private fun at(pointId: Int, pointName: String) = Intent(app, StudentAttendanceActivity::class.java).putExtra("point_id", pointId)
        .putExtra("actualTripId", trip).putExtra("pointName", pointName).putExtra("tripType", "Pickup")

    /** Opens the screen as the trip-points screen does and waits for its list. */
    private fun open(pointId: Int, pointName: String): StudentAttendanceActivity {
        controller = Robolectric.buildActivity(StudentAttendanceActivity::class.java, at(pointId, pointName)).setup()
        val screen = controller.get()
        // Waits for the first rows. A stop with no students would time out here, which is why the
        // later test reaches stop 51 through newIntent instead.
        TestSupport.waitUntil { list(screen).adapter!!.itemCount > 0 }
        return screen
    }

    private fun list(screen: android.app.Activity): RecyclerView =
        screen.findViewById(if (screen is SearchStudentActivity) ResourceIds.rvStudent else R.id.rvStudentList)

    private fun row(screen: android.app.Activity, i: Int): View {
        val rv = list(screen)
        // measure(0, 0) passes UNSPECIFIED specs, and layout then gives a 480×2000 area so rows
        // are created and bound. findViewHolderForAdapterPosition returns null for a row that was
        // not laid out, and the !! turns that into a failure.
        rv.measure(0, 0)
        rv.layout(0, 0, 480, 2000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Reads the bound view, so it reflects what the adapter last drew rather than what the stub
     * holds.
     */
    private fun checked(screen: StudentAttendanceActivity, i: Int) = row(screen, i).findViewById<CheckBox>(R.id.cbStudent).isChecked

    private fun text(screen: android.app.Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Counts every matching broadcast sent during the test, so repeated marks read as 1, then 2. A
     * scan that is rejected before any request adds nothing.
     */
    private fun broadcasts(studentId: String) = shadowOf(app).broadcastIntents
        .count { it.action == "com.welratec.btrackdriver.ACTION_STUDENT_PICKUP_DROP" && it.getStringExtra("studentId") == studentId }

    /**
     * Calls handleResult directly with a QR result of that text and no raw bytes or points, so no
     * camera is needed.
     */
    private fun scan(screen: StudentAttendanceActivity, text: String) =
        screen.handleResult(com.google.zxing.Result(text, null, null, BarcodeFormat.QR_CODE))

    @Test
    fun attendanceAtStopMarksUnmarksAndReachesTracking() {
        // Created so the service is alive to receive the pickup broadcast.
        val service = Robolectric.buildService(LocationService::class.java).create()
        ServiceLocatorImpl.getInstance().getPrefsStore().putBoolean("isTracking", true)
        // Sets the fix before the screen opens, so it already exists when the record is built.
        LocationService.currentLocation = Location("gps").apply { latitude = 12.968; longitude = 77.63; accuracy = 20f; time = 1 }
        val screen = open(52, "Market Square")
        assertEquals("Reached Market Square", text(screen, R.id.tvTitleStopName))
        assertEquals("Market Square Bus Bay", text(screen, R.id.tvTitleAddress))
        assertEquals("Total students : 2", text(screen, R.id.tvTitleTotalStudentLabel))
        assertEquals("Kabir Shah", row(screen, 0).findViewById<TextView>(R.id.tvStudentName).text.toString().trim())

        row(screen, 0).findViewById<View>(R.id.cbStudent).performClick()
        // All three must hold together: the stub recorded the mark, exactly one broadcast for 104
        // went out, and the row redrew as checked.
        TestSupport.waitUntil { server.attendance(trip, 104, true) == true && broadcasts("104") == 1 && checked(screen, 0) }
        // The broadcast reaches LocationService, which sends a record carrying the trip and student.
        TestSupport.waitUntil { server.positions().any { it.record().endsWith(",$trip,104") } }
        row(screen, 0).findViewById<View>(R.id.cbStudent).performClick()
        // After the unmark the stub reports false, not the null seen for a student who was never
        // sent, and the broadcast count rises to 2.
        TestSupport.waitUntil { server.attendance(trip, 104, true) == false && broadcasts("104") == 2 && !checked(screen, 0) }
        service.destroy()
    }

    @Test
    fun qrScanMarksTheTaggedStudentAndRejectsRepeatsAndStrangers() {
        val screen = open(52, "Market Square")
        screen.findViewById<View>(R.id.ivQrCode).performClick()
        val asked = shadowOf(screen).lastRequestedPermission
        // Answering DENIED brings up a dialog whose message starts with the camera-denied text.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        TestSupport.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.startsWith(screen.getString(R.string.denied_permission_for_camera)))

        // Once permission is granted, the same tap expands the scanner sheet.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        screen.findViewById<View>(R.id.ivQrCode).performClick()
        val sheet = BottomSheetBehavior.from(screen.findViewById<View>(R.id.bottomScanner))
        TestSupport.waitUntil { sheet.state == BottomSheetBehavior.STATE_EXPANDED }
        // The camera is released while the screen is paused and taken again on resume.
        val scanner = screen.findViewById<View>(R.id.viewQrScanner)
        // The scanner's camera wrapper is a private field, so it is read by reflection. It is
        // non-null once the camera is open.
        val wrapper = BarcodeScannerView::class.java.getDeclaredField("mCameraWrapper").apply { isAccessible = true }
        TestSupport.waitUntil { wrapper.get(scanner) != null }
        val camera = (wrapper.get(scanner) as CameraWrapper).mCamera
        controller.pause()
        assertTrue(shadowOf(camera).isReleased)
        controller.resume()
        TestSupport.waitUntil { wrapper.get(scanner) != null }
        // This code matches student 105, the second row.
        scan(screen, "x~School~GVS105")
        TestSupport.waitUntil { server.attendance(trip, 105, true) == true && broadcasts("105") == 1 && checked(screen, 1) }
        // With the scanner open, a mark asks whether to scan the next code.
        assertEquals(screen.getString(R.string.scan_completed), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        // A repeat of the same code only shows a toast and sends no request, so the broadcast
        // count for 105 stays at 1.
        scan(screen, "x~School~GVS105")
        assertEquals("QR code already scanned", ShadowToast.getTextOfLatestToast())
        // A code that matches no row leaves 104 unmarked, which the next line checks.
        scan(screen, "x~Other~GVS104")
        assertEquals("Match not found", ShadowToast.getTextOfLatestToast())
        assertNull(server.attendance(trip, 104, true))
        assertEquals(1, broadcasts("105"))
    }

    @Test
    fun allStudentsAtTripEndSkipsScannedRows() {
        val screen = open(53, "end")
        // At stop 53 the all-students panel is shown.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.panelAllStudents).visibility)
        // Student 104 is marked by a scan before the bulk mark.
        scan(screen, "x~School~GVS104")
        TestSupport.waitUntil { server.attendance(trip, 104, false) == true && broadcasts("104") == 1 }
        val all = screen.findViewById<CheckBox>(R.id.cbAllStudents)
        // The first tap on the panel marks the remaining students: 105 is recorded and the
        // select-all box shows as checked.
        screen.findViewById<View>(R.id.panelAllStudents).performClick()
        TestSupport.waitUntil { server.attendance(trip, 105, false) == true && all.isChecked }
        // A second tap unmarks them again.
        screen.findViewById<View>(R.id.panelAllStudents).performClick()
        TestSupport.waitUntil { server.attendance(trip, 105, false) == false && !all.isChecked }
        // The scanned student was left out of the bulk request and keeps its mark.
        assertEquals(true, server.attendance(trip, 104, false))
        assertTrue(checked(screen, 0))
        assertFalse(checked(screen, 1))
    }

    @Test
    fun markOnEndedTripShowsTheServerMessage() {
        val screen = open(52, "Market Square")
        row(screen, 0).findViewById<View>(R.id.cbStudent).performClick()
        TestSupport.waitUntil { server.attendance(trip, 104, true) == true && broadcasts("104") == 1 }
        // After this second position report, the stub answers new marks with the trip-ended
        // message.
        TestSupport.reportPosition(12.9756, 77.6050)
        row(screen, 1).findViewById<View>(R.id.cbStudent).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "The trip has already ended" }
        // The rejected mark leaves nothing recorded and sends no broadcast.
        assertNull(server.attendance(trip, 105, true))
        assertEquals(0, broadcasts("105"))
    }

    @Test
    fun searchPicksAStudentThatAttendanceAdds() {
        val screen = open(52, "Market Square")
        screen.findViewById<View>(R.id.fabAddStudent).performClick()
        // Taken from the queue so that the same intent can be answered through receiveResult.
        val asked = shadowOf(screen).nextStartedActivity
        val search = Robolectric.buildActivity(SearchStudentActivity::class.java, asked).setup().get()
        val query = search.findViewById<SearchView>(ResourceIds.searchView)
        val noData = search.findViewById<View>(ResourceIds.tvNoData)
        // A two-letter query that is not submitted gives no rows, even after the sleep gives any
        // delayed search time to run.
        query.setQuery("Ro", false)
        Thread.sleep(700)
        TestSupport.waitUntil { true }
        assertEquals(0, list(search).adapter!!.itemCount)
        query.setQuery("zzz", true) // submitted: later typing still searches
        // A submitted query with no match shows the no-data view.
        TestSupport.waitUntil { noData.visibility == View.VISIBLE }
        query.setQuery("Asha", false)
        // Typing after a submit still searches, and this query gives one row.
        TestSupport.waitUntil { list(search).adapter!!.itemCount == 1 }
        // Tapping a result makes the search screen finish with a result intent.
        row(search, 0).performClick()
        val result = shadowOf(search)
        assertTrue(search.isFinishing)
        // The search result is handed back to the attendance screen by hand, because Robolectric
        // does not pass results between separately built activities.
        shadowOf(screen).receiveResult(asked, result.resultCode, result.resultIntent)
        // The added student is marked at once and appears as a third row.
        TestSupport.waitUntil { server.attendance(trip, 101, true) == true && list(screen).adapter!!.itemCount == 3 }
        assertEquals("Total students : 3", text(screen, R.id.tvTitleTotalStudentLabel))
        // The searched-in row can be removed again.
        row(screen, 2).findViewById<View>(R.id.ivClose).performClick()
        // Removing the row unmarks student 101 and drops it from the list.
        TestSupport.waitUntil { server.attendance(trip, 101, true) == false && list(screen).adapter!!.itemCount == 2 }
    }

    @Test
    fun anotherStopReplacesTheRowsOfTheLast() {
        val screen = open(52, "Market Square")
        screen.findViewById<View>(R.id.fabAddStudent).performClick()
        // Skips the search screen and answers with studentId 101 directly.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivity, Activity.RESULT_OK, Intent().putExtra("studentId", 101))
        TestSupport.waitUntil { list(screen).adapter!!.itemCount == 3 }
        // The start has no students: the rows of the stop before go.
        controller.pause().newIntent(at(51, "start")).resume()
        TestSupport.waitUntil { screen.findViewById<View>(R.id.tvNoData).visibility == View.VISIBLE }
        assertEquals(0, list(screen).adapter!!.itemCount)
        // At the end, a mark keeps the end's rows; the added row of the stop before stays away.
        controller.pause().newIntent(at(53, "end")).resume()
        TestSupport.waitUntil { list(screen).adapter!!.itemCount == 2 }
        row(screen, 0).findViewById<View>(R.id.cbStudent).performClick()
        TestSupport.waitUntil { broadcasts("104") == 1 }
        assertEquals(2, list(screen).adapter!!.itemCount)
        assertEquals("Total students : 2", text(screen, R.id.tvTitleTotalStudentLabel))
    }
}
