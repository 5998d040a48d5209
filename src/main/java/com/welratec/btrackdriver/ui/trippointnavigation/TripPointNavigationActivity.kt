/*
 * Loads a trip's stops through TripPointNavigationViewModel and chains its replies. The tripDetail
 * reply fills the stop list and, for a running trip, asks for statuses; the pointStatuses reply
 * passes the status map to the stop adapter. A 10-second timer, alive between onResume and
 * onPause, posts the position. Its runningTrip reply either refreshes the statuses or clears
 * actualTripId and asks for the latest trip data. That tripOverview reply takes the new actual
 * trip id and reloads the stops. Tapping a stop loads its students into the lower list, and
 * openAttendance passes the selected stop on.
 */
package com.welratec.btrackdriver.ui.trippointnavigation

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.student.adapter.StudentDetailAdapter
import app.student.adapter.TripPointAdapter
import app.util.Result
import com.welratec.btrackdriver.R
import com.welratec.btrackdriver.base.BaseActivity
import com.welratec.btrackdriver.model.PointStatusItem
import com.welratec.btrackdriver.model.TripDetailItem
import com.welratec.btrackdriver.model.TripOverviewItem
import com.welratec.btrackdriver.service.LocationService
import com.welratec.btrackdriver.ui.studentattendance.StudentAttendanceActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.Hashtable
import java.util.concurrent.TimeUnit
import ui.feedback.ServerExceptionToastKt.showServerErrorToast
import ui.feedback.UiHelpersKt.makeToast

/**
 * The stops of the dashboard's trip with their statuses, and the students of a tapped stop. While a
 * trip runs (actualTripId != 0) the position is reported every 10 s, as the dashboard does, and
 * each report reloads the statuses; when the server says the trip stopped, the stops are reloaded.
 */
