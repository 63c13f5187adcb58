/*
 * Extends a text field with a tap zone on its right, as wide as the right padding after the
 * constructor has widened it by eyeSize; an eye drawable from EyeAnimationHandler is drawn there
 * on every draw. A tap released in that zone flips passwordVisible, sets the animation direction
 * and starts the animation, then posts a PasswordToggleRunnable to run after the current touch
 * event is handled. Input type changes go through applyInputType so the typeface survives them.
 */
package com.draberen.mover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * A password field with an eye at its right end; tapping the eye shows or hides the password
 * while the eye animates open or closed.
 */
public class PasswordEditText extends EditText {
    boolean passwordVisible = false;
    int visibleInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    int hiddenInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    private final EyeAnimationHandler eyeHandler;
    private final int eyeSize;

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        eyeHandler = new EyeAnimationHandler(this, context);
        // This is 24 dp in pixels: at density 2.0 the eye is 48 px square, and that much is added
        // to the right padding below.
        eyeSize = (int) (24 * context.getResources().getDisplayMetrics().density);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + eyeSize, getPaddingBottom());
        // Clears the class and variation bits (the low twelve) of the type set in XML but keeps
        // its flags, then starts in the hidden state without restarting input.
        applyInputType((getInputType() & 0xFFFFF000) | hiddenInputType, false);
    }

    /**
     * Sets the input type and keeps the typeface, which a password type would otherwise replace;
     * restartInput also tells the keyboard.
     */
    void applyInputType(int type, boolean restartInput) {
        Typeface typeface = getTypeface();
        setInputType(type);
        setTypeface(typeface);
        if (restartInput) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).restartInput(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event in the right padding strip is consumed, including down and move, so the text
        // never handles touches there; only ACTION_UP toggles, so one tap toggles once.
        if (event.getX() >= getWidth() - getPaddingRight()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                passwordVisible = !passwordVisible;
                eyeHandler.setDirection();
                eyeHandler.start();
                post(new PasswordToggleRunnable(this));
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable eye = eyeHandler.getCurrentFrameDrawable();
        // Adds the scroll offsets because the canvas scrolls with the text, then centers the eye
        // inside the right padding: width 300, right padding 64 and eyeSize 48 give left = 300 -
        // 64 + 8 = 244.
        int left = getScrollX() + getWidth() - getPaddingRight() + (getPaddingRight() - eyeSize) / 2;
        int top = getScrollY() + (getHeight() - eyeSize) / 2;
        eye.setBounds(left, top, left + eyeSize, top + eyeSize);
        eye.draw(canvas);
    }
}
