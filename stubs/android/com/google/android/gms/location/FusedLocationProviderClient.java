// Stand-in for Google Play services fused location (not served by any registry): takes its fixes from
// Android's LocationManager (GPS, and the fused provider where the device has one). As with the real
// client, a callback's registration is process-wide, so any client can remove it.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final Map<LocationCallback, LocationListener> LISTENERS = new HashMap<>();
    private final LocationManager manager;

    public FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last-known fix of the providers, or null. */
    public Task<Location> getLastLocation() {
        Location best = null;
        for (String provider : providers()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        return new Task<>(best);
    }

    /** Replaces any earlier registration of the callback; fixes come no faster than the fastest interval. */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        synchronized (LISTENERS) {
            LISTENERS.put(callback, listener);
        }
        for (String provider : providers()) {
            // Only the fastest interval and the displacement reach LocationManager; the request's
            // interval and priority are ignored, whereas the real client delivers at about the
            // interval and weighs the priority.
            manager.requestLocationUpdates(provider, request.getFastestInterval(), request.getSmallestDisplacement(), listener,
                    looper != null ? looper : Looper.getMainLooper());
        }
        return new Task<>(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.remove(callback);
        }
        if (listener != null) manager.removeUpdates(listener);
        return new Task<>(null);
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        List<String> all = manager.getAllProviders();
        if (all.contains(LocationManager.GPS_PROVIDER)) providers.add(LocationManager.GPS_PROVIDER);
        if (all.contains(LocationManager.FUSED_PROVIDER)) providers.add(LocationManager.FUSED_PROVIDER);
        return providers;
    }
}
