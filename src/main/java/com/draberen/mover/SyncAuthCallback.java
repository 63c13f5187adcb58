package com.draberen.mover;

import com.draberen.accounts.AccountProfileListener;

class SyncAuthCallback implements AccountProfileListener {
	final SettingFragment fragment;

	SyncAuthCallback(SettingFragment settingfragment) {
		super();
		fragment = settingfragment;
	}

	@Override
	public void onFieldChanged(int fieldType, String fieldValue) {
		// Any profile field change, whatever its type or value, posts message 16.
		fragment.settingHandler.sendEmptyMessage(16);

	}
}
