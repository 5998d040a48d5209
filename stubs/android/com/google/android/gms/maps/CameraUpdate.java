// Stand-in for Google Play services maps (not served by any registry): a camera move, worked out in
// Web Mercator (256 dp tiles) against the map's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int boundsPadding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int boundsPadding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.boundsPadding = boundsPadding;
    }

    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        if (bounds == null) return new CameraPosition(target, zoom, current.tilt, current.bearing);
        double tile = 256 * density;
        double lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude + 360) % 360 / 360;
        double latSpan = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
        // A map that has not been laid out yet (zero size) still gets a zoom here, worked out from
        // a width of 1, whereas the Maps SDK throws IllegalStateException when such a bounds
        // update is applied.
        double fitX = log2(Math.max(1, width - 2 * boundsPadding) / tile / lngSpan);
        double fitY = log2(Math.max(1, height - 2 * boundsPadding) / tile / latSpan);
        float fitted = (float) Math.max(2, Math.min(21, Math.min(fitX, fitY)));
        return new CameraPosition(bounds.getCenter(), fitted, 0f, 0f);
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
