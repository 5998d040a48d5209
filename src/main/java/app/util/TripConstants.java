/*
 * Keeps a few fixed labels and codes plus one mutable active flag in static fields. They are
 * exposed both as static getters and through a Companion that forwards to those getters. The
 * device model string is the first field of every record that GpsDataFormatter builds.
 */
package app.util;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Shared labels and codes used when building trip records.
 */
public final class TripConstants {

    /**
     * Process-wide flag that stays false until setActive(true) is called; every reader sees the
     * same static value.
     */
    private static boolean isActive;
    public static final TripConstantsCompanion Companion = new TripConstantsCompanion(null);
    /**
     * The labels and codes have no setters, so they keep these initial values.
     */
    private static String pickupLabel = "Pickup";
    private static String dropLabel = "Drop";
    private static String driverLabel = "Driver";
    private static String codeL = "L";
    private static String codeH = "H";
    /**
     * GpsDataFormatter writes this model name first in each GPS record.
     */
    private static String deviceModel = "VT1100";

    public static final String getDropLabel() {
        return dropLabel;
    }

    public static final void setActive(boolean active) {
        TripConstants.isActive = active;
    }

    public static final String getCodeH() {
        return codeH;
    }

    public static final boolean isActive() {
        return isActive;
    }

    public static final String getCodeL() {
        return codeL;
    }

    public static final String getPickupLabel() {
        return pickupLabel;
    }

    public static final String getDeviceModel() {
        return deviceModel;
    }

    public static final String getDriverLabel() {
        return driverLabel;
    }

    public static final class TripConstantsCompanion {
        private TripConstantsCompanion() { }

        public TripConstantsCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getDropLabel() {
            return TripConstants.getDropLabel();
        }

        /**
         * Writes through to the static flag, so setting it through Companion or directly has the
         * same effect.
         */
        public final void setActive(boolean active) {
            TripConstants.setActive(active);
        }

        public final String getCodeH() {
            return TripConstants.getCodeH();
        }

        public final boolean isActive() {
            return TripConstants.isActive();
        }

        public final String getCodeL() {
            return TripConstants.getCodeL();
        }

        public final String getPickupLabel() {
            return TripConstants.getPickupLabel();
        }

        public final String getDeviceModel() {
            return TripConstants.getDeviceModel();
        }

        public final String getDriverLabel() {
            return TripConstants.getDriverLabel();
        }
    }
}
