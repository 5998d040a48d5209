/*
 * Starts LocationService for any broadcast with a non-null action while the stored isLogin flag is
 * true; unlike the boot receiver it checks no specific action.
 */
package com.welratec.btrackdriver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welratec.btrackdriver.service.LocationService;

import app.service.locator.ServiceLocatorImpl;

public final class GPSEventReceiver extends BroadcastReceiver {

    @Override

    public void onReceive(Context context, Intent intent) {
        if(intent.getAction() != null){
            if (ServiceLocatorImpl.Companion.getInstance().getPrefsStore().getBoolean("isLogin")) {
                // From Android O the service must be started with startForegroundService and must
                // then promote itself to the foreground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, LocationService.class));
                } else {
                    context.startService(new Intent(context, LocationService.class));
                }
            }
        }
    }
}
