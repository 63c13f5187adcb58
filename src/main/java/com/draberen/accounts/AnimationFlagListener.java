package com.draberen.accounts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Keeps backBlocked true from start to end. A cancelled animation also clears it, because Animator
 * calls onAnimationEnd after onAnimationCancel.
 */
class AnimationFlagListener extends AnimatorListenerAdapter {
    final BaseFragment fragment;

    AnimationFlagListener(final BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        fragment.backBlocked = false;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        fragment.backBlocked = true;
    }
}
