/*
 * Callback through which SettingItemSwitch reports itself and its new checked state.
 */
package com.draberen.mover.widget;

public interface OnSwitchCheckedListener {
	public abstract void onSwitchChanged(SettingItemSwitch item, boolean isChecked);

}
