package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maps library's map fragment (no map renderer here): a plain Fragment whose
 * view draws a grid and the markers, pans on drag, and hands a GoogleMap to getMapAsync callers
 * once the view exists.
 */
public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext());
        map = new GoogleMap(view);
        view.map = map;
        view.post(new Runnable() {
            @Override
            public void run() {
                for (OnMapReadyCallback callback : pending) {
                    callback.onMapReady(map);
                }
                pending.clear();
            }
        });
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map != null && getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(map);
                }
            });
        } else {
            pending.add(callback);
        }
    }

    static class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        GoogleMap map;
        private float lastX;
        private float lastY;
        private boolean dragging;

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setColor(Color.rgb(0xC8, 0xD0, 0xC0));
            for (int x = 0; x < getWidth(); x += 64) {
                canvas.drawLine(x, 0, x, getHeight(), paint);
            }
            for (int y = 0; y < getHeight(); y += 64) {
                canvas.drawLine(0, y, getWidth(), y, paint);
            }
            if (map == null) {
                return;
            }
            Projection projection = map.getProjection();
            for (Marker marker : map.getMarkers()) {
                Point p = projection.toScreenLocation(marker.getPosition());
                Drawable icon = marker.getIcon() == null ? null
                        : ContextCompat.getDrawable(getContext(), marker.getIcon().resourceId);
                if (icon != null && icon.getIntrinsicWidth() > 0) {
                    int w = icon.getIntrinsicWidth();
                    int h = icon.getIntrinsicHeight();
                    int left = Math.round(p.x - w * marker.getAnchorU());
                    int top = Math.round(p.y - h * marker.getAnchorV());
                    icon.setBounds(left, top, left + w, top + h);
                    icon.draw(canvas);
                } else {
                    paint.setColor(Color.rgb(0xD0, 0x30, 0x30));
                    // A marker with no icon, or with an icon that has no intrinsic size, is drawn
                    // as a plain red circle here, unlike the real map, which draws its default
                    // pin.
                    canvas.drawCircle(p.x, p.y, 16, paint);
                }
            }
        }

        /**
         * Only a one-finger drag pans here. Pinch zoom, double-tap zoom, fling, rotation and tilt
         * are not handled, unlike the real map, which supports all of these by default.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (map == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    if (!dragging && Math.hypot(dx, dy) < 8) {
                        return true;
                    }
                    if (!dragging) {
                        dragging = true;
                        map.onGestureStart();
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    map.onGesturePan(dx, dy);
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        map.onGestureEnd();
                    } else {
                        map.onTap(event.getX(), event.getY());
                    }
                    dragging = false;
                    return true;
                default:
                    return true;
            }
        }
    }
}
