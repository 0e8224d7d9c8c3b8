// Stand-in for Google Maps' BitmapDescriptor (stubs/, see README): the marker icon's drawable resource.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
