/*
 * Login screen that checks the typed mobile number, asks for location and storage permissions,
 * then has LoginViewModel register the driver with this device's id. A tap on the login button
 * validates input first. Only a granted permission answer starts the request and shows the waiting
 * dialog through setDialogVisible. The loginResult observer hides that dialog again and either
 * moves to the OTP screen or shows a server error toast. A denied permission leads to a dialog
 * offering a retry or the app settings. Changing the server clears the stored session and returns
 * to activation, and back must be pressed twice within three seconds to leave.
 */
package com.welratec.btrackdriver.ui.login

import android.Manifest
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import android.widget.Toast
import ui.feedback.UiHelpersKt.makeToast
import ui.feedback.UiHelpersKt.openNewActivity
import ui.feedback.ServerExceptionToastKt.showServerErrorToast
import app.util.Result
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.welratec.btrackdriver.R
import com.welratec.btrackdriver.base.BaseActivity
import com.welratec.btrackdriver.ui.activation.ActivationActivity
import com.welratec.btrackdriver.ui.otp.OtpActivity
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class LoginActivity : BaseActivity() {

    /**
     * Time in ms of the last back press that showed the exit hint; it is 0 until then, so the very
     * first press never exits.
     */
    private var lastBackPressTime: Long = 0

    private lateinit var mRxPermissions: RxPermissions
    private lateinit var mLoginViewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // ViewModelProviders scopes the view model to this activity, so it outlives configuration
        // changes and loginResult keeps its last value across rotation.
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        mRxPermissions = RxPermissions(this)
        // Order matters: mLoginViewModel must already be set before showConnectedServer and
        // initViews read serverName and loginResult.
        showConnectedServer()
        initViews()
    }

    private fun showConnectedServer() {
        val connectServer = "Connected to " + mLoginViewModel.serverName
        val spannableString = SpannableString(connectServer)
        val foregroundColorSpanText = ForegroundColorSpan(
            ContextCompat.getColor(
                this, R.color.colorWhite
            )
        )
        // The span covers only the server name at the end of the text; for a name "Alpha",
        // "Connected to Alpha" has length 18, so the colour runs from 13 to 18.
        spannableString.setSpan(
            foregroundColorSpanText,
            connectServer.length - mLoginViewModel.serverName.length,
            connectServer.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        findViewById<AppCompatTextView>(R.id.tvServer).text = spannableString
    }

    private fun initViews() {

        findViewById<AppCompatButton>(R.id.btnLogin).setOnClickListener {
            // Trimmed first, so spaces alone count as blank and do not add to the length check.
            val mobileNo = findViewById<AppCompatEditText>(R.id.etMobileNo).text.toString().trim()

            if (mobileNo.isBlank()) {
                makeToast(this@LoginActivity,
                    getString(R.string.enter_mobile_no), Toast.LENGTH_SHORT
                )
            } else if (mobileNo.length < 6) {
                // Six characters is the minimum after trimming: "12345" lands here, while "123456"
                // goes on to the permission request.
                makeToast(this@LoginActivity,
                    getString(R.string.enter_valid_mobile_no), Toast.LENGTH_SHORT
                )
            } else {
                // Login itself starts only once the permission answer arrives.
                requestPermissions()
            }
        }
        findViewById<AppCompatTextView>(R.id.tvChangeServer).setOnClickListener {
            showChangeSchoolDialog(mLoginViewModel.serverName)
        }
        mLoginViewModel.loginResult.observe(
            this,
            androidx.lifecycle.Observer {
                // The waiting dialog is hidden for any result before its type is checked.
                setDialogVisible(false)
                if (it is Result.Success<*>) {
                    openNewActivity(this@LoginActivity, OtpActivity::class.java)
                    // Finishing removes the login screen from the back stack, so back from the OTP
                    // screen does not return here.
                    finish()
                } else if (it is Result.Failure) {
                    showServerErrorToast(it, this@LoginActivity, false)
                }
            })
    }

    /**
     * Asks for both permissions and reacts to the answer; the retry button calls this method
     * again, starting a fresh request each time.
     */
    private fun requestPermissions() {
        mRxPermissions
            .requestEachCombined(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .subscribe(object : Observer<Permission> {
                // onSubscribe, onComplete and onError take no action, so only onNext changes
                // anything on screen.
                override fun onComplete() {

                }

                override fun onNext(permission: Permission) {
                    // One combined answer: granted only when both permissions are.
                    if (permission.granted) {
                        // The number is read from the field again here rather than passed in, so
                        // it reflects the field at the moment the grant arrives.
                        val mobileNo =
                            findViewById<AppCompatEditText>(R.id.etMobileNo).text.toString().trim()

                        // The device id is passed as the view model's imeiNumber argument.
                        mLoginViewModel.getLoginInfo(mobileNo, getAndroidDeviceId())
                        // Shown after the request starts; the loginResult observer hides it when a
                        // result is set.
                        setDialogVisible(true)

                    } else {
                        // Denied permission without ask never again
                        if (permission.shouldShowRequestPermissionRationale) {
                            // The system can still ask again, so this dialog offers a retry; the
                            // positive button only closes it and leaves login unstarted.
                            val builder =
                                AlertDialog.Builder(
                                    this@LoginActivity,
                                    R.style.AlertDialogTheme
                                )
                            builder.setTitle(R.string.permission_denied)
                            builder.setMessage(R.string.permission_denied_message)
                            builder.setPositiveButton(
                                getString(R.string.yes_for_login_uses),
                                DialogDismissListener
                            )
                            builder.setNegativeButton(
                                getString(R.string.re_try),
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        dialog.dismiss()
                                        requestPermissions()
                                    }
                                })
                            // Not cancellable, so the user has to pick one of the two buttons.
                            builder.setCancelable(false)
                            builder.show()
                        } else {
                            // The system will no longer show its own prompt, so the way forward
                            // offered here is the app settings screen through openAppSettings.
                            val builder =
                                AlertDialog.Builder(
                                    this@LoginActivity,
                                    R.style.AlertDialogTheme
                                )
                            builder.setTitle(
                                getString(R.string.unable_to_get_login_permission_for_login_uses)
                            )
                            builder.setMessage(
                                getString(R.string.denied_permission_for_login_for_login_uses) + " " + getString(
                                    R.string.permission_allow_setting
                                )
                            )
                            builder.setPositiveButton(
                                R.string.go_to_setting,
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        dialog.dismiss()
                                        openAppSettings()
                                    }
                                })

                            // A null listener still closes the dialog, because AlertDialog buttons
                            // dismiss it on click.
                            builder.setNegativeButton(getString(R.string.cancel), null)
                            builder.setCancelable(false)
                            builder.show()

                        }

                    }
                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onError(e: Throwable) {

                }


            })
    }

    /**
     * On API 26 (O) and above this reads Settings.Secure.ANDROID_ID; older versions fall back to
     * Build.SERIAL.
     */
    private fun getAndroidDeviceId(): String {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> Settings.Secure.getString(
                contentResolver,
                Settings.Secure.ANDROID_ID
            )
            else -> Build.SERIAL
        }
    }

    /**
     * Asks before leaving the current server; name is passed to String.format together with the
     * message string.
     */
    private fun showChangeSchoolDialog(name: String) {
        val alertDialog = AlertDialog.Builder(this@LoginActivity, R.style.AlertDialogTheme)
        alertDialog.setMessage(
            String.format(
                getString(R.string.are_you_sure_change_school_for_login_uses),
                name
            )
        ).setCancelable(false).setPositiveButton(
            getString(R.string.yes_for_login_uses),
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.dismiss()
                    // The session is cleared before ActivationActivity opens, so that screen
                    // starts after the stored activation flag and base URL have been removed.
                    mLoginViewModel.clearSession()

                    openNewActivity(this@LoginActivity, ActivationActivity::class.java)
                    // Finishing keeps the login screen off the back stack behind activation.
                    this@LoginActivity.finish()
                }
            }).setNegativeButton(
            getString(R.string.no_for_login_uses), DialogCancelListener
        )
        val alert = alertDialog.create()
        alert.setTitle(getString(R.string.change_school_for_login_uses))

        alert.show()
    }

    override fun onBackPressed() {
        // With a press at 10000 ms, a second press at 12000 gives 10000 + 3000 > 12000, which
        // exits; a second press at 14000 only shows the hint again.
        if (lastBackPressTime + 3 * 1000 > System.currentTimeMillis()) {
            super.onBackPressed()
            return
        }
        makeToast(this, getString(R.string.back_again_to_exit), Toast.LENGTH_SHORT)

        // Each press that does not exit restarts the three-second window.
        lastBackPressTime = System.currentTimeMillis()
    }
}
