// Stand-in for Google Play services' maps library (no registry serves it here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
