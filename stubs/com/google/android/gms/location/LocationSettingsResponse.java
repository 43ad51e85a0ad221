package com.google.android.gms.location;

/** Stand-in for Play services' answer that the location settings are satisfied. */
public class LocationSettingsResponse {
    private final boolean gpsUsable;
    private final boolean networkUsable;

    public LocationSettingsResponse(boolean gpsUsable, boolean networkUsable) {
        this.gpsUsable = gpsUsable;
        this.networkUsable = networkUsable;
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }

    public boolean isNetworkLocationUsable() {
        return networkUsable;
    }
}
