/*
 * Builds two pairs of parallel lists on the main thread: path with pathTimes, filled by a timer,
 * and stops with stopTimes, filled by the button. Nothing is sent until saveTrip. It encodes the
 * coordinates with Utility.encodePath, joins the times, and passes all five values to
 * NewTripViewModel. The loading dialog stays up until the view model's result arrives, and a
 * success closes the screen. The timer is disposed only in onDestroy, so sampling goes on while
 * the screen is in the background.
 */
package com.welratec.btrackdriver.ui.newtrip

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.util.Result
import app.util.Utility
import com.google.android.gms.maps.model.LatLng
import com.welratec.btrackdriver.R
import com.welratec.btrackdriver.base.BaseActivity
import com.welratec.btrackdriver.service.LocationService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import ui.feedback.ServerExceptionToastKt.showServerErrorToast
import ui.feedback.UiHelpersKt.makeToast

/**
 * Records a new trip while driving: every 5 s the position LocationService tracks is added to the
 * path with its fix time (a fix already taken is not added twice); the stop button adds the
 * current position as a stop. Times are sent as epoch milliseconds joined by commas.
 */
class NewTripActivity : BaseActivity() {
    private lateinit var viewModel: NewTripViewModel
    private val disposables = CompositeDisposable()
    /**
     * The same index in path and pathTimes describes one sample. samplePath always adds to both
     * lists together, and addStop does the same for stops and stopTimes.
     */
    private val path = ArrayList<LatLng>()
    private val pathTimes = ArrayList<Long>()
    private val stops = ArrayList<LatLng>()
    private val stopTimes = ArrayList<Long>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_trip)
        initToolbar()
        enableHomeUp()
        setTitle(R.string.new_trip)
        viewModel = ViewModelProviders.of(this).get(NewTripViewModel::class.java)
        findViewById<View>(R.id.btnAddPoint).setOnClickListener { addStop() }
        findViewById<View>(R.id.btnSaveTrip).setOnClickListener { saveTrip() }
        viewModel.getResult().observe(this, Observer { result ->
            setDialogVisible(false)
            if (result is Result.Success) {
                makeToast(this, getString(R.string.trip_saved), Toast.LENGTH_SHORT)
                finish()
            } else if (result is Result.Failure) showServerErrorToast(result, this, false)
        })
        showCounts()
        // An initial delay of 0 takes the first sample at once. interval ticks on a background
        // scheduler, so each tick is moved to the main thread before it touches the lists and
        // views.
        disposables.add(Observable.interval(0L, 5L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { samplePath() })
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun samplePath() {
        // With no fix yet, the tick is skipped and the counts stay as they are.
        val location = LocationService.currentLocation ?: return
        // If the fix changes only every 12 s, the ticks at 0, 5 and 10 s all see the same time, so
        // one point is stored. A fix with a new time but the same coordinates is still added.
        if (pathTimes.lastOrNull() == location.time) return
        path.add(LatLng(location.latitude, location.longitude))
        pathTimes.add(location.time)
        showCounts()
    }

    private fun addStop() {
        val location = LocationService.currentLocation
        if (location == null) {
            makeToast(this, getString(R.string.waiting_for_location), Toast.LENGTH_SHORT)
            return
        }
        // Runs first so the path also contains the stop's position. If that fix is already the
        // last path point, samplePath adds nothing.
        samplePath()
        stops.add(LatLng(location.latitude, location.longitude))
        stopTimes.add(location.time)
        showCounts()
    }

    private fun showCounts() {
        findViewById<TextView>(R.id.tvTripPoint).text = getString(R.string.new_trip_counts, path.size, stops.size)
    }

    private fun saveTrip() {
        // Trimmed, so a name made only of spaces counts as empty.
        val name = findViewById<EditText>(R.id.etTripName).text.toString().trim()
        if (name.isEmpty()) {
            makeToast(this, getString(R.string.enter_trip_name), Toast.LENGTH_SHORT)
            return
        }
        // Times [1000, 6000] become "1000,6000". An empty list gives "", so a trip with no points
        // can still be sent.
        viewModel.addNewTrip(name, Utility.encodePath(path), Utility.encodePath(stops),
            pathTimes.joinToString(","), stopTimes.joinToString(","))
        // The result observer hides it again on both success and failure.
        setDialogVisible(true)
    }
}
