// Stand-in for Google Play services' maps model (no registry serves it here): a marker icon, by resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
