package com.torvavio.interfaces;

import android.view.MotionEvent;

/** A touch on the map, forwarded by MyMapFragment. */
public interface MyTouchListener {
    void onTouch(MotionEvent event);
}
