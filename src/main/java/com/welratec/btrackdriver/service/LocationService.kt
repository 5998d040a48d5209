/*
 * Runs a foreground Android service that collects fused location fixes, works out bearing and
 * speed, and hands each pair of formatted location and status records to ServerUtility while the
 * "isTracking" preference is set. Fixes reach handleLocation from three places: the fused provider
 * callback, a 30-second Rx timer that re-handles the last fix, and a pickup/drop broadcast that
 * carries an attendance id and a student id. A 5-second timer compares stored trip times with the
 * clock to switch "isTracking" on and off. When the Google API client connects, onConnected calls
 * createLocationRequest, which calls requestLocationUpdates. On destroy, low memory or task
 * removal, the service starts itself again while "isLogin" is set and otherwise tears itself down.
 */
package com.welratec.btrackdriver.service

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import app.service.locator.ServiceLocatorImpl
import app.util.GpsDataFormatter
import app.util.ServerUtility
import app.util.TripConstants
import app.util.Utility
import com.welratec.btrackdriver.R
import com.welratec.btrackdriver.receiver.UserDataAlarmBroadCastReceiver
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements the GoogleApiClient callbacks so that connection events drive the location requests.
 * onBind returns null, so the service can only be started, never bound.
 */
class LocationService : Service(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    // Location
    private var previousLocation: Location? = null

    /**
     * Counts fixes with accuracy of 60 m or worse. An accurate fix does not reset it, so the count
     * runs across batches: the first three such fixes re-register updates, and the fourth is
     * accepted and sets the count back to 0.
     */
    private var inaccurateCount = 0
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var locationCallback: LocationCallback? = null
    /**
     * The timestamp placed in each record. It is the fix's own time, or the wall-clock time when
     * the same fix is handled again.
     */
    private var lastLocationTime: Long = 0
    /**
     * The epoch-millisecond end of the current trip. checkTripTrackingStatus turns tracking off
     * once the clock is 2 hours past it.
     */
    private var tripEndTime: Long = 0
    /**
     * Holds both Rx timer subscriptions. onStartCommand treats a size of zero as the sign that the
     * timers were cleared and must be started again.
     */
    private var disposables: CompositeDisposable? = null
    private var currentLatLng: LatLng? = null
    private var previousLatLng: LatLng? = null
    /**
     * Registered without export in registerActionReceiver. It does nothing until some fix has been
     * stored in currentLocation. Missing extras fall back to "0".
     */
    private val actionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            intent.action?.let {
                when {
                    it.matches(Regex("com.welratec.btrackdriver.ACTION_STUDENT_PICKUP_DROP")) -> {
                        currentLocation?.let { location ->
                            val attendanceId = intent.getStringExtra("actualTripId") ?: "0"
                            val studentId = intent.getStringExtra("studentId") ?: "0"

                            // isAlarm makes handleLocation send one extra "ON" record carrying
                            // these ids before its movement checks run. Those later checks send
                            // "0" for both ids.
                            handleLocation(location, attendanceId, studentId, isAlarm = true)
                        }
                    }
                }
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Must exist before the timers start, because each timer's onSubscribe adds its
        // subscription here.
        disposables = CompositeDisposable()
        scheduleAlarm()
        startLoginCheckTimer()
        startLocationRxTimer()
        registerActionReceiver()

        lastLocationTime = System.currentTimeMillis()
        // Restored from preferences so that a recreated service still knows when the current trip
        // ends.
        tripEndTime = ServiceLocatorImpl.getInstance().getPrefsStore().getLong("currentTripEndTime")
        // Connecting is asynchronous. Location updates are requested only later, from onConnected.
        connectApiClient()


        // Handles each batch of fixes. When several fixes qualify, the last one wins, because each
        // one overwrites fix.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult?) {
                super.onLocationResult(result)
                var fix: Location? = null
                if (result != null) {
                    for (location in result.locations) {
                        // Example: a batch with accuracies [45 m, 80 m] sets fix to the 45 m fix.
                        // The 80 m fix raises inaccurateCount to 1 and re-registers updates, and
                        // the 45 m fix is still handled.
                        if (location.accuracy < 60) {
                            fix = location
                        } else { //Discard first 3 location update because locations are not accurate
                            inaccurateCount += 1
                            if (inaccurateCount <= 3) {
                                // Removing and requesting again re-registers the same callback
                                // with the current locationRequest.
                                removeLocationUpdates()
                                requestLocationUpdates()
                            } else {
                                inaccurateCount = 0
                                fix = location
                            }
                        }
                    }
                }
                (fix ?: currentLocation)?.let {
                    handleLocation(it, "0", "0", isAlarm = false)
                }
            }
        }
    }

    /**
     * Receiver, timers and location updates are always released. The restart check then runs only
     * while tracking; if the user is logged out, that path cancels the alarm and stops the
     * service.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(actionReceiver)
        disposeSubscriptions()
        disconnectClients()
        if (ServiceLocatorImpl.getInstance().getPrefsStore().getBoolean("isTracking")) {
            restartOrStopService()
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        disposeSubscriptions()
        // Restarting the service delivers onStartCommand, which finds disposables empty after
        // clear() and starts both timers again.
        restartOrStopService()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand")
        startForegroundNotification()
        // Timers cleared on low memory or task removal start again when the service is restarted.
        if (disposables?.size() == 0) {
            startLoginCheckTimer()
            startLocationRxTimer()
        }

        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        val now = System.currentTimeMillis()
        if (now == calendar.timeInMillis) {//Check stop trip status at start of the day
            ServiceLocatorImpl.getInstance().getPrefsStore()
                .putBoolean("isTracking", false)
        }

        // requestLocationUpdates uses this client and does nothing while it is null, so updates
        // can only start once a start command has arrived.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Without either location permission, the service skips seeding the last fix and skips
            // the API client step, but it stays sticky.
            return START_STICKY
        } else {
            fusedLocationClient?.apply {
                // Seeds the previous and current fields with the same last known fix, so the first
                // handleLocation call already has a point to measure heading and distance from.
                lastLocation?.addOnSuccessListener {
                    if (it != null) {
                        previousLocation = it
                        currentLocation = it
                        previousLatLng = LatLng(it.latitude, it.longitude)
                        currentLatLng = LatLng(it.latitude, it.longitude)
                        lastLocationTime = it.time
                    }
                }
            }
        }

        // A client that is already connected gets a fresh request right away. Otherwise a new
        // client is built, and onConnected creates the request.
        apiClient?.apply {
            if (isConnected) {
                createLocationRequest()
            } else {
                connectApiClient()
            }
        }
        return START_STICKY
    }

    /**
     * Builds two records with the current companion bearing. The location record uses getCodeL, a
     * 1 as the ninth argument and the network type name. The status record uses getCodeH, a 0 as
     * the ninth argument and "#status".
     */
    private fun sendLocationData(
        location: Location?,
        speed: Double,
        lastLocationTime: Long,
        ioStatus: String,
        attendanceId: String,
        studentId: String
    ) {
        val locationData = GpsDataFormatter.Companion.formatRecord(
            this@LocationService,
            TripConstants.getCodeL(),
            location,
            speed,
            ioStatus,
            0,
            0,
            bearing,
            1,
            Utility.getNetworkTypeName(this),
            lastLocationTime,
            1,
            attendanceId,
            studentId
        )
        // The companion status record is sent with "#status" in place of the network type name.
        val locationStatusData = GpsDataFormatter.Companion.formatRecord(
            this@LocationService,
            TripConstants.getCodeH(),
            location,
            speed,
            ioStatus,
            0,
            0,
            bearing,
            0,
            "#status",
            lastLocationTime,
            1,
            attendanceId,
            studentId
        )
        // Both records are formatted before this check, so while tracking is off the formatting
        // still runs but nothing is sent.
        if (ServiceLocatorImpl.getInstance().getPrefsStore().getBoolean("isTracking")) {
            ServerUtility.getInstance().sendLocationData(
                locationData, locationStatusData
            )
        }
    }

    /**
     * Each call shifts the current Location and LatLng into the previous fields before storing the
     * new fix. Bearing, speed estimates and the moved-or-not test all compare these two pairs.
     */
    private fun handleLocation(
        location: Location,
        attendanceId: String,
        studentId: String,
        isAlarm: Boolean
    ) {

        previousLocation = currentLocation
        currentLocation = location
        previousLatLng = currentLatLng
        currentLatLng = LatLng(location.latitude, location.longitude)

        var attendanceIdLocal = attendanceId
        var studentIdLocal = studentId

        // Example: the 30-second timer re-handles the fix it already holds. Previous and current
        // then have the same time, so the current clock time is used in place of the fix time.
        if (previousLocation != null && currentLocation != null) {
            lastLocationTime =
                if (previousLocation!!.time != currentLocation!!.time) location.time else System.currentTimeMillis()
        }
        if (isAlarm) {

            // This runs before bearing is recomputed below, so the alarm record carries the
            // bearing from the previous call. The ids are then cleared, so the later sends in this
            // call carry "0".
            sendLocationData(location, getSpeedOrEstimated(location), lastLocationTime, "ON", attendanceIdLocal, studentIdLocal)
            attendanceIdLocal = "0"
            studentIdLocal = "0"
        }

        if (currentLatLng != null && previousLatLng != null) {
            // computeHeading returns degrees in the range -180 to 180, and toInt truncates toward
            // zero. Example: -90.7 becomes -90, and the next check turns it into 270.
            bearing = if (previousLatLng == currentLatLng) {
                0
            } else {
                SphericalUtil.computeHeading(
                    previousLatLng!!, currentLatLng!!
                ).toInt()
            }
            if (bearing < 0) {
                bearing += 360
            }
            // Nothing further is sent unless the device is flagged active. sendLocationData also
            // checks "isTracking".
            if (ServiceLocatorImpl.getInstance().getPrefsStore()
                    .getBoolean("isDeviceActive")
            ) {
                //Stop calling api when device is moving or stopped
                if (previousLatLng != currentLatLng) {
                    // Position changed: an accuracy under 60 m sends "ON" and notifies the
                    // location receiver broadcast, and anything worse sends "OFF".
                    if (location.accuracy < 60) {
                        sendLocationData(
                            location, getSpeedOrEstimated(location),
                            lastLocationTime,
                            "ON",
                            attendanceIdLocal,
                            studentIdLocal
                        )
                        sendBroadcast(Intent("com.welratec.btrackdriverlocation_receiver"))
                    } else {
                        sendLocationData(
                            location, getSpeedOrEstimated(location),
                            lastLocationTime,
                            "OFF",
                            attendanceIdLocal,
                            studentIdLocal
                        )
                    }
                } else {
                    // Position unchanged: a record goes out only when the speed is exactly 0.0. An
                    // accuracy of 10 m or better sends "ON" with the broadcast, and a worse one
                    // sends "OFF". A nonzero speed at the same position sends nothing.
                    if (getSpeedOrEstimated(location) == 0.0) { //Check stationary condition and accuracy to stop api calls
                        if (location.accuracy <= 10) {
                            sendLocationData(
                                location,getSpeedOrEstimated(
                                    location
                                ),
                                lastLocationTime,
                                "ON",
                                attendanceIdLocal,
                                studentIdLocal
                            )
                            sendBroadcast(Intent("com.welratec.btrackdriverlocation_receiver"))
                        } else {
                            sendLocationData(
                                location, getSpeedOrEstimated(location),
                                lastLocationTime,
                                "OFF",
                                attendanceIdLocal,
                                studentIdLocal
                            )
                        }
                    }
                }
            }


        }
    }

    /**
     * Converts metres per second to km/h, rounded half-up to two decimals. Example: 5 m/s gives
     * 18000 m/h, which is 18.0 km/h. 0.001 m/s gives 0.0036 km/h, which rounds to 0.0, so very
     * small speeds count as stopped.
     */
    private fun getSpeedKmh(location: Location): Double {

        val metersPerHour = ((location.speed * 3600).toDouble())
        val kmh = BigDecimal(metersPerHour * 0.001).setScale(2, RoundingMode.HALF_UP)
        return kmh.toDouble()
    }

    /**
     * Falls back to the distance-over-time estimate only when the reported speed rounds to zero
     * and the fix is accurate to 10 m or better.
     */
    private fun getSpeedOrEstimated(location: Location): Double {
        val speed = getSpeedKmh(location)
        return if (speed == 0.0 && location.accuracy <= 10) {
             estimateSpeed()
        } else speed
    }

    /**
     * Called from onCreate, onStartCommand and both connection-failure callbacks. Each call builds
     * a new client and replaces the companion apiClient.
     */
    @Synchronized
    private fun connectApiClient() {
        apiClient = GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build();
        apiClient?.connect();
    }

    /**
     * Relies on the LatLng fields being set together with the Location fields, as they are in
     * onStartCommand and handleLocation. Example: 50 m over 10 s is 5 m/s, which gives 18 km/h.
     * Equal fix times give 0.
     */
    private fun estimateSpeed(): Double {
        var resultSpeed = 0.0
        if (previousLocation != null && currentLocation != null) {
            val distInMeters = SphericalUtil.computeDistanceBetween(previousLatLng!!, currentLatLng!!)
            val timeDifInSec = (currentLocation!!.time - previousLocation!!.time).toDouble() / 1000
            resultSpeed = if (timeDifInSec != 0.0) distInMeters / timeDifInSec * 3600 * 0.001 else 0.0
        }
        return resultSpeed
    }

    /**
     * Runs on the Default dispatcher every 5 seconds while logged in. The start threshold defaults
     * to 1,800,000 ms, which is 30 minutes. Trips are read in the order the DAO returns them, and
     * nothing happens unless the device is active and licensed.
     */
    private fun checkTripTrackingStatus() {
        CoroutineScope(Dispatchers.Default).launch {

            val timeError = ServiceLocatorImpl.getInstance().getPrefsStore()
                .getInt("startTripThreshold", 1800000)
            val tripList =
                ServiceLocatorImpl.getInstance().getDatabase().tripDetailDao().getAll()

            if (ServiceLocatorImpl.getInstance().getPrefsStore()
                    .getBoolean("isDeviceActive") && ServiceLocatorImpl.getInstance().getPrefsStore()
                    .getBoolean("isLicence")
            ) {
                if (!ServiceLocatorImpl.getInstance().getPrefsStore()
                        .getBoolean("isTracking")
                ) {
                    // Example: trip A runs 08:00–09:00 and trip B runs 10:30–11:30. At 07:45, A
                    // starts within 30 minutes. B starts 90 minutes after A ends, so tripEndTime
                    // becomes 11:30 and tracking stops at 13:30. Only one following trip is ever
                    // chained this way.
                    for (i in tripList.indices) {
                        if (abs(tripList[i].tripStartTime - System.currentTimeMillis()) <= timeError) {
                            if (i == tripList.size - 1) {
                                ServiceLocatorImpl.getInstance().getPrefsStore().putLong(
                                    "currentTripEndTime",
                                    tripList[i].tripEndTime
                                )
                                // tripEndTime is read back from "currentTripEndTime" in onCreate,
                                // so a recreated service keeps tracking until 2 h after this end.
                                tripEndTime = tripList[i].tripEndTime
                            } else {
                                ServiceLocatorImpl.getInstance().getPrefsStore().putLong(
                                    "currentTripEndTime",
                                    tripList[i].tripEndTime
                                )
                                tripEndTime = tripList[i].tripEndTime
                                // 7200000 ms is 2 hours. The same limit is used below for
                                // stopping.
                                if (abs(tripList[i + 1].tripStartTime - tripEndTime) <= 7200000) {
                                    ServiceLocatorImpl.getInstance().getPrefsStore().putLong(
                                        "currentTripEndTime",
                                        tripList[i + 1].tripEndTime
                                    )
                                    tripEndTime = tripList[i + 1].tripEndTime
                                }
                            }
                            ServiceLocatorImpl.getInstance().getPrefsStore()
                                .putBoolean("isTracking", true)
                            break
                        }
                    }
                } else if (System.currentTimeMillis() - tripEndTime >= 7200000) {
                    //Stop Tracking If current trip ended 2 hours ago
                    ServiceLocatorImpl.getInstance().getPrefsStore()
                        .putBoolean("isTracking", false)
                }
            }
        }


    }

    /**
     * Replaces the companion request, then registers for updates. Movement under 5 m yields no
     * update, so while the device stands still it is the 30-second timer that re-handles the last
     * fix.
     */
    private fun createLocationRequest() {
        locationRequest = LocationRequest.create()
        locationRequest?.setInterval(5000) //5 seconds
        locationRequest?.setFastestInterval(3000) // 3 seconds
        locationRequest?.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        locationRequest?.setSmallestDisplacement(5f)
        requestLocationUpdates()
    }

    /**
     * Removes location updates and disconnects the API client. The receiver and timers are left to
     * the callers.
     */
    private fun disconnectClients() {
        fusedLocationClient?.removeLocationUpdates(locationCallback)
        apiClient?.disconnect()
    }


    private fun registerActionReceiver() {
        val filter = IntentFilter()
        filter.addAction("com.welratec.btrackdriver.ACTION_STUDENT_PICKUP_DROP")
        // RECEIVER_NOT_EXPORTED lets only broadcasts from this app reach the receiver. onCreate
        // registers it once, and onDestroy unregisters it.
        ContextCompat.registerReceiver(this, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun removeLocationUpdates() {
        fusedLocationClient?.removeLocationUpdates(locationCallback)
    }

    /**
     * Needs only one of the two location permissions. Callbacks are delivered on the looper of the
     * calling thread.
     */
    private fun requestLocationUpdates() {
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            fusedLocationClient?.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
        }
    }

    /**
     * Called on every start command, which meets the startForeground requirement after
     * startForegroundService. The channel is created only once and has IMPORTANCE_NONE. Both
     * branches build the same notification under id 100.
     */
    private fun startForegroundNotification() {
        val channelId = "com.welratec.btrackdriver" + "_notification_id"
        val channelName = "com.welratec.btrackdriver" + "_notification_name"
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationBuilder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel(channelId) == null) {
                notificationManager.createNotificationChannel(
                    NotificationChannel(
                        channelId, channelName, NotificationManager.IMPORTANCE_NONE
                    )
                )
            }
            notificationBuilder = NotificationCompat.Builder(this, channelId)
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            notificationBuilder.setContentTitle(getString(R.string.app_name))
            notificationBuilder.setContentText(getString(R.string.notification_message))
        } else {
            notificationBuilder = NotificationCompat.Builder(this, channelId)
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            notificationBuilder.setContentTitle(getString(R.string.app_name))
            notificationBuilder.setContentText(getString(R.string.notification_message))
        }
        val note = notificationBuilder.build()
        startForeground(100, note)
    }

    /**
     * Sets an inexact repeating wake-up alarm that first fires now and then about every 30
     * minutes. cancelAlarm matches it through the same receiver component and request code 0.
     */
    private fun scheduleAlarm() {
        val alarmIntent = Intent(this, UserDataAlarmBroadCastReceiver::class.java)
        val pending = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val manager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        manager.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis(),
            1800000L,
            pending
        )
    }

    /**
     * Every 30 seconds on the main thread, re-handles the stored fix, which produces records even
     * without a new fix. It then launches the history upload on the Default dispatcher.
     */
    private fun startLocationRxTimer() {
        Observable.interval(30 * 1000L, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Long> {
                override fun onComplete() {}
                override fun onNext(t: Long) {
                    currentLocation?.let {
                        handleLocation(it, "0", "0", isAlarm = false)
                    }
                    CoroutineScope(Dispatchers.Default).launch {
                        ServerUtility.getInstance().sendHistoryData()
                    }
                }

                // Adding the subscription here lets disposeSubscriptions stop this timer.
                override fun onSubscribe(d: Disposable) {
                    disposables?.add(d)
                }

                override fun onError(e: Throwable) {}
            })
    }


    /**
     * While logged in, the service starts itself again, which leads to onStartCommand and brings
     * back the foreground notification and timers. Otherwise it removes updates, clears timers,
     * cancels the alarm and stops.
     */
    private fun restartOrStopService() {
        if (ServiceLocatorImpl.getInstance().getPrefsStore().getBoolean("isLogin")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(Intent(this, LocationService::class.java))
            } else {
                startService(Intent(this, LocationService::class.java))
            }
        } else {
            disconnectClients()
            disposeSubscriptions()
            cancelAlarm()
            stopSelf()
        }
    }

    /**
     * Every 5 seconds, re-evaluates the trip tracking state, but only while "isLogin" is set.
     */
    private fun startLoginCheckTimer() {
        Observable.interval(5 * 1000L, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Long> {
                override fun onComplete() {}
                override fun onNext(t: Long) {
                    if (ServiceLocatorImpl.getInstance().getPrefsStore().getBoolean("isLogin")
                    ) {
                        checkTripTrackingStatus()
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    disposables?.add(d)
                }

                override fun onError(e: Throwable) {}
            })
    }

    /**
     * Builds a PendingIntent equal to the one in scheduleAlarm (same receiver and request code 0),
     * so cancel removes that alarm.
     */
    private fun cancelAlarm() {
        val intent = Intent(this, UserDataAlarmBroadCastReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        val alarmManager =
            getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }

    private fun disposeSubscriptions() {
        // clear() disposes the timers but leaves the container usable, so restarted timers can add
        // their subscriptions again. After dispose() they would be disposed immediately on add.
        disposables?.clear()
    }


    override fun onConnected(bundle: Bundle?) {
        // A connected client is the trigger for building the request and registering the callback.
        createLocationRequest();
    }

    override fun onConnectionSuspended(i: Int) {
        // Reconnects with a newly built client only while logged in.
        if (ServiceLocatorImpl.getInstance().getPrefsStore().getBoolean("isLogin")
        ) {
            connectApiClient()
        }
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        if (ServiceLocatorImpl.getInstance().getPrefsStore().getBoolean("isLogin")
        ) {
            connectApiClient()
        }
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)


        // Timers are cleared first, so a restart through onStartCommand finds disposables empty
        // and starts them again.
        disposeSubscriptions()
        restartOrStopService()


    }

    companion object {
        /**
         * Companion fields outlive any single service instance in the process. currentLocation can
         * be written from anywhere, while apiClient, locationRequest and bearing are set only
         * inside this class.
         */
        var apiClient: GoogleApiClient? = null
            private set
        var locationRequest: LocationRequest? = null
            private set
        private val TAG = LocationService::class.java.simpleName
        var currentLocation: Location? = null
        var bearing = 0
            private set
    }
}
