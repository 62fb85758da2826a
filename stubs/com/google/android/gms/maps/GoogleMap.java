/*
 * Stand-in for Google Maps' GoogleMap (stubs/, see README): keeps the camera and the listeners, and
 * places markers as views on its MapView. It draws no map tiles.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final MapView view;
    LatLng target = new LatLng(0, 0);
    float zoom = 2;
    OnMarkerClickListener markerClickListener;
    OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        view.requestLayout();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(new CameraPosition(target, zoom));
        }
    }

    public Marker addMarker(MarkerOptions options) {
        return view.addMarker(options);
    }

    /**
     * Removes every child view of the MapView, so all markers placed by addMarker go; Google Maps'
     * clear likewise removes all markers, polylines, polygons and overlays.
     */
    public void clear() {
        view.removeAllViews();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** The stand-in has no device location to show. */
    public void setMyLocationEnabled(boolean enabled) {
    }
}
