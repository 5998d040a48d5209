/*
 * Device-admin receiver whose enable and disable callbacks do nothing, leaving all behaviour to
 * DeviceAdminReceiver.
 */
package com.welratec.btrackdriver.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public final class DeviceAdmin extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
    }
}
