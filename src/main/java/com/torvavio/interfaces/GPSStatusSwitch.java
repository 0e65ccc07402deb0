package com.torvavio.interfaces;

/** Each state ChangeMeasuringSwitch is set to or tapped into, repeated states included. */
public interface GPSStatusSwitch {
    void onStatusChanged(boolean isGpsActive);
}
