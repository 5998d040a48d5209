/*
 * Robolectric tests of the splash screen's routing. Offline it shows a no-internet dialog and
 * starts nothing. Online it opens activation, login or OTP according to the flags in PrefsStore.
 * For a logged-in driver, the TrackServer's licence refusal brings up an expired-licence dialog.
 * The helpers wait on the main looper through TestSupport.waitUntil, then read what the screen
 * started or showed.
 */
package com.welratec.btrackdriver

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.data.prefs.PrefsStore
import app.service.locator.ServiceLocatorImpl
import com.welratec.btrackdriver.ui.activation.ActivationActivity
import com.welratec.btrackdriver.ui.login.LoginActivity
import com.welratec.btrackdriver.ui.otp.OtpActivity
import com.welratec.btrackdriver.ui.splash.SplashActivity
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * This is a getter, so each use asks the locator again instead of keeping a store obtained before
 * resetSingletons ran.
 */
internal val prefs: PrefsStore get() = ServiceLocatorImpl.getInstance().getPrefsStore()

/** Waits for the screen to open another one, checks which, and returns its intent. */
internal fun opened(from: Activity, type: Class<*>): Intent {
    // Peeking leaves the intent queued, so the next line takes the same one. nextStartedActivity
    // also removes it, so a second call on the same screen sees only a later start.
    TestSupport.waitUntil { shadowOf(from).peekNextStartedActivity() != null }
    return shadowOf(from).nextStartedActivity.also { assertEquals(type.name, it.component!!.className) }
}

/** The dialog on top, once it shows. */
internal fun shownDialog(): AlertDialog {
    // The safe cast keeps waiting while no dialog, or a dialog of another class, is on top,
    // instead of failing on the cast.
    TestSupport.waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
    return ShadowDialog.getLatestDialog() as AlertDialog
}

internal fun AlertDialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = TestSupport.resetSingletons()

    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    @Test
    fun routesByStoredStateOnceOnline() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val network = shadowOf(connectivity)
        val online = connectivity.activeNetworkInfo
        // The default network info was kept above so it can be put back. With no active network,
        // the splash screen must show the dialog and start nothing.
        network.setActiveNetworkInfo(null)
        val offline = splash()
        val dialog = shownDialog()
        assertEquals(offline.getString(R.string.no_internet_available), dialog.text(android.R.id.message))
        assertNull(shadowOf(offline).nextStartedActivity)

        network.setActiveNetworkInfo(online)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // idleFor also runs main-looper tasks posted with a delay of up to 2 s, so work the retry
        // posts late runs before the check.
        shadowOf(Looper.getMainLooper()).apply { idle(); idleFor(Duration.ofSeconds(2)) }
        opened(offline, ActivationActivity::class.java)

        // Flags add up within the test: activated alone routes to login, and activated plus
        // loginVisited routes to OTP.
        prefs.putBoolean("isUserActivated", true)
        opened(splash(), LoginActivity::class.java)
        prefs.putBoolean("loginVisited", true)
        opened(splash(), OtpActivity::class.java)
    }

    @Test
    fun loggedInDriverMeetsTheRefusedLicenceCheck() {
        val server = TestSupport.startServer()
        try {
            prefs.saveLogin(21, "", "", "9876543210", "android-id", 11, "356938035643809", 1, false)
            prefs.putBoolean("isUserActivated", true)
            prefs.putBoolean("isLogin", true)
            prefs.putBoolean("isLicence", true)
            val screen = splash()
            val dialog = shownDialog()
            assertEquals(screen.getString(R.string.licence_expired), dialog.text(androidx.appcompat.R.id.alertTitle))
            assertEquals(screen.getString(R.string.licence_message), dialog.text(android.R.id.message))
            assertFalse(prefs.getBoolean("isLicence"))
            assertNull(shadowOf(screen).nextStartedActivity)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(screen.isFinishing)
        } finally {
            server.stop()
        }
    }
}
