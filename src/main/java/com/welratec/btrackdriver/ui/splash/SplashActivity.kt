/*
 * Launch screen that decides where the driver app goes next. On each resume it checks the network
 * and the Play in-app update status. An allowed immediate update is started; otherwise
 * navigateNext either asks the view model to re-verify a logged-in session or routes straight to
 * the OTP, login or activation screen. The view model answers through six LiveData streams
 * observed in onCreate, and each stream is mapped to a navigation, a toast or a blocking dialog. A
 * successful re-login reaches the dashboard only once device admin is active, so
 * requestDeviceAdmin and onActivityResult keep asking while the user declines.
 */
package com.welratec.btrackdriver.ui.splash

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.widget.Toast
import ui.feedback.UiHelpersKt.makeToast
import ui.feedback.UiHelpersKt.openNewActivity
import ui.feedback.ServerExceptionToastKt.showServerErrorToast
import app.util.Result
import app.util.Utility
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.tasks.Task
import com.welratec.btrackdriver.R
import com.welratec.btrackdriver.base.BaseActivity
import com.welratec.btrackdriver.model.AlertDialogItem
import com.welratec.btrackdriver.receiver.DeviceAdmin
import com.welratec.btrackdriver.ui.activation.ActivationActivity
import com.welratec.btrackdriver.ui.dashboard.DashboardActivity
import com.welratec.btrackdriver.ui.login.LoginActivity
import com.welratec.btrackdriver.ui.otp.OtpActivity

class SplashActivity : BaseActivity() {
    private lateinit var splashViewModel: SplashViewModel
    private lateinit var devicePolicyManager: DevicePolicyManager
    /**
     * Identifies the DeviceAdmin receiver. It is used both to test isAdminActive and as the extra
     * in the activation request.
     */
    private lateinit var adminComponentName: ComponentName
    /**
     * Assigned only inside the connected branch of checkForUpdate and read only there, so the
     * offline path never touches it while it is uninitialized.
     */
    private lateinit var updateManager: AppUpdateManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Set before any observer is registered, because the result observer and onActivityResult
        // both query admin state through these two fields.
        devicePolicyManager = getSystemService(DEVICE_POLICY_SERVICE) as DevicePolicyManager
        adminComponentName = ComponentName(this@SplashActivity, DeviceAdmin::class.java)

        splashViewModel = ViewModelProviders.of(this).get(SplashViewModel::class.java)

        // The progress dialog shown by navigateNext is hidden first. Success goes to the dashboard
        // only when device admin is already active; otherwise the system activation screen is
        // requested, and the next step happens in onActivityResult under request code 0.
        splashViewModel.resultLiveData.observe(this, Observer { result ->
            setDialogVisible(false)
            if (result is Result.Success<*>) {
                if (devicePolicyManager.isAdminActive(adminComponentName)) {
                    openNewActivity(this, DashboardActivity::class.java)
                    finish()
                } else {
                    requestDeviceAdmin()
                }
            } else if (result is Result.Failure) {
                // No navigation follows in this observer, so a failed check leaves the user on the
                // splash screen after the toast.
                showServerErrorToast(result, this@SplashActivity, false)
            }
        })

        // The update dialog and the block dialog both replace the progress dialog and are
        // non-cancelable, so the user can leave only through their button.
        splashViewModel.updateDialogLiveData.observe(this, Observer {
            setDialogVisible(false)
            showUpdateRequiredDialog(it)
        })

        splashViewModel.blockDialogLiveData.observe(this, Observer {
            setDialogVisible(false)
            showExpiredDialog(it)
        })

        // An invalid session sends the user back to login whatever the device admin state is.
        splashViewModel.invalidMessageLiveData.observe(this, Observer {
            makeToast(this, it, Toast.LENGTH_SHORT)
            openNewActivity(this, LoginActivity::class.java)
            finish()
        })

        // A licence failure and an unreachable server each get their own dialog; only the second
        // offers a retry.
        splashViewModel.failedLiveData.observe(this, Observer {
            showLicenceExpiredDialog()
        })

