/* Stand-in for Google Maps' OnStreetViewPanoramaReadyCallback (stubs/, see README). */
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
