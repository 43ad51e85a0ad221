package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

/** Stand-in for Play services' location settings status codes. */
public class LocationSettingsStatusCodes extends CommonStatusCodes {
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;
}
