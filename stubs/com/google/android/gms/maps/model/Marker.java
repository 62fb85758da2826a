/* Stand-in for Google Maps' Marker (stubs/, see README): one placed marker, shown by a view on its MapView. */
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

public final class Marker {
    private final MarkerOptions options;
    private final View view;

    public Marker(MarkerOptions options, View view) {
        this.options = options;
        this.view = view;
    }

    public LatLng getPosition() {
        return options.position;
    }

    /** The app gives its markers no title. */
    public String getTitle() {
        return null;
    }

    public void remove() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
