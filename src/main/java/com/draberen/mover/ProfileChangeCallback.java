/*
 * Turns any change to an account profile field into empty message 16 on the fragment's
 * settingHandler, without passing on which field changed or its new value.
 */
package com.draberen.mover;

import com.draberen.accounts.AccountProfileListener;

class ProfileChangeCallback implements AccountProfileListener {
	final SettingFragment fragment;

	ProfileChangeCallback(SettingFragment settingfragment) {
		super();
		fragment = settingfragment;
	}

	@Override
	public void onFieldChanged(int fieldType, String fieldValue) {
		fragment.settingHandler.sendEmptyMessage(16);

	}
}
