/* Stand-in for Google Maps' StreetViewPanoramaLocation (stubs/, see README): where a panorama stands. */
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaLocation {
    public final LatLng position;

    public StreetViewPanoramaLocation(LatLng position) {
        this.position = position;
    }
}
