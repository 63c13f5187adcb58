/*
 * Applies a checked value captured at construction to a SwitchEx when run, so the change can be
 * posted for later.
 */
package com.draberen.mover.widget;

class SwitchCheckRunnable implements Runnable {

    final SwitchEx switchEx;
    final boolean checked;

    SwitchCheckRunnable(SwitchEx switchEx, boolean checked) {
        super();
        this.switchEx = switchEx;
        this.checked = checked;
    }

    @Override
    public void run() {
        switchEx.setChecked(checked);
    }

}
