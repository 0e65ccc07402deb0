// Stand-in for Google Play services' maps library (no registry serves it here): the map's
// controls and gestures. The stand-in view shows the zoom controls; it never pans, so the scroll
// setting has no effect.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled;

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }
}
