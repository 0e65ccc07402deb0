// Stand-in for Google Play services' maps model (no registry serves it here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }
}
