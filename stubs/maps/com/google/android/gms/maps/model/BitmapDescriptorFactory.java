// Stand-in for Google Maps' BitmapDescriptorFactory (stubs/, see README).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
