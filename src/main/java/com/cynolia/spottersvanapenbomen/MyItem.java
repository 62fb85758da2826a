/*
 * Cluster item for one tree: a fixed map position plus the tree id that click handlers pass to
 * MainActivity.setTreeToView.
 */
package com.cynolia.spottersvanapenbomen;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MyItem implements ClusterItem
{
    private final LatLng mPosition;

    private String mID;

    public MyItem(double lat, double lng, String TreeID)
    {
        mPosition = new LatLng(lat, lng);

        mID = TreeID;
    }

    @Override
    public LatLng getPosition()
    {
        return mPosition;
    }

    public String getID()
    {
        return mID;
    }
}
