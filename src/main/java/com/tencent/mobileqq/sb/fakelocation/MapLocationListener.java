package com.tencent.mobileqq.sb.fakelocation;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * Callback for FusedLocationHelper fixes; newLocation is null when the Play services connection
 * fails.
 */
public interface MapLocationListener {
    public void onLocationChanged(Location newLocation, boolean fakeLocation);

    public void onLatLngChanged(LatLng latLng);
}
