/*
 * Builds one comma-separated, CRLF-terminated telemetry line from a Location, status values passed
 * in by the caller, device state read through Utility and two values kept in the preference store.
 * Callers reach it through the static Companion instance. Its formatRecord appends every field to
 * a single StringBuilder in a fixed order, so anything that reads the line depends on that order
 * and on where the separators fall.
 */
package app.util;

import android.content.Context;
import android.location.Location;

import app.service.locator.ServiceLocatorImpl;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * GpsDataFormatter — formats GPS location data into the device-specific CSV record format.
 */
public final class GpsDataFormatter {

    /**
     * Single shared companion; formatRecord keeps no state between calls.
     */
    public static final GpsDataFormatterCompanion Companion = new GpsDataFormatterCompanion(null);

    public static final class GpsDataFormatterCompanion {
        private GpsDataFormatterCompanion() { }

        public GpsDataFormatterCompanion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Formats GPS location data into the device CSV record, terminated by CRLF.
         */
        public final String formatRecord(
                Context context,
                String dataType,
                Location location,
                double overallSpeed,
                String gpsConnection,
                int gpsFixStatus,
                int gsmSignal,
                int doorSensorStatus,
                int mainPowerVoltage,
                String networkType,
                long epochTimestamp,
                int byteCount,
                String tripId,
                String studentId
        ) {
            // Only these four references are checked; a null gpsConnection, networkType or tripId
            // is appended by StringBuilder as the text null rather than failing.
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(dataType, "dataType");
            Intrinsics.checkParameterIsNotNull(location, "location");
            Intrinsics.checkParameterIsNotNull(studentId, "studentId");

            StringBuilder sb = new StringBuilder();
            sb.append(TripConstants.Companion.getDeviceModel());
            sb.append(",");
            sb.append(dataType);
            sb.append(",");
            // The IMEI is read from the preference store with a null default, so an unset key also
            // appears as the text null in the third field.
            sb.append(ServiceLocatorImpl.getInstance()
                    .getPrefsStore()
                    .getString("deviceImeiNo", null));
            sb.append(",");
            sb.append(location.getLatitude());
            sb.append(",");
            sb.append(location.getLongitude());
            sb.append(",");
            sb.append(location.getAltitude());
            sb.append(",");
            sb.append(overallSpeed);
            sb.append(",");
            sb.append(epochTimestamp);
            sb.append(",");
            sb.append(location.getAccuracy());
            sb.append(",");
            sb.append(gpsConnection);
            sb.append(",");
            sb.append(Utility.Companion.getBatteryLevel(context));
            sb.append(",");
            sb.append(gpsFixStatus);
            sb.append(",");
            sb.append(gsmSignal);
            sb.append(",");
            sb.append(doorSensorStatus);
            sb.append(",");
            sb.append(Utility.Companion.getChargingStatus(context));
            sb.append(",");
            sb.append(Utility.Companion.getWifiSignalLevel(context));
            sb.append(",");
            // The following values are written back to back without separators
            sb.append(Utility.Companion.getGpsFlag(context));
            sb.append(Utility.Companion.hasMobileNetwork(context));
            sb.append(Utility.Companion.getPowerFlag(context));
            // The shutDown preference defaults to 1 when it was never stored. Because this run has
            // no separators, shutDown 1, mainPowerVoltage 12 and byteCount 0 make the tail of the
            // run read 1120, followed by the literal 00.
            sb.append(ServiceLocatorImpl.getInstance()
                    .getPrefsStore()
                    .getInt("shutDown", 1));
            sb.append(mainPowerVoltage);
            sb.append(byteCount);
            sb.append("00");
            sb.append(",");
            sb.append(networkType);
            sb.append(",");
            sb.append(tripId);
            sb.append(",");
            sb.append(studentId);
            // The CRLF terminator ends the record, so records written one after another stay
            // line-separated.
            sb.append("\r\n");

            return sb.toString();
        }
    }
}
