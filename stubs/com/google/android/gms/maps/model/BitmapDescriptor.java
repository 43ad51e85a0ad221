package com.google.android.gms.maps.model;

/** Stand-in for the maps library's marker image: a drawable resource id. */
public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
