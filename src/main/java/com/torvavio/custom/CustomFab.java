/*
 * Builds a vertical panel of text buttons from up to three FabPojo slots. A click is reported
 * through FabClick with the clicked slot set and the other two null.
 */
package com.torvavio.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvavio.interfaces.FabClick;
import com.torvavio.pojo.FabPojo;

/** A panel of up to three buttons, each with its FabPojo's icon and name. */
public class CustomFab extends LinearLayout {
    /**
     * While null, clicks are ignored.
     */
    public FabClick listener;

    public CustomFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows a button for each FabPojo that is not null. */
    public void setFabs(FabPojo one, FabPojo two, FabPojo three) {
        // Clears the earlier buttons so each call replaces the panel instead of adding to it.
        removeAllViews();
        final FabPojo[] fabs = {one, two, three};
        for (int i = 0; i < fabs.length; i++) {
            if (fabs[i] == null) {
                continue;
            }
            // This is the slot index, not the position on screen: with setFabs(null, a, b) the top
            // button reports (null, a, null).
            final int clicked = i;
            TextView button = new TextView(getContext());
            button.setText(fabs[i].getName());
            button.setTextSize(18);
            button.setTextColor(0xFF212121);
            // The icon is a drawable resource id drawn left of the text; 0 draws none.
            button.setCompoundDrawablesWithIntrinsicBounds(fabs[i].getIcon(), 0, 0, 0);
            button.setCompoundDrawablePadding(16);
            button.setPadding(24, 16, 24, 16);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onFabClick(clicked == 0 ? fabs[0] : null, clicked == 1 ? fabs[1] : null, clicked == 2 ? fabs[2] : null);
                    }
                }
            });
            addView(button);
        }
    }
}
