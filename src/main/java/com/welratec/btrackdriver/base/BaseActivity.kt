/*
 * Shared base for the app's screens. Before any resources load, it applies the saved language to
 * the context. In onCreate it builds a transparent full-screen dialog and registers a receiver,
 * and onDestroy undoes both. Subclasses must call initToolbar after setting their content view,
 * because enableHomeUp does nothing while actionBar is still null.
 */
package com.welratec.btrackdriver.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.util.LocaleUpdater
import app.service.locator.ServiceLocatorImpl
import com.welratec.btrackdriver.R
import com.welratec.btrackdriver.ui.login.LoginActivity
import com.welratec.btrackdriver.widget.FullScreenDialog

abstract class BaseActivity : AppCompatActivity() {
    private var toolbar: Toolbar? = null
    private var actionBar: ActionBar? = null
    private var dialog: FullScreenDialog? = null
    private var mActivity: AppCompatActivity? = null

    override fun attachBaseContext(base: Context) {
        // The language comes from the "userLanguage" preference and is null when none is saved; it
        // is applied here because attachBaseContext runs before onCreate.
        val ctx = LocaleUpdater().updateLocale(base, ServiceLocatorImpl.getInstance().getPrefsStore().getString("userLanguage", null))
        super.attachBaseContext(ctx)
    }

    fun initToolbar() {
        try {
            // This is null when the layout has no R.id.toolbar, which leaves actionBar null. A
            // view with that id that is not a Toolbar throws ClassCastException, which the catch
            // below handles.
            toolbar = findViewById<View>(R.id.toolbar) as Toolbar?
            if (toolbar != null) {
                setSupportActionBar(toolbar)
                actionBar = supportActionBar
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing before onCreate has created the dialog. The isShowing checks make repeated
     * calls with the same value harmless.
     */
    fun setDialogVisible(isVisible: Boolean) {
        if (dialog != null) {
            if (isVisible) {
                if (!dialog!!.isShowing) {
                    dialog!!.show()
                }
            } else {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            }
        }
    }

    fun enableHomeUp() {
        if (actionBar != null) actionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    fun openAppSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // The "package:" URI points the system details screen at this app.
        intent.data = Uri.parse("package:" + packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = this
        dialog = FullScreenDialog(mActivity as BaseActivity, R.style.FullScreenDialogfilter)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val intentFilter = IntentFilter()
        intentFilter.addAction(NOTIFICATION_RECEIVER)
        // Each registration here is paired with the unregisterReceiver call in onDestroy.
        registerReceiver(notificationReceiver, intentFilter)
    }

    override fun onDestroy() {
        // The dialog belongs to this activity, so it is dismissed before the activity is torn
        // down.
        setDialogVisible(false)
        super.onDestroy()
        unregisterReceiver(notificationReceiver)
    }

    // Closes this screen and opens the login screen on a notification broadcast
    private val notificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action != null) {
                // The filter only admits NOTIFICATION_RECEIVER, and that literal matches itself as
                // a whole regex, so every delivered broadcast passes this check.
                if (Regex(NOTIFICATION_RECEIVER).matches(action)) {
                    finish()
                    startActivity(Intent(context, LoginActivity::class.java))
                }
            }
        }
    }

    companion object {
        const val NOTIFICATION_RECEIVER = "com.welratec.btrackdriver.notification_receiver"
    }
}