class TripPointNavigationActivity : BaseActivity(), TripPointAdapter.OnPointClickListener {
    private lateinit var viewModel: TripPointNavigationViewModel
    private lateinit var pointAdapter: TripPointAdapter
    private lateinit var studentAdapter: StudentDetailAdapter
    private val disposables = CompositeDisposable()
    private var tripId = 0
    /**
     * 0 means no trip is running. reportLocation, the status request and the attendance button all
     * need it to be non-zero.
     */
    private var actualTripId = 0
    private var tripNavigation = false
    private var tripType = ""
    private var tripData: TripOverviewItem.TripDetail? = null
    /**
     * Replaced as a whole by each tripDetail reply. Because selected indexes into it, a reply with
     * fewer stops can leave selected past the end; the bounds checks below catch that.
     */
    private var points = ArrayList<TripDetailItem.PointDetail>()
    /**
     * Keyed by each status's pointId and replaced as a whole by every pointStatuses reply.
     */
    private var statuses = Hashtable<Int, PointStatusItem>()
    /**
     * Stays -1 until a stop is tapped, so getOrNull returns null and openAttendance does nothing.
     */
    private var selected = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_point_navigation)
        initToolbar()
        enableHomeUp()
        tripId = intent.getIntExtra("tripId", 0)
        // The dashboard's start-button state: attendance opens only while it is enabled.
        tripNavigation = intent.getBooleanExtra("tripNavigation", false)
        actualTripId = intent.getIntExtra("actualTripId", 0)
        tripType = intent.getStringExtra("tripType") ?: ""
        // A missing extra gives null, which leaves the title empty.
        tripData = intent.getSerializableExtra("tripData") as TripOverviewItem.TripDetail?
        title = tripData?.tripName ?: ""

        viewModel = ViewModelProviders.of(this).get(TripPointNavigationViewModel::class.java)
        pointAdapter = TripPointAdapter(this, this)
        studentAdapter = StudentDetailAdapter(this)
        findViewById<RecyclerView>(R.id.rvTripPoint).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvTripPoint).adapter = pointAdapter
        findViewById<RecyclerView>(R.id.rvStudent).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvStudent).adapter = studentAdapter
        findViewById<View>(R.id.btnAttendance).setOnClickListener { openAttendance() }

        viewModel.tripDetail.observe(this, Observer { result ->
            setDialogVisible(false)
            if (result is Result.Success) {
                // A null pointDetail is treated as a trip with no stops.
                points = result.data.pointDetail ?: ArrayList()
                if (points.isEmpty()) makeToast(this, getString(R.string.no_pickup_drop_point_found), Toast.LENGTH_SHORT)
                pointAdapter.setPointList(points)
                // Statuses are requested only after the stops arrive and only for a running trip;
                // for a finished trip no status request is sent.
                if (actualTripId != 0) viewModel.getRunningTripPointStatus(tripId, actualTripId)
            } else if (result is Result.Failure) showServerErrorToast(result, this, false)
        })
        viewModel.pointStatuses.observe(this, Observer { result ->
            if (result is Result.Success) {
                // Statuses for pointIds 7 and 9 give a map from each id to its status. If a
                // pointId appears twice, the last entry wins, as associateBy does.
                statuses = Hashtable(result.data.associateBy { it.pointId })
                pointAdapter.setStatusMap(statuses)
            } else if (result is Result.Failure) showServerErrorToast(result, this, false)
        })
        viewModel.runningTrip.observe(this, Observer { result ->
            if (result is Result.Success) {
                // A stopped trip reloads the overview for the current actual trip id.
                if (!result.data.tripRunning) {
                    actualTripId = 0
                    // The tripOverview reply then supplies the next actual trip id and reloads the
                    // stops.
                    viewModel.getLatestTripData()
                } else viewModel.getRunningTripPointStatus(tripId, actualTripId)
            } else if (result is Result.Failure) showServerErrorToast(result, this, false)
        })
        viewModel.tripOverview.observe(this, Observer { result ->
            if (result is Result.Success) {
                // This can be 0 again, in which case the timer stops reporting and the attendance
                // button stays hidden.
                actualTripId = result.data.actualTripId
                loadPoints()
            } else if (result is Result.Failure) showServerErrorToast(result, this, false)
        })
        viewModel.student.observe(this, Observer { result ->
            setDialogVisible(false)
            // A reply that arrives after the stops were reloaded with fewer entries is dropped
            // instead of indexing past the end. Failures still show their toast.
            if (result is Result.Success && selected in points.indices) {
                val point = points[selected]
                // Passes the stop's status, which defaults to Upcoming, together with the trip
                // type and the stop name.
                studentAdapter.updateData(result.data.studentInfo, statusOf(point), tripType, point.pointName ?: "")
            } else if (result is Result.Failure) showServerErrorToast(result, this, false)
        })
        loadPoints()
    }

    override fun onResume() {
        super.onResume()
        // An initial delay of 0 sends a report as soon as the screen shows. The timer is removed
        // in onPause, so nothing is reported while the screen is hidden.
        disposables.add(Observable.interval(0L, 10L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { reportLocation() })
    }

    override fun onPause() {
        super.onPause()
        // clear rather than dispose: it stops the running timer but keeps the container usable, so
        // the next onResume can add a new one.
        disposables.clear()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun loadPoints() {
        // The tripDetail observer hides the dialog again.
        viewModel.getTripPointInfo(tripId, actualTripId, tripType)
        setDialogVisible(true)
    }

    /** Sends the position with the trip's last stop and planned start, like the dashboard's report. */
    private fun reportLocation() {
        val location = LocationService.currentLocation
        // Nothing is sent without a running trip, a fix or at least one stop. The last check also
        // keeps points[points.size - 1] in range.
        if (actualTripId == 0 || location == null || points.isEmpty()) return
        val end = points[points.size - 1]
        // Positions are sent as "lat,lng" strings, so 12.96 and 77.63 give "12.96,77.63". If
        // tripData is missing, the start time sent is 0.
        viewModel.getCurrentRunningTripPointInfo(actualTripId, "${location.latitude},${location.longitude}",
            "${end.latitude},${end.longitude}", tripData?.tripStartTimeMillies ?: 0L)
    }

    // The raw status, as StudentDetailAdapter compares it; a stop without one is upcoming.
    private fun statusOf(point: TripDetailItem.PointDetail) = statuses[point.studentPointId]?.pointStatus ?: "Upcoming"

    override fun onPointClick(position: Int) {
        // Ignores a position outside the current stop list.
        if (position !in points.indices) return
        selected = position
        findViewById<TextView>(R.id.tvTripPoint).text = points[position].pointName
        // Set on every tap, because the trip may have stopped since the last one.
        findViewById<View>(R.id.btnAttendance).visibility =
            if (actualTripId != 0 && tripNavigation) View.VISIBLE else View.GONE
        // The stop is identified by its studentPointId. The reply arrives in the student observer,
        // which reads selected at that point.
        viewModel.getStudentsDetailOnPoint(points[position].studentPointId, tripId, actualTripId)
        setDialogVisible(true)
    }

    private fun openAttendance() {
        val point = points.getOrNull(selected)
        // Also returns here if the trip ended after the button was shown.
        if (point == null || actualTripId == 0) return
        startActivity(Intent(this, StudentAttendanceActivity::class.java)
            .putExtra("point_id", point.studentPointId)
            .putExtra("actualTripId", actualTripId)
            .putExtra("pointName", point.pointName)
            .putExtra("tripType", tripType)
            .putExtra("isEdit", statusOf(point) == "Visited"))
    }
}
