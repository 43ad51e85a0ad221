package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maps library's map (a renderer that is not rebuilt): it keeps the camera
 * position and the markers, projects between screen and map through its view's size, and tells
 * the camera listeners of gesture pans and animated moves.
 */
public class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraIdleListener idleListener;
    private OnCameraMoveListener moveListener;
    private OnCameraMoveCanceledListener canceledListener;
    private OnCameraMoveStartedListener startedListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    /**
     * Stored but never called in this stub, while the map library calls it when a camera move is
     * interrupted.
     */
    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        canceledListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        startedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /**
     * Not part of the library's GoogleMap; this returns the live list that addMarker appends to.
     */
    public List<Marker> getMarkers() {
        return markers;
    }

    public Projection getProjection() {
        return new Projection(camera.target, camera.zoom, view.getWidth(), view.getHeight());
    }

    /** Moves the camera at once, then reports start, move and idle on the main thread. */
    public void animateCamera(final CameraUpdate update) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (startedListener != null) {
                    startedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_API_ANIMATION);
                }
                // Only one onCameraMove follows this jump, while the map library reports moves
                // throughout the animation.
                camera = new CameraPosition(update.target, update.zoom);
                view.invalidate();
                if (moveListener != null) {
                    moveListener.onCameraMove();
                }
                if (idleListener != null) {
                    idleListener.onCameraIdle();
                }
            }
        });
    }

    void onGestureStart() {
        if (startedListener != null) {
            startedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
        }
    }

    /** Pans so that the content follows the finger by (dx, dy) pixels. */
    void onGesturePan(float dx, float dy) {
        Point centre = new Point(Math.round(view.getWidth() / 2f - dx), Math.round(view.getHeight() / 2f - dy));
        camera = new CameraPosition(getProjection().fromScreenLocation(centre), camera.zoom);
        view.invalidate();
        if (moveListener != null) {
            moveListener.onCameraMove();
        }
    }

    void onGestureEnd() {
        if (idleListener != null) {
            idleListener.onCameraIdle();
        }
    }

    /** A tap within 48 px of a marker's point clicks the nearest one. */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        Marker hit = null;
        double best = 48;
        for (Marker marker : markers) {
            Point p = projection.toScreenLocation(marker.getPosition());
            double d = Math.hypot(p.x - x, p.y - y);
            if (d <= best) {
                best = d;
                hit = marker;
            }
        }
        // When the listener does not consume the click, only the info window opens here, while the
        // library's default also centres the camera on the marker.
        if (hit != null && (markerClickListener == null || !markerClickListener.onMarkerClick(hit))) {
            hit.showInfoWindow();
        }
        view.invalidate();
    }
}
