/*
 * Keeps the activity's cached account profile in step with account events. Field changes are
 * written into it by numeric type. Removal cancels any sync on a settings page at the top of the
 * stack, clears the profile and posts message 3 to the activity handler. Addition reloads the
 * profile from the account store.
 */
package com.draberen.accounts;

import android.accounts.Account;

import com.draberen.mover.SettingFragment;
import com.draberen.mover.util.CloudAvatarUtil;

class AccountChangeListener implements SyncAccountListener {
    final MoverActivity activity;

    AccountChangeListener(MoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFieldChanged(int type, String value) {
        // Types outside 0 to 6 match no case and change nothing.
        switch (type) {
        case 0:
            activity.accountInfo.setPhone(value);
            break;
        case 1:
            activity.accountInfo.setEmail(value);
            break;
        case 2:
            activity.accountInfo.setNickname(value);
            break;
        case 3:
            // Boolean.valueOf gives true only for "true" in any letter case; any other text, or
            // null, gives false.
            activity.accountInfo.setEmailVerify(Boolean.valueOf(value));
            break;
        case 4:
            activity.accountInfo.setPhoneVerify(Boolean.valueOf(value));
            break;
        case 5:
            activity.accountInfo.setPhotoMd5(value);
            break;
        case 6:
            activity.accountInfo.setTicket(value);
            break;
        }
    }

    @Override
    public void onAccountRemoved(Account account) {
        // Reads the top of the activity's fragment stack, so it expects at least one page to be on
        // it.
        BaseFragment fragment = activity.fragmentStack.get(activity.fragmentStack.size() - 1);
        if (fragment instanceof SettingFragment) {
            ((SettingFragment) fragment).cancelSync();
        }
        activity.accountInfo = null;

        activity.handler.sendEmptyMessage(3);
    }

    @Override
    public void onAccountAdded(Account account) {
        activity.accountInfo = CloudAvatarUtil.getCloudAccount(activity.context);
    }
}