        splashViewModel.fallbackLiveData.observe(this, Observer {
            showServerUnreachableDialog()
        })
    }

    /**
     * Runs on first launch and on every return to the foreground, such as coming back from
     * Settings, the device admin screen or an update flow. Each of these runs can trigger
     * navigation again.
     */
    override fun onResume() {
        super.onResume()
        checkForUpdate()
    }

    /**
     * Without a network, no update check and no navigation happen; the no-internet dialog is the
     * only way forward.
     */
    private fun checkForUpdate() {
        if (Utility.isNetworkConnected(this)) {
            updateManager = AppUpdateManagerFactory.create(this)
            val appUpdateInfoTask: Task<AppUpdateInfo> = updateManager.appUpdateInfo
            // Navigation continues when no update is available or in progress, when the immediate
            // type is not allowed, and when the update info cannot be fetched. An allowed immediate
            // update is started instead, and its outcome arrives in onActivityResult under 1001.
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                // 2: update available, 3: update already in progress
                if (appUpdateInfo.updateAvailability() == 2
                    || appUpdateInfo.updateAvailability() == 3
                ) {
                    // 1: immediate update
                    if (appUpdateInfo.isUpdateTypeAllowed(1)) {
                        try {
                            updateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                1,
                                this@SplashActivity,
                                1001
                            )
                        } catch (e: IntentSender.SendIntentException) {
                            e.printStackTrace()
                        }
                    } else {
                        navigateNext()
                    }
                } else {
                    navigateNext()
                }
            }
            appUpdateInfoTask.addOnFailureListener { navigateNext() }
        } else {
            showNoInternetDialog()
        }
    }

    /**
     * Logged-in users are verified asynchronously by checkReLogin, whose outcome arrives through
     * the observers; everyone else is routed at once. For example, not logged in with loginVisited
     * false and isUserActivated true gives LoginActivity. Only the activation route resets the
     * base URL first.
     */
    private fun navigateNext() {
        if (splashViewModel.isLoggedIn) {
            setDialogVisible(true)
            splashViewModel.checkReLogin()
            setDialogVisible(true)
        } else {
            val newActivity =
                if (splashViewModel.loginVisited) {
                    OtpActivity::class.java
                } else if (splashViewModel.isUserActivated) {
                    LoginActivity::class.java
                } else {
                    splashViewModel.resetBaseUrl()
                    ActivationActivity::class.java
                }
            openNewActivity(this, newActivity)
            finish()
        }
    }

    /**
     * Its only button finishes the activity, so a licence failure ends the launch.
     */
    private fun showLicenceExpiredDialog() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setMessage(getString(R.string.licence_message))
            .setCancelable(false)
            .setPositiveButton(R.string.close) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
        val alert = builder.create()
        alert.setTitle(getString(R.string.licence_expired))
        alert.show()
    }

    /**
     * Retry repeats checkReLogin directly rather than the whole update check, and it shows
     * progress again until an observer hides it. Close finishes the activity.
     */
    private fun showServerUnreachableDialog() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setMessage(getString(R.string.server_is_out_of_reach_please_try_again_later))
            .setCancelable(false)
            .setPositiveButton(R.string.re_try) { dialog, _ ->
                splashViewModel.checkReLogin()
                setDialogVisible(true)
                dialog.dismiss()
            }
            .setNegativeButton(R.string.close) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
        val alert = builder.create()
        alert.setTitle(getString(R.string.server_unreachable))
        alert.show()
    }

    /**
     * Unlike the other dialogs, this one keeps the builder's default cancelability. Retry shows
     * progress for 2000 ms, then hides it and reruns checkForUpdate, which either proceeds or
     * shows this dialog again.
     */
    private fun showNoInternetDialog() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.network_connection))
        builder.setMessage(getString(R.string.no_internet_available))
        builder.setPositiveButton(getString(R.string.settings)) { _, _ ->
            val intent = Intent(android.provider.Settings.ACTION_SETTINGS)
            // Settings opens in its own task. Coming back from it runs onResume, which starts
            // another check.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        builder.setNegativeButton(getString(R.string.re_try)) { _, _ ->
            setDialogVisible(true)
            Handler().postDelayed(
                {
                    setDialogVisible(false)
                    checkForUpdate()
                },
                2000
            )
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Request code 0 is the device admin activation started by requestDeviceAdmin, and 1001 is the
     * update flow started by checkForUpdate. Any other code returns early without finishing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            0 -> {
                // Granted admin opens the dashboard, and the shared finish() below closes the
                // splash.
                if (resultCode == Activity.RESULT_OK) {
                    openNewActivity(this, DashboardActivity::class.java)
                } else {
                    // When declined, ask again while admin is still inactive, then return so the
                    // splash stays open.
                    if (!devicePolicyManager.isAdminActive(adminComponentName)) {
                        requestDeviceAdmin()
                    }
                    return
                }
            }
            // Every result under 1001 reaches finish(); only resultCode 1 shows a toast first.
            1001 -> {
                when (resultCode) {
                    // 1: the in-app update failed
                    1 -> {
                        val message =
                            getString(R.string.oops_something_wrong_with_server)
                        makeToast(this, message, Toast.LENGTH_SHORT)
                    }
                }
            }
            else -> return
        }
        finish()
    }

    /**
     * The request is skipped when admin is already active, and request code 0 routes the answer to
     * onActivityResult. Any exception is printed and swallowed, leaving the user on the splash
     * screen.
     */
    private fun requestDeviceAdmin() {
        try {
            if (!devicePolicyManager.isAdminActive(adminComponentName)) {
                try {
                    val activateDeviceAdminIntent =
                        Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                    activateDeviceAdminIntent.putExtra(
                        DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                        adminComponentName
                    )
                    activateDeviceAdminIntent.putExtra(
                        DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                        getString(R.string.activate_application)
                    )
                    startActivityForResult(activateDeviceAdminIntent, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The button opens the app's store listing through ACTION_VIEW and then finishes, so the
     * splash cannot continue past this dialog.
     */
    private fun showUpdateRequiredDialog(alertDialogItem: AlertDialogItem) {
        val builder = AlertDialog.Builder(this@SplashActivity)
        builder.setCancelable(false)
        builder.setTitle(alertDialogItem.title)
        builder.setMessage(alertDialogItem.message)
        builder.setPositiveButton(
            alertDialogItem.positiveButtonText
        ) { _, _ ->
            val browserIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.welratec.btrackdriver")
            )
            startActivity(browserIntent)
            finish()
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * A blocked or expired state ends here, because the button only finishes the activity.
     */
    private fun showExpiredDialog(alertDialogItem: AlertDialogItem) {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setTitle(alertDialogItem.title)
        builder.setMessage(alertDialogItem.message)
        builder.setPositiveButton(
            alertDialogItem.positiveButtonText
        ) { _, _ ->
            finish()
        }
        val dialog = builder.create()
        dialog.show()
    }
}
