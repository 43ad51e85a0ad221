package com.google.android.gms.maps.model;

/** Stand-in for the maps library's camera position: the centre and the zoom level. */
public final class CameraPosition {
    /**
     * Holds no tilt or bearing, unlike the real class.
     */
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
