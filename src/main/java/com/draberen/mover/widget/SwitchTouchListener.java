/*
 * Consumes every touch on the view it is set on by returning true, so that view's own touch
 * handling never receives the events.
 */
package com.draberen.mover.widget;

import android.view.MotionEvent;
import android.view.View;

class SwitchTouchListener implements View.OnTouchListener {

    final SettingItemSwitch switchView;

    SwitchTouchListener(SettingItemSwitch switchView) {
        super();
        this.switchView = switchView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

}
