/*
 * Signs a driver in with either a password or a four-box one-time code, depending on the mode that
 * otpViewModel.isPassword() reports when the screen is created. Input from the boxes or the
 * password field goes through submitOtp to otpViewModel.getDriverInfo, and the getResult observer
 * handles the answer. On success it opens the dashboard if device admin is already active;
 * otherwise it asks for admin rights first and opens the dashboard from onActivityResult on
 * RESULT_OK. The resend button calls getLoginInfo, and a successful answer clears the boxes and
 * restarts the 60-second countdown. otpId is shared between the text watcher and submitOtp, and
 * onDestroy cancels any running timer.
 */
package com.welratec.btrackdriver.ui.otp

import android.app.Activity
import android.app.Dialog
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.util.Result
import com.welratec.btrackdriver.R
import com.welratec.btrackdriver.base.BaseActivity
import com.welratec.btrackdriver.model.AlertDialogItem
import com.welratec.btrackdriver.receiver.DeviceAdmin
import com.welratec.btrackdriver.ui.dashboard.DashboardActivity
import com.welratec.btrackdriver.ui.login.LoginActivity
import ui.feedback.UiHelpersKt.makeToast
import ui.feedback.UiHelpersKt.openNewActivity
import ui.feedback.ServerExceptionToastKt.showServerErrorToast
import java.util.concurrent.TimeUnit

class OtpActivity : BaseActivity() {

    //region private properties
    private lateinit var otpViewModel: OtpViewModel

    /**
     * devicePolicyManager and adminComponentName are assigned at the start of onCreate, before any
     * observer or result callback reads them.
     */
    private lateinit var devicePolicyManager: DevicePolicyManager
    private lateinit var adminComponentName: ComponentName
    /**
     * Holds the running countdown, or null after it finishes. onFinish sets it to null, so
     * onDestroy only cancels a timer that is still live.
     */
    private var countDownTimer: CountDownTimer? = null
    //endregion

    private var otpId: String = ""
    /**
     * Each view is looked up on first access, so none of these may be read before setContentView
     * in onCreate.
     */
    private val etPassword by lazy { findViewById<EditText>(R.id.etPassword) }
    private val otp1 by lazy { findViewById<EditText>(R.id.otp1) }
    private val otp2 by lazy { findViewById<EditText>(R.id.otp2) }
    private val otp3 by lazy { findViewById<EditText>(R.id.otp3) }
    private val otp4 by lazy { findViewById<EditText>(R.id.otp4) }
    private val tvTimer by lazy { findViewById<TextView>(R.id.tvTimer) }
    private val btnSendOtp by lazy { findViewById<View>(R.id.btnSendOtp) }
    private val btnVerify by lazy { findViewById<TextView>(R.id.btnVerify) }
    private val tvSchoolOtpId by lazy { findViewById<TextView>(R.id.tvSchoolOtpId) }
    private val ivLogo by lazy { findViewById<ImageView>(R.id.ivLogo) }
    private val passwordGroup by lazy { findViewById<View>(R.id.passwordGroup) }
    private val otpGroup by lazy { findViewById<View>(R.id.otpGroup) }
    private val imgBack by lazy { findViewById<View>(R.id.imgBack) }

    /**
     * The dialog cannot be cancelled, so its positive button, which finishes the activity, is the
     * only way past it.
     */
    private fun showFinishDialog(alertDialogItem: AlertDialogItem) {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setTitle(alertDialogItem.title)
        builder.setMessage(alertDialogItem.message)
        builder.setPositiveButton(alertDialogItem.positiveButtonText) { dialog, which ->
            finish()
        }
        val dialog: Dialog = builder.create()
        dialog.show()
    }

