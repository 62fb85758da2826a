/* Stand-in for the maps utility library's DefaultClusterRenderer (stubs/, see README): lets a subclass dress each item's marker. */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

public class DefaultClusterRenderer<T extends ClusterItem> {
    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    public void renderItem(T item, MarkerOptions markerOptions) {
        onBeforeClusterItemRendered(item, markerOptions);
    }
}
