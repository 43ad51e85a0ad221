package com.google.android.gms.location;

/** Stand-in for Play services' answer that the location settings are satisfied. */
public class LocationSettingsResponse {
}