    /**
     * The dialog cannot be cancelled. Its button opens the app's store listing and then closes
     * this screen.
     */
    private fun showPlayStoreDialog(alertDialogItem: AlertDialogItem) {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setTitle(alertDialogItem.title)
        builder.setMessage(alertDialogItem.message)
        builder.setPositiveButton(alertDialogItem.positiveButtonText) { dialog, which ->
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.welratec.btrackdriver")
                )
            )
            finish()
        }
        val dialog: Dialog = builder.create()
        dialog.show()
    }

    /**
     * Does nothing if admin is already active. Otherwise it starts the system screen for adding an
     * admin with request code 0, which onActivityResult matches. Any exception is printed and
     * swallowed, so the user stays on this screen.
     */
    private fun requestDeviceAdmin() {
        try {
            if (devicePolicyManager.isAdminActive(adminComponentName)) {
                return
            }
            // Launch the activity to have the user enable our admin.
            Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN).apply {
                putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponentName)
                putExtra(
                    DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    "Click on Activate button to secure your application."
                )
                startActivityForResult(this, 0)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * In password mode only a non-blank password is required. In OTP mode the boxes are checked in
     * order, and the first blank one gets its own toast; for boxes "1","2","","4" only the
     * third-code toast is shown. In password mode otpId is not rebuilt and keeps its current
     * value, which starts empty.
     */
    private fun submitOtp() {
        if (otpViewModel.isPassword()) {
            if (etPassword.text.toString().isBlank()) {
                makeToast(this, getString(R.string.enter_password), Toast.LENGTH_SHORT)
                return
            }
        } else {
            if (otp1.text.toString().isBlank()) {
                makeToast(this, getString(R.string.enter_first_verification_code), Toast.LENGTH_SHORT)
                return
            }

            if (otp2.text.toString().isBlank()) {
                makeToast(this, getString(R.string.enter_second_verification_code), Toast.LENGTH_SHORT)
                return
            }

            if (otp3.text.toString().isBlank()) {
                makeToast(this, getString(R.string.enter_third_verification_code), Toast.LENGTH_SHORT)
                return
            }

            if (otp4.text.toString().isBlank()) {
                makeToast(this, getString(R.string.enter_fourth_verification_code), Toast.LENGTH_SHORT)
                return
            }
            // The trimmed box texts are joined in order, so "1","2","3","4" gives otpId "1234".
            otpId = otp1.text.toString().trim() + otp2.text.toString().trim() +
                otp3.text.toString().trim() + otp4.text.toString().trim()
        }

        // In OTP mode etPassword is hidden and usually empty, so the call gets the OTP through
        // otpId, built from the boxes as they are now. In password mode it stays empty.
        val password = etPassword.text.toString()

        // The loading dialog stays visible until the getResult observer hides it.
        otpViewModel.getDriverInfo(otpId, password.trim())
        setDialogVisible(true)
    }

    /**
     * Counts down 60 seconds and updates the timer label once per second.
     */
    private fun startOtpTimer() {
        countDownTimer = object : CountDownTimer(60000L, 1000) {
            override fun onFinish() {
                // At zero the label shows "00:00" and resending is allowed again.
                tvTimer.text = "00:00"
                btnSendOtp.isEnabled = true
                countDownTimer = null
            }

            override fun onTick(millisUntilFinished: Long) {
                // The minutes are taken within the hour and the seconds within the minute. With
                // 59000 ms left this gives 0 and 59, shown as "00:59"; with 60000 ms left it gives
                // 1 and 0, shown as "01:00".
                val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished))
                val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                tvTimer.text = String.format("%02d:%02d", minutes, seconds)
            }
        }.start()
    }

    /**
     * Request code 0 comes from requestDeviceAdmin. RESULT_OK opens the dashboard. Any other
     * result asks again while admin is still inactive, so the user keeps getting the prompt until
     * they grant it or leave.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            0 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    openNewActivity(this, DashboardActivity::class.java)
                    finish()
                }
                else -> {
                    if (!devicePolicyManager.isAdminActive(adminComponentName)) {
                        requestDeviceAdmin()
                        return
                    }
                }
            }
        }
    }

    /**
     * Back logs out through the view model and goes to the login screen, rather than just popping
     * this screen.
     */
    override fun onBackPressed() {
        otpViewModel.logout()
        openNewActivity(this, LoginActivity::class.java)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so that the inflated layout uses it.
        setTheme(R.style.MyOtpActivityStyle)
        setContentView(R.layout.activity_otp)

        devicePolicyManager = getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        adminComponentName = ComponentName(this, DeviceAdmin::class.java)

        // ViewModelProviders scopes the view model to this activity, so it survives configuration
        // changes and the observers below reattach to the same LiveData.
        otpViewModel = ViewModelProviders.of(this)[OtpViewModel::class.java]

        // Only one input group is shown. In password mode the box watcher and the timer are never
        // set up.
        if (otpViewModel.isPassword()) {
            passwordGroup.visibility = View.VISIBLE
            otpGroup.visibility = View.GONE

            tvSchoolOtpId.text = getString(R.string.txt_enter_password)
            ivLogo.setImageResource(R.drawable.ic_password)
            btnVerify.text = getString(R.string.login)
        } else {
            passwordGroup.visibility = View.GONE
            otpGroup.visibility = View.VISIBLE

            tvSchoolOtpId.text = getString(R.string.txt_enter_otp)
            ivLogo.setImageResource(R.drawable.ic_message)
            btnVerify.text = getString(R.string.verify_now)
            // In OTP mode the countdown starts as soon as the screen opens.
            startOtpTimer()

            // The changed field is found by comparing its text's hash code with the one passed in
            val otpWatcher = object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    // One watcher serves all four boxes. A box that becomes non-blank enables and
                    // focuses the next one. A non-blank fourth box builds otpId and calls
                    // submitOtp, so typing the last digit submits without pressing verify.
                    if (otp1.text.hashCode() == editable.hashCode()) {
                        if (otp1.text.toString().isBlank()) {
                            return
                        }
                        otp2.isEnabled = true
                        otp2.requestFocus()
                    } else if (otp2.text.hashCode() == editable.hashCode()) {
                        if (otp2.text.toString().isBlank()) {
                            return
                        }
                        otp3.isEnabled = true
                        otp3.requestFocus()
                    } else if (otp3.text.hashCode() == editable.hashCode()) {
                        if (otp3.text.toString().isBlank()) {
                            return
                        }
                        otp4.isEnabled = true
                        otp4.requestFocus()
                    } else if (otp4.text.hashCode() == editable.hashCode()) {
                        if (otp4.text.toString().isBlank()) {
                            return
                        }
                        val code1 = otp1.text.toString().trim()
                        val code2 = otp2.text.toString().trim()
                        val code3 = otp3.text.toString().trim()
                        val code4 = otp4.text.toString().trim()
                        otpId = code1 + code2 + code3 + code4
                        submitOtp()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }
                // Clearing a box also clears and disables every later box and puts focus back on
                // the cleared one. The setText("") calls re-enter this watcher with those later
                // boxes blank, which repeats the reset down the chain. A blank box gets the
                // regular font back.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val changedField: EditText
                    if (otp1.text.hashCode() == s.hashCode()) {
                        if (otp1.text.toString().isBlank()) {
                            otp1.typeface = Typeface.createFromAsset(assets, "fonts/josefinsans_regular.ttf")
                            otp2.setText("")
                            otp3.setText("")
                            otp4.setText("")
                            otp2.isEnabled = false
                            otp3.isEnabled = false
                            otp4.isEnabled = false
                            otp1.isEnabled = true
                            otp1.requestFocus()
                            return
                        }
                        changedField = otp1
                    } else if (otp2.text.hashCode() == s.hashCode()) {
                        if (otp2.text.toString().isBlank()) {
                            otp2.typeface = Typeface.createFromAsset(assets, "fonts/josefinsans_regular.ttf")
                            otp3.setText("")
                            otp4.setText("")
                            otp3.isEnabled = false
                            otp4.isEnabled = false
                            otp2.isEnabled = true
                            otp2.requestFocus()
                            return
                        }
                        changedField = otp2
                    } else if (otp3.text.hashCode() == s.hashCode()) {
                        if (otp3.text.toString().isBlank()) {
                            otp3.typeface = Typeface.createFromAsset(assets, "fonts/josefinsans_regular.ttf")
                            otp4.setText("")
                            otp4.isEnabled = false
                            otp3.isEnabled = true
                            otp3.requestFocus()
                            return
                        }
                        changedField = otp3
                    } else if (otp4.text.hashCode() == s.hashCode()) {
                        if (otp4.text.toString().isBlank()) {
                            otp4.typeface = Typeface.createFromAsset(assets, "fonts/josefinsans_regular.ttf")
                            return
                        }
                        changedField = otp4
                    } else {
                        // Text that matches none of the four boxes is ignored.
                        return
                    }
                    // Only a box that now has text gets the bold style.
                    changedField.setTypeface(Typeface.createFromAsset(assets, "fonts/josefinsans_regular.ttf"), Typeface.BOLD)
                }
            }
            otp1.addTextChangedListener(otpWatcher)
            otp2.addTextChangedListener(otpWatcher)
            otp3.addTextChangedListener(otpWatcher)
            otp4.addTextChangedListener(otpWatcher)
        }

        // Submits by hand with the same checks as the automatic submit from the fourth box.
        btnVerify.setOnClickListener {
            submitOtp()
        }

        // Asks for a new code with the loading dialog shown. The getLoginResult observer handles
        // the answer.
        btnSendOtp.setOnClickListener {
            otpViewModel.getLoginInfo()
            setDialogVisible(true)
        }

        // The back icon behaves exactly like the system back press, including the logout.
        imgBack.setOnClickListener { onBackPressed() }

        // Every answer hides the loading dialog first. A failure shows the server error toast and
        // leaves the input as it was.
        otpViewModel.getResult().observe(this, Observer {result ->
            setDialogVisible(false)
            when (result) {
                is Result.Success -> {
                    // A verified driver still needs device admin before reaching the dashboard.
                    if (devicePolicyManager.isAdminActive(adminComponentName)) {
                        openNewActivity(this, DashboardActivity::class.java)
                        finish()
                    } else {
                        requestDeviceAdmin()
                    }
                }
                is Result.Failure -> {
                    showServerErrorToast(result, this, false)
                }
            }
        })

        // When a new code has been sent, the boxes go back to their starting state, with only the
        // first box enabled and focused. Resend stays disabled until the new countdown ends.
        otpViewModel.getLoginResult().observe(this, Observer {result ->
            setDialogVisible(false)
            when (result) {
                is Result.Success -> {
                    otp1.setText("")
                    otp2.setText("")
                    otp3.setText("")
                    otp4.setText("")
                    otp4.isEnabled = false
                    otp3.isEnabled = false
                    otp2.isEnabled = false
                    otp1.requestFocus()
                    otp1.isEnabled = true
                    btnSendOtp.isEnabled = false
                    startOtpTimer()
                }
                is Result.Failure -> {
                    showServerErrorToast(result, this, false)
                }
            }
        })

        // An update alert sends the driver to the store and then closes this screen.
        otpViewModel.getUpdateAlert().observe(this, Observer { alertDialogItem ->
            setDialogVisible(false)
            showPlayStoreDialog(alertDialogItem)
        })

        // A block alert only lets the driver close this screen.
        otpViewModel.getBlockAlert().observe(this, Observer { alertDialogItem ->
            setDialogVisible(false)
            showFinishDialog(alertDialogItem)
        })
    }

    /**
     * The timer is cancelled so that its callbacks do not write to views after the activity is
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    companion object
}
