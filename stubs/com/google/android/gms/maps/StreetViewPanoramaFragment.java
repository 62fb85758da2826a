/*
 * Stand-in for Google Maps' StreetViewPanoramaFragment (stubs/, see README): a framework fragment
 * showing a plain panel, whose panorama is handed to the callback on the main thread.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class StreetViewPanoramaFragment extends Fragment {
    private final StreetViewPanorama panorama = new StreetViewPanorama();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView panel = new TextView(getActivity());
        panel.setBackgroundColor(0xFF90A4AE);
        panel.setTextColor(0xFF000000);
        panel.setGravity(Gravity.CENTER);
        panel.setText("Street View");
        return panel;
    }

    public void getStreetViewPanoramaAsync(final OnStreetViewPanoramaReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStreetViewPanoramaReady(panorama);
            }
        });
    }
}
