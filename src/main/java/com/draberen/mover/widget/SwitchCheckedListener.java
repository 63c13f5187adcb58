/*
 * Relays check changes from SettingItemSwitch's inner button to the item's
 * OnSwitchCheckedListener, logging each change first.
 */
package com.draberen.mover.widget;

import android.widget.CompoundButton;

import com.draberen.mover.util.CloudSyncCommonUtil;

class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final SettingItemSwitch switchView;

    SwitchCheckedListener(SettingItemSwitch switchView) {
        super();
        this.switchView = switchView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CloudSyncCommonUtil.logDebug("SettingItemSwitch", "mSwitch  onCheckedChanged:" + isChecked);

        // With no listener the change is only logged.
        if (switchView.listener != null) {
            // The button is tagged with the item's view ID before the callback runs, so the ID is
            // on the tag when the listener reads it.
            buttonView.setTag(switchView.getId());
            switchView.listener.onSwitchChanged(switchView, isChecked);
        }

    }
}
