/*
 * A frame layout that paints a shadow drawable across its full width along its top edge, with the
 * height from a dimension resource. It draws after its children, so the shadow appears above them.
 */
package com.draberen.mover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.draberen.mover.R;

public class ShawdowView extends FrameLayout {
    private Drawable shadowDrawable;
    private int shadowHeight;

    private void loadResources(Context context) {
        this.shadowDrawable = context.getResources().getDrawable(R.drawable.titlebar_shadow);
        this.shadowHeight = context.getResources().getDimensionPixelOffset(R.dimen.actionbar_shadow_h);
    }

    public ShawdowView(Context context) {
        super(context);
        loadResources(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Bounds are set on every draw so the shadow follows changes in width.
        this.shadowDrawable.setBounds(0, 0, getWidth(), this.shadowHeight);
        this.shadowDrawable.draw(canvas);
    }
}
