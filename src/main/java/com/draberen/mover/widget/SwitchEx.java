/*
 * Draws a switch whose thumb position runs from 0 on the unchecked side to 1 on the checked side.
 * Each setChecked call, including the one CompoundButton makes when it is clicked, starts a
 * RepeatingStepRunnable unless one is already running. That runnable calls repeatStep through
 * UiDelayHelper until repeatStep clears autoRepeating, and onDraw places the thumb from
 * thumbPosition.
 */
package com.draberen.mover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch drawn as a track and a thumb. A click toggles it; the thumb then slides to its
 * new side one step per frame.
 */
public class SwitchEx extends CompoundButton {
    private static final float STEP = 0.125f;

    boolean autoRepeating = false;
    private float thumbPosition;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        thumbPosition = isChecked() ? 1f : 0f;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // The flag keeps one runnable at a time; a second toggle mid-slide only changes the target
        // that the running one steps toward.
        if (!autoRepeating) {
            autoRepeating = true;
            UiDelayHelper.post(new RepeatingStepRunnable(this));
        }
    }

    /**
     * Moves the thumb one step toward the checked side and stops repeating once it is there.
     */
    void repeatStep() {
        float target = isChecked() ? 1f : 0f;
        // Moves by at most STEP and never past the target, so the equality test below can end the
        // loop: from 0.9 toward 1 it moves 0.1 and lands exactly on 1, and from 0.5 toward 0 it
        // moves to 0.375.
        thumbPosition += Math.signum(target - thumbPosition) * Math.min(STEP, Math.abs(target - thumbPosition));
        if (thumbPosition == target) {
            autoRepeating = false;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float inset = h / 8;
        rect.set(inset, inset, getWidth() - inset, h - inset);
        int track = isChecked() ? Color.rgb(0x2E, 0x7D, 0x32) : Color.rgb(0x9E, 0x9E, 0x9E);
        paint.setColor(isEnabled() ? track : Color.rgb(0xE0, 0xE0, 0xE0));
        canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, paint);
        float radius = rect.height() / 2 - inset / 2;
        // The thumb center runs from half the track height in from the left end at 0 to the same
        // distance in from the right end at 1: a track 80 wide and 24 high with thumbPosition 0.5
        // gives rect.left + 12 + 28.
        float cx = rect.left + rect.height() / 2 + thumbPosition * (rect.width() - rect.height());
        paint.setColor(isEnabled() ? Color.WHITE : Color.rgb(0xF5, 0xF5, 0xF5));
        canvas.drawCircle(cx, h / 2, radius, paint);
    }
}
