/*
 * Repeats SwitchEx.repeatStep, reposting itself through UiDelayHelper after each step while
 * autoRepeating is set; clearing the flag ends the loop at the next run.
 */
package com.draberen.mover.widget;

final class RepeatingStepRunnable implements Runnable {

    final SwitchEx switchEx;

    RepeatingStepRunnable(SwitchEx switchEx) {
        super();
        this.switchEx = switchEx;
    }

    @Override
    public void run() {
        if (switchEx.autoRepeating) {
            switchEx.repeatStep();
            UiDelayHelper.post(this);
        }
    }

}
