// Stand-in for Google Play services' maps library (no registry serves it here): Web Mercator
// around the camera, 256 * 2^zoom pixels for the world and the view's centre at the target.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double world;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height) {
        world = 256 * Math.pow(2, zoom);
        centerX = worldX(target.longitude);
        centerY = worldY(target.latitude);
        this.width = width;
        this.height = height;
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * world;
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(worldX(latLng.longitude) - centerX + width / 2.0),
                (int) Math.round(worldY(latLng.latitude) - centerY + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = point.x - width / 2.0 + centerX;
        double y = point.y - height / 2.0 + centerY;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world)))), x / world * 360 - 180);
    }
}
