/*
 * Reacts to the end of an animation by restoring screenLayout to fill its parent and then queuing
 * PanelVisibilityRunnable on the activity's handler to reset the views; start, repeat and cancel
 * are ignored.
 */
package com.draberen.mover.choosecountry;

import android.animation.Animator;
import android.widget.FrameLayout;

class PanelAnimatorListener implements Animator.AnimatorListener {
    final ChooseCountryActivity activity;

    PanelAnimatorListener(ChooseCountryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.screenLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Posting runs the visibility changes in a later handler message, after this callback and
        // the layout change have returned.
        activity.handler.post(new PanelVisibilityRunnable(this));
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }
}
