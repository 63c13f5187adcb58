package com.draberen.accounts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Keeps animating true from start to end. A cancelled animation also clears it, because Animator
 * calls onAnimationEnd after onAnimationCancel.
 */
class AnimationFlagListener extends AnimatorListenerAdapter {
    final BaseFragment _this;

    AnimationFlagListener(final BaseFragment _this) {
        this._this = _this;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        _this.backBlocked = false;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        _this.backBlocked = true;
    }
}
