// Stand-in for Google Play services' maps model (no registry serves it here): a line on the
// stand-in map, which lists it in owner until it is removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        owner.remove(this);
    }
}
