/*
 * Shared steps for the Robolectric tests. resetSingletons clears static instances before each
 * test, startServer runs a TrackServer and routes JVM HTTP through it, and logIn writes the stored
 * activation and login. reportPosition feeds the server's GPS socket, and waitUntil pumps the main
 * looper while other threads work.
 */
package com.welratec.btrackdriver

import android.os.Looper
import app.data.prefs.SharedPrefsStore
import app.service.locator.ServiceLocatorImpl
import app.util.SocketClient
import com.welratec.btrackdriver.data.roomdatabase.AppDatabase
import network.api.ApiClient
import org.robolectric.Shadows.shadowOf
import stubserver.TrackServer
import ui.feedback.UiHelpersKt
import java.net.Socket
import java.nio.file.Paths

/** Shared steps of the tests: fresh singletons, the stand-in server, and waiting for the app. */
object TestSupport {
    /**
     * Robolectric keeps static fields from one test to the next while each test gets a new
     * Application, so the app's singletons that hold the old one are cleared first.
     */
    fun resetSingletons() {
        for ((type, field) in listOf(
            SharedPrefsStore::class.java to "instance", AppDatabase::class.java to "instance",
            UiHelpersKt::class.java to "toast", UiHelpersKt::class.java to "dialogBuilder",
            UiHelpersKt::class.java to "dialog", SocketClient::class.java to "instance"
        )) {
            // set(null, null) writes a static field; a renamed or missing field throws
            // NoSuchFieldException and fails every test's setup.
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        ApiClient.setRetrofit(null)
    }

    /** Starts the stand-in server from its data file and sends the app's HTTP through it. */
    fun startServer(): TrackServer {
        // Port 0 lets the system pick a free port, which port() reads back; the data file path is
        // relative to the test run's working directory.
        val server = TrackServer.start(0, Paths.get("stubs/server/data.json"))
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.port().toString())
        return server
    }

    /** The preferences activation and the OTP login store (driver 21 by default; driver 22 has no trips). */
    fun logIn(driverId: Int = 21, vehicleId: Int = 11, imei: String = "356938035643809") {
        val prefs = ServiceLocatorImpl.getInstance().getPrefsStore()
        prefs.saveActivation("demoschool", "http://demoschool.tracking-server.example/app/", "104857600321", "Green Valley School", "127.0.0.1")
        // The phone number ends in driverId - 11: driver 21 gives 9876543210, the number StartTest
        // saves. The last flag is true only for driver 22.
        prefs.saveLogin(driverId, "", "", "98765432" + (driverId - 11), "860000000000001", vehicleId, imei, 1, driverId == 22)
        for (key in listOf("isLogin", "isLicence", "isDeviceActive")) prefs.putBoolean(key, true)
    }

    /** Vehicle 11's tracker reports a position on the stand-in's GPS socket. */
    fun reportPosition(lat: Double, lng: Double) = Socket("127.0.0.1", TrackServer.GPS_PORT).use {
        it.getOutputStream().write("test,L,356938035643809,$lat,$lng\r\n".toByteArray())
        // Reading up to two bytes blocks until the server answers or closes, so the report has
        // been taken in before this returns.
        it.getInputStream().read(ByteArray(2))
    }

    /** Runs the main looper until the condition holds, while requests finish on other threads. */
    fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Idling before the first check means waitUntil { true } drains the main looper once
            // and returns; past the deadline, check throws IllegalStateException, and the 20 ms
            // sleep gives other threads time between rounds.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }
}
