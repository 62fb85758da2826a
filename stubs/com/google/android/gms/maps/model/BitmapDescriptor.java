/* Stand-in for Google Maps' BitmapDescriptor (stubs/, see README): the drawable resource of a marker icon, 0 for the default pin. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
