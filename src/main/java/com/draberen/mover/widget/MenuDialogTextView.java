/*
 * A text view that, once wider than the screen's shorter side, ignores touches in a band near its
 * left and right edges so they neither press nor click it. At or below that width it behaves like
 * a plain text view.
 */
package com.draberen.mover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.TextView;

public class MenuDialogTextView extends TextView {
    private float edgeSlop;
    private int screenMin;

    public MenuDialogTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The band is 93 dp in pixels plus 0.5 for rounding; at density 2.0 it is 186.5 px.
        this.edgeSlop = (93.0f * metrics.density) + 0.5f;
        // Taking the smaller of width and height keeps the threshold the same in either
        // orientation.
        this.screenMin = Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int w = getWidth();
        if (w <= this.screenMin) {
            return super.onTouchEvent(ev);
        }
        // When wider than the screen's short side, touches near either edge are consumed
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            // A down inside the edge band is swallowed, so no press starts there.
            case MotionEvent.ACTION_DOWN:
                if (x < this.edgeSlop || x > ((float) w) - this.edgeSlop) {
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                // A gesture that slides into the band is unpressed and its move or up is consumed,
                // so releasing there does not click.
                if (x < this.edgeSlop || x > ((float) w) - this.edgeSlop) {
                    setPressed(false);
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }
}
