// Stand-in for Google Play services' maps library (no registry serves it here): the map's
// controls and gestures, as the stand-in map view honours them.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled;
    private boolean scrollGesturesEnabled = true;

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }
}
