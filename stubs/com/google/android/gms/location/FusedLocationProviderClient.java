package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' fused location client over the platform LocationManager: updates
 * come from the GPS provider, or the network provider for lower priorities, and the last known
 * fix is delivered first.
 */
public class FusedLocationProviderClient {
    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns nothing here, while Play services returns a Task for the request.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        if (manager == null) {
            return;
        }
        removeLocationUpdates(callback);
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // A missing permission or provider is swallowed here with no callback, while Play services
        // throws SecurityException without a location permission.
        try {
            Looper target = looper != null ? looper : Looper.getMainLooper();
            manager.requestLocationUpdates(provider, request.getFastestInterval(), 0, listener, target);
            listeners.put(callback, listener);
            final Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                new Handler(target).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLocationResult(LocationResult.create(Collections.singletonList(last)));
                    }
                });
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // no location permission, or the device lacks the provider
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null && manager != null) {
            manager.removeUpdates(listener);
        }
    }
}
