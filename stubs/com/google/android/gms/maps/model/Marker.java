// Stand-in for Google Play services' maps model (no registry serves it here): a marker on the
// stand-in map, which lists it in owner until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final String title;
    private final boolean draggable;
    private LatLng position;
    private BitmapDescriptor icon;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        title = options.title;
        draggable = options.draggable;
        position = options.position;
        icon = options.icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void remove() {
        owner.remove(this);
    }
}
