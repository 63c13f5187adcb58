/*
 * Runs on the given Looper to count contacts and calendar events on request, store each count
 * through CloudSyncCommonUtil.saveCount, and report it to the fragment's settingHandler as what 8
 * for contacts or what 9 for calendar events.
 */
package com.draberen.mover;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.draberen.mover.util.CloudSyncCommonUtil;

class CountHandler extends Handler {
	final SettingFragment fragment;

	public CountHandler(SettingFragment settingfragment, Looper looper) {
		super(looper);
		fragment = settingfragment;
	}

	@Override
	public void handleMessage(Message message) {
		// what 0 refreshes both counts, 1 only contacts and 2 only calendar events; any other
		// value does nothing.
		switch (message.what) {
		case 0:
			reportContactCount();
			reportCalendarCount();
			break;

		case 1:
			reportContactCount();
			break;

		case 2:
			reportCalendarCount();
			break;
		}

	}

	private void reportContactCount() {
		Message message = new Message();
		message.what = 8;
		int count = CloudSyncCommonUtil.countContacts(fragment.context);
		// Stored under type 1 as a decimal string, taken from a second countContacts call rather
		// than from count.
		CloudSyncCommonUtil.saveCount(fragment.context,
				Integer.valueOf(1),
				String.valueOf(CloudSyncCommonUtil.countContacts(fragment.context)));
		// Sent to settingHandler as what 8 with the count in arg1.
		message.arg1 = count;
		fragment.settingHandler.sendMessage(message);

	}

	private void reportCalendarCount() {
		Message message = new Message();
		message.what = 9;
		int count = CloudSyncCommonUtil.countCalendarEvents(fragment.context);
		CloudSyncCommonUtil.saveCount(fragment.context,
				Integer.valueOf(2),
				String.valueOf(CloudSyncCommonUtil.countCalendarEvents(fragment.context)));
		// Sent to settingHandler as what 9 with the count in arg1.
		message.arg1 = count;
		fragment.settingHandler.sendMessage(message);
	}
}
