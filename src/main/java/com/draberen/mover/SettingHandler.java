/*
 * Sends each UI message to SettingFragment by code. Task events 1, 2, 3 and 7 go to
 * handleSyncMessage and 10 to handleStateMessage. Codes 8 and 9 set the contacts and calendar
 * counts from arg1, 16 reloads user info, and any other code is ignored.
 */
package com.draberen.mover;

import android.os.Handler;
import android.os.Message;

class SettingHandler extends Handler {

    final SettingFragment fragment;

    SettingHandler(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case 1:
            case 2:
            case 3:
            case 7:
                fragment.handleSyncMessage(what, msg);
                break;
            case 10:
                fragment.handleStateMessage(msg);
                break;
            case 8:
                int count = msg.arg1;
                // The count is skipped while the switch shows a sync, so a running sync isn't
                // overwritten. For example, arg1 5 fills the quantity-5 form with 5.
                if (!fragment.contactsSwitch.isSyncing())
                    fragment.contactsSwitch.setCount(fragment.resources.getQuantityString(
                            R.plurals.detail_content_contacts, count, count));
                break;
            case 9:
                count = msg.arg1;
                if (!fragment.calendarSwitch.isSyncing())
                    fragment.calendarSwitch.setCount(fragment.resources.getQuantityString(
                            R.plurals.detail_content_calendars, count, count));

                break;
            case 16:
                fragment.refreshUserInfo();
                break;
        }
    }
}
