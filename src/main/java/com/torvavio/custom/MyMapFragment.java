/*
 * Passes each touch on the map fragment's view to a MyTouchListener before the map handles it.
 */
package com.torvavio.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;
import com.torvavio.interfaces.MyTouchListener;

/** The map fragment whose touches also go to listener while it is set; the map still gets them. */
public class MyMapFragment extends SupportMapFragment {
    public MyTouchListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The listener goes on the view the parent fragment creates, and an OnTouchListener runs
        // before that view's own touch handling.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null) {
                    listener.onTouch(event);
                }
                // Returning false leaves the event unconsumed, so the map's gestures still work.
                return false;
            }
        });
        return view;
    }
}
