package com.google.android.gms.location;

/**
 * Stand-in for Play services' location settings request. The check it goes to asks for any
 * enabled provider, so the requests added are not kept.
 */
public class LocationSettingsRequest {

    public static class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
