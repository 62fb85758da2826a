/*
 * Stand-in for Google Maps' MapView (stubs/, see README): a plain green field showing each marker
 * as a small view placed by an equirectangular projection around the camera. A tap on a marker goes
 * to the map's marker listener, a tap elsewhere to its map-click listener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapView extends FrameLayout {
    private static final int MARKER_SIZE = 32;
    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFC8E6C9);
    }

    /**
     * These lifecycle calls do nothing in this stub, whereas Google Maps' MapView needs them
     * forwarded to run its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public GoogleMap getMap() {
        return map;
    }

    Marker addMarker(MarkerOptions options) {
        ImageView view = new ImageView(getContext());
        int icon = options.getIcon().getResourceId();
        if (icon != 0) {
            view.setImageResource(icon);
        } else {
            ShapeDrawable pin = new ShapeDrawable(new OvalShape());
            pin.getPaint().setColor(0xFFD32F2F);
            view.setImageDrawable(pin);
        }
        final Marker marker = new Marker(options, view);
        view.setTag(marker);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map.markerClickListener != null) {
                    map.markerClickListener.onMarkerClick(marker);
                }
            }
        });
        addView(view, new LayoutParams(MARKER_SIZE, MARKER_SIZE));
        return marker;
    }

    /**
     * Latitude uses the same scale as longitude here, whereas Google Maps' Mercator projection
     * stretches latitudes away from the equator, so pixel positions differ from a real map.
     */
    private double pixelsPerDegree() {
        return 256 * Math.pow(2, map.zoom) / 360;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left, height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LatLng p = ((Marker) child.getTag()).getPosition();
            int x = (int) (width / 2 + (p.longitude - map.target.longitude) * pixelsPerDegree());
            int y = (int) (height / 2 - (p.latitude - map.target.latitude) * pixelsPerDegree());
            child.layout(x - MARKER_SIZE / 2, y - MARKER_SIZE, x + MARKER_SIZE / 2, y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && map.mapClickListener != null) {
            map.mapClickListener.onMapClick(new LatLng(
                    map.target.latitude - (event.getY() - getHeight() / 2) / pixelsPerDegree(),
                    map.target.longitude + (event.getX() - getWidth() / 2) / pixelsPerDegree()));
        }
        return true;
    }
}
