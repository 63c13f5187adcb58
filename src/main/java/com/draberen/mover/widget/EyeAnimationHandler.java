/*
 * Steps an eye frame animation one frame at a time on the looper of the thread that built it, so a
 * PasswordEditText can draw the frame that matches its password-visibility state. The constructor
 * loads the animation and puts the frame index at the end that matches editText.passwordVisible.
 * setDirection picks the step sign, and start posts a message that calls advanceFrame.
 * advanceFrame moves one frame, schedules the next step and invalidates the edit text so it
 * redraws getCurrentFrameDrawable. Call setDirection before start, because direction is 0 until
 * then and a zero step never moves the frame.
 */
package com.draberen.mover.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.draberen.mover.R;

final class EyeAnimationHandler extends Handler {
    private final AnimationDrawable animation;
    private int frameIndex;
    /**
     * Either +1 or -1 after setDirection; while it is 0, advanceFrame only redraws and
     * getRemainingDuration returns 0.
     */
    private int direction;
    private final int frameCount;

    
    final PasswordEditText editText;

    public EyeAnimationHandler(PasswordEditText edit, Context context) {
        super();
        this.editText = edit;
        animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.pwd_eye_open_close_anim);
        frameCount = animation.getNumberOfFrames();
        resetFrame();
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_START:
        	advanceFrame();
        	
            break;
        case MSG_ADVANCE_FRAME:
        	advanceFrame();
        	
            break;
        }
    }


    Drawable getCurrentFrameDrawable() {
        return animation.getFrame(frameIndex);
    }

    void resetFrame() {
        // A visible password starts at frame 0 and a hidden one at the last frame, so a step of +1
        // or -1 plays toward the opposite end.
        frameIndex = editText.passwordVisible ? 0 : frameCount - 1;
    }

    void setDirection() {
        direction = editText.passwordVisible ? 1 : -1;
    }

    /**
     * Multiplies the current frame's duration by the frames left in the step direction, using that
     * one duration for every remaining frame; with 10 frames, index 3 and 50 ms, forward gives
     * 50*7=350 and backward 50*3=150.
     */
    int getRemainingDuration() {

        int duration = animation.getDuration(frameIndex);
        if (direction > 0) {
            return duration * (frameCount - frameIndex);
        } else if (direction < 0) {
            return duration * frameIndex;
        } else {
            return 0;
        }
    }

    void advanceFrame() {
        // Only one animation at a time, cancel scheduled advance if any
        removeMessages(MSG_ADVANCE_FRAME);

        int nextFrame = frameIndex + direction;
        // At either end nextFrame falls out of range, for example index frameCount-1 with
        // direction +1, so nothing is scheduled and the animation stops.
        if (nextFrame >= 0 && nextFrame < frameCount) {
            // The delay is the duration of the frame being left, read before frameIndex moves.
            int duration = animation.getDuration(frameIndex);
            frameIndex = nextFrame;
            sendEmptyMessageDelayed(MSG_ADVANCE_FRAME, duration);
        }

        // Runs even when no step was taken, so the end frame is still drawn.
        editText.invalidate();

    }

    private static final int MSG_START = 0;
    private static final int MSG_ADVANCE_FRAME = 1;

    void start() {
        sendEmptyMessage(MSG_START);
    }

}
