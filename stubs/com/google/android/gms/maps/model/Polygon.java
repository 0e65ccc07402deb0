// Stand-in for Google Play services' maps model (no registry serves it here): a filled shape on the stand-in map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<LatLng> points;

    public Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
