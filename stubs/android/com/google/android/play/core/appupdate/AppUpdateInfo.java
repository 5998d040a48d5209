// Stand-in for Play Store in-app update (not served by any registry): there is no store here, so no
// update is ever available and no update type is allowed.
package com.google.android.play.core.appupdate;

public final class AppUpdateInfo {
    /** UpdateAvailability.UPDATE_NOT_AVAILABLE */
    private static final int UPDATE_NOT_AVAILABLE = 1;

    AppUpdateInfo() {
    }

    public int updateAvailability() {
        return UPDATE_NOT_AVAILABLE;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return false;
    }
}
