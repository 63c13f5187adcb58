/*
 * Performs a click on a SwitchEx when run, so a click can be posted and fired later through the
 * normal click path.
 */
package com.draberen.mover.widget;

final class SwitchClickRunnable implements Runnable {

    final SwitchEx switchEx;

    SwitchClickRunnable(SwitchEx switchEx) {
        super();
        this.switchEx = switchEx;
    }

    @Override
    public void run() {
        switchEx.performClick();
    }

}
