package com.google.android.gms.maps.model;

/**
 * Stand-in for the maps library's marker: position, icon, and whether its info window shows. The
 * renderer draws no info window: the title only decides whether one counts as shown, and a
 * marker is not dragged.
 */
public final class Marker {
    private LatLng position;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private String title;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The snippet is dropped here, unlike the real marker, which keeps it for getSnippet and its
     * info window.
     */
    public void setSnippet(String snippet) {
    }

    public void setDraggable(boolean draggable) {
    }

    /** An info window shows only for a marker with a title, as in the real library. */
    public void showInfoWindow() {
        infoWindowShown = title != null;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
