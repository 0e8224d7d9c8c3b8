// Stand-in for Google Maps' Projection (stubs/, see README): Web Mercator screen pixels around the
// camera's target at its zoom, with the target at the centre of the map's view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double worldSize;
    private final double originX;
    private final double originY;

    Projection(LatLng target, float zoom, int width, int height) {
        worldSize = 256 * Math.pow(2, zoom);
        originX = x(target.longitude) - width / 2.0;
        originY = y(target.latitude) - height / 2.0;
    }

    private double x(double longitude) {
        return (longitude + 180) / 360 * worldSize;
    }

    private double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(x(location.longitude) - originX),
                (int) Math.round(y(location.latitude) - originY));
    }

    public LatLng fromScreenLocation(Point point) {
        double longitude = (point.x + originX) / worldSize * 360 - 180;
        double n = Math.PI * (1 - 2 * (point.y + originY) / worldSize);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), longitude);
    }
}
