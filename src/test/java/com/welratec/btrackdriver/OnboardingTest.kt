/*
 * Runs the activation, login and verification screens under Robolectric, one TrackServer per test,
 * and chains each screen to the next by building it from the Intent the previous screen started.
 * activate, loginScreen and otpScreen repeat the user's path up to a given point, and each test
 * then checks one outcome: stored prefs, a toast, a dialog, the next started screen, or what the
 * server recorded (lastOtp, loggedIn). toastAfter clears old toasts before its action, so the text
 * it returns comes from that action.
 */
package com.welratec.btrackdriver

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.welratec.btrackdriver.receiver.DeviceAdmin
import com.welratec.btrackdriver.ui.activation.ActivationActivity
import com.welratec.btrackdriver.ui.dashboard.DashboardActivity
import com.welratec.btrackdriver.ui.login.LoginActivity
import com.welratec.btrackdriver.ui.otp.OtpActivity
import network.api.ApiClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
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
import org.robolectric.shadows.ShadowToast
import stubserver.TrackServer
import java.time.Duration

/** J2 activation, J3 login and J4 verification, each from its screen against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private lateinit var server: TrackServer

    @Before
    fun setUp() {
        TestSupport.resetSingletons()
        // A device always has an ANDROID_ID (the login sends it); Robolectric starts without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        server = TestSupport.startServer()
    }

    @After
    fun tearDown() = server.stop()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    private fun toastAfter(action: () -> Unit): String {
        // Reset first, so a toast count above zero can only come from the action.
        ShadowToast.reset()
        action()
        TestSupport.waitUntil { ShadowToast.shownToastCount() > 0 }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Returns the activation screen after the tap, so callers can read the Intent it started;
     * "demoschool" is a name the server knows.
     */
    private fun activate(name: String = "demoschool") = Robolectric.buildActivity(ActivationActivity::class.java).setup().get().apply {
        type(R.id.etSchoolId, name)
        tap(R.id.btnConnect)
    }

    /** The login screen after activation, with the permissions it asks for (both by default) granted as the user would. */
    private fun loginScreen(vararg granted: String = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java, opened(activate(), LoginActivity::class.java)).setup().get()
        // Granted after setup but before any tap on Login, so the permission request sees these
        // results.
        shadowOf(login.application).grantPermissions(*granted)
        return login
    }

    private fun otpScreen(mobile: String): OtpActivity {
        val login = loginScreen()
        login.type(R.id.etMobileNo, mobile)
        login.tap(R.id.btnLogin)
        val otp = Robolectric.buildActivity(OtpActivity::class.java, opened(login, OtpActivity::class.java)).setup().get()
        // doDriverRegister runs once: the login screen opens no second code screen.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(login).nextStartedActivity)
        return otp
    }

    private fun typeOtp(otp: Activity, code: String) =
        listOf(R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4).forEachIndexed { i, id -> otp.type(id, code.substring(i, i + 1)) }

    @Test
    fun serverNameActivatesAndOpensLogin() {
        // Building the login screen from the started Intent also proves that activation opened
        // LoginActivity.
        val login = Robolectric.buildActivity(LoginActivity::class.java, opened(activate(), LoginActivity::class.java)).setup().get()
        assertEquals("http://demoschool.tracking-server.example/app/", prefs.getString("baseurl", null))
        assertEquals("127.0.0.1", prefs.getString("ipAddress", null))
        assertEquals("104857600321", prefs.getString("fcmSenderid", null))
        assertEquals("Connected to Green Valley School", login.findViewById<TextView>(R.id.tvServer).text.toString())
    }

    @Test
    fun blankOrUnknownServerNameShowsItsToast() {
        val app = RuntimeEnvironment.getApplication()
        // A name of only a space counts as blank, not as an unknown name.
        assertEquals(app.getString(R.string.enter_server_name), toastAfter { activate(" ") })
        assertEquals(app.getString(R.string.invalid_server_name), toastAfter { activate("nosuchschool") })
        assertFalse(prefs.getBoolean("isUserActivated"))
    }

    @Test
    fun noInternetDialogShowsOnTheScreenThatFailed() {
        // With the server down, every Connect fails.
        server.stop()
        fun failOn(screen: Activity): Dialog {
            screen.type(R.id.etSchoolId, "demoschool")
            screen.tap(R.id.btnConnect)
            TestSupport.waitUntil { (ShadowDialog.getLatestDialog() as? android.app.AlertDialog)?.isShowing == true }
            return ShadowDialog.getLatestDialog()
        }
        val first = Robolectric.buildActivity(ActivationActivity::class.java).setup()
        // Dismissed, and its activity destroyed, before the second screen is tried.
        val closed = failOn(first.get()).apply { dismiss() }
        first.pause().stop().destroy()
        // The second screen shows a new dialog, not the one that belonged to the destroyed screen.
        assertNotSame(closed, failOn(Robolectric.buildActivity(ActivationActivity::class.java).setup().get()))
    }

    @Test
    fun mobileNumberOpensOtpScreen() {
        otpScreen("9876543210")
        // The login stores the driver id the server gives this number.
        assertEquals(21, prefs.getInt("driverid", 0))
        assertTrue(server.lastOtp("9876543210") != null)
        // The requests after activation go to the school's server that activation stored.
        assertEquals(prefs.getString("baseurl", null), ApiClient.getRetrofit()!!.baseUrl().toString())
    }

    @Test
    fun badNumbersShowTheirToasts() {
        val login = loginScreen()
        fun submit(mobile: String) = toastAfter { login.type(R.id.etMobileNo, mobile); login.tap(R.id.btnLogin) }
        assertEquals(login.getString(R.string.enter_mobile_no), submit(" "))
        // Five digits are rejected on the screen; a ten-digit number that the server does not know
        // gets the server's own message.
        assertEquals(login.getString(R.string.enter_valid_mobile_no), submit("98765"))
        assertEquals("This mobile number is not registered with the school", submit("9000000000"))
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun deniedStoragePermissionStopsLogin() {
        // Only location is granted, so the storage request that login makes has to be answered.
        val login = loginScreen(Manifest.permission.ACCESS_FINE_LOCATION)
        login.type(R.id.etMobileNo, "9876543210")
        login.tap(R.id.btnLogin)
        // Delivers the denial to the RxPermissions fragment, which is how a user refusing the
        // dialog reaches the login screen.
        login.supportFragmentManager.findFragmentByTag("RxPermissions")!!.onRequestPermissionsResult(
            1, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(login.getString(R.string.unable_to_get_login_permission_for_login_uses), shownDialog().text(androidx.appcompat.R.id.alertTitle))
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // No code was issued, so the refusal stopped the login before it reached the server.
        assertNull(server.lastOtp("9876543210"))
    }

    @Test
    fun changeServerClearsActivation() {
        val login = loginScreen()
        login.tap(R.id.tvChangeServer)
        val dialog = shownDialog()
        assertEquals("Are you sure you want to leave Green Valley School?", dialog.text(android.R.id.message))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Consumes the started Intent and checks that it opens ActivationActivity.
        opened(login, ActivationActivity::class.java)
        assertFalse(prefs.getBoolean("isUserActivated"))
        assertEquals("", prefs.getString("baseurl", null))
    }

    @Test
    fun otpBoxesSubmitThenAdminGrantOpensDashboard() {
        val otp = otpScreen("9876543210")
        // The correct code is taken from the server, so the test does not depend on how the server
        // generates it.
        typeOtp(otp, server.lastOtp("9876543210"))
        TestSupport.waitUntil { shadowOf(otp).peekNextStartedActivity() != null }
        val prompt = shadowOf(otp).nextStartedActivity
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, prompt.action)
        // Marks the admin as active before the result comes back, so the check that follows sees
        // the grant.
        shadowOf(otp.getSystemService(DevicePolicyManager::class.java)).setActiveAdmin(ComponentName(otp, DeviceAdmin::class.java))
        shadowOf(otp).receiveResult(prompt, Activity.RESULT_OK, null)
        opened(otp, DashboardActivity::class.java)
        assertTrue(server.loggedIn(21))
        assertTrue(prefs.getBoolean("isLogin"))
    }

    @Test
    fun otpEmptyBoxWrongCodeResendAndBack() {
        val otp = otpScreen("9876543210")
        assertEquals(otp.getString(R.string.enter_first_verification_code), toastAfter { otp.tap(R.id.btnVerify) })
        // The real code plus one, kept to four digits: "0420" becomes "0421", and "9999" wraps to
        // "0000".
        val wrong = "%04d".format((server.lastOtp("9876543210").toInt() + 1) % 10000)
        assertEquals("Invalid OTP", toastAfter { typeOtp(otp, wrong) })

        // Advancing the looper by 60 s runs the resend countdown to zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("00:00", otp.findViewById<TextView>(R.id.tvTimer).text.toString())
        otp.tap(R.id.btnSendOtp)
        // Send is disabled while the new countdown runs.
        TestSupport.waitUntil { !otp.findViewById<View>(R.id.btnSendOtp).isEnabled }
        assertNotEquals("00:00", otp.findViewById<TextView>(R.id.tvTimer).text.toString())
        // Resending clears the boxes.
        assertEquals("", otp.findViewById<EditText>(R.id.otp4).text.toString())
        assertFalse(server.loggedIn(21))

        otp.onBackPressed()
        opened(otp, LoginActivity::class.java)
        // Going back clears loginVisited.
        assertFalse(prefs.getBoolean("loginVisited"))
    }

    @Test
    fun passwordDriverUsesPasswordField() {
        // This number belongs to a driver who signs in with a password (driver 22), so the code
        // boxes are hidden.
        val otp = otpScreen("9876543211")
        assertEquals(View.VISIBLE, otp.findViewById<View>(R.id.passwordGroup).visibility)
        assertEquals(View.GONE, otp.findViewById<View>(R.id.otpGroup).visibility)
        assertEquals(otp.getString(R.string.enter_password), toastAfter { otp.tap(R.id.btnVerify) })
        otp.type(R.id.etPassword, "wrong")
        assertEquals("Invalid password", toastAfter { otp.tap(R.id.btnVerify) })
        // Device admin granted earlier: the dashboard opens without the prompt.
        shadowOf(otp.getSystemService(DevicePolicyManager::class.java)).setActiveAdmin(ComponentName(otp, DeviceAdmin::class.java))
        // The right password; the admin grant set above lets the dashboard open at once.
        otp.type(R.id.etPassword, "drive22")
        otp.tap(R.id.btnVerify)
        opened(otp, DashboardActivity::class.java)
        assertTrue(server.loggedIn(22))
    }
}
