package com.torvavio.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torvavio.R;
import com.torvavio.interfaces.GPSStatusSwitch;

/** The GPS recording switch: a tap flips it, and every state it takes is reported to listener. */
public class ChangeMeasuringSwitch extends TextView {
    public GPSStatusSwitch listener;
    private boolean active;

    public ChangeMeasuringSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setGpsActive(!active);
            }
        });
    }

    /** Sets the switch on (GPS recording) or off. */
    public void setGpsActive(boolean active) {
        this.active = active;
        setText(active ? R.string.gps_switch_on : R.string.gps_switch_off);
        setBackgroundColor(active ? 0xFF2E7D32 : 0xFF616161);
        if (listener != null) {
            listener.onStatusChanged(active);
        }
    }
}
