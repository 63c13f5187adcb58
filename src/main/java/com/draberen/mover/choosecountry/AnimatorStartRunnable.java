/*
 * Wraps an AnimatorSet so starting it can be queued as a Runnable, for example on a Handler; run
 * starts the set on whichever thread executes it.
 */
package com.draberen.mover.choosecountry;

import android.animation.AnimatorSet;

class AnimatorStartRunnable implements Runnable {
    final ChooseCountryActivity activity;
    final AnimatorSet animatorSet;

    AnimatorStartRunnable(ChooseCountryActivity activity, AnimatorSet animatorSet) {
        this.activity = activity;
        this.animatorSet = animatorSet;
    }

    @Override
    public void run() {
        animatorSet.start();
    }
}
