/*
 * Restarts location tracking after the device boots or reboots, if the stored isLogin preference
 * is true. On each matching boot action it also clears the isTracking flag and resets shutDown to
 * 0. A broadcast with no action instead sets shutDown to 1.
 */
package com.welratec.btrackdriver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.welratec.btrackdriver.service.LocationService;

import app.service.locator.ServiceLocatorImpl;

import kotlin.text.StringsKt;

public final class BootCompletedReceiver extends BroadcastReceiver {

    private static final String TAG = "BootCompletedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e(TAG, "starting service...");
        // A null action skips every boot check and only records shutDown as 1.
        if (intent.getAction() != null) {
            // The comparison ignores case, so for example "android.intent.action.reboot" also
            // matches.
            if (StringsKt.equals(intent.getAction(), "android.intent.action.BOOT_COMPLETED", true) ||
                    StringsKt.equals(intent.getAction(), "android.intent.action.REBOOT", true) ||
                    StringsKt.equals(intent.getAction(), "android.intent.action.QUICKBOOT_POWERON", true)) {
                // Restart location tracking after boot when a user is logged in
                if (ServiceLocatorImpl.Companion.getInstance().getPrefsStore().getBoolean("isLogin")) {
                    // Android O and later require startForegroundService for a service started
                    // from the background.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        context.startForegroundService(new Intent(context, LocationService.class));
                    } else {
                        context.startService(new Intent(context, LocationService.class));
                    }
                }
                // These resets run for every matching boot action, whether or not the user is
                // logged in.
                ServiceLocatorImpl.Companion.getInstance().getPrefsStore().putBoolean("isTracking", false);
                ServiceLocatorImpl.Companion.getInstance().getPrefsStore().putInt("shutDown", 0);
            }
        } else {

            ServiceLocatorImpl.Companion.getInstance().getPrefsStore().putInt("shutDown", 1);
        }
    }
}
