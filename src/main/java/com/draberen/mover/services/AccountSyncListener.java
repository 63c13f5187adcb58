/*
 * Reacts to cloud account changes for the sync service. Removing the account wipes local sync
 * state, and adding one re-arms the single re-login toast that auth errors trigger.
 */
package com.draberen.mover.services;

import android.accounts.Account;

import com.draberen.accounts.SyncAccountListener;
import com.draberen.mover.db.SyncDao;
import com.draberen.mover.util.CloudSyncCommonUtil;

class AccountSyncListener implements SyncAccountListener {
    final MoverSyncService service;

    AccountSyncListener(MoverSyncService service) {
        this.service = service;
    }

    /**
     * Field changes need no action here.
     */
    @Override
    public void onFieldChanged(int what, String field) {
    }

    @Override
    public void onAccountRemoved(Account account) {
        // A removed account resets all local sync state: enabled items, config, queued tasks,
        // notifications, the log and the cached avatar.
        CloudSyncCommonUtil.setEnabledSyncItem(this.service.context, 0);
        CloudSyncCommonUtil.clearConfig(this.service.context);
        CloudSyncCommonUtil.getSyncManager().cancelAll();
        CloudSyncCommonUtil.cancelAllNotifications(this.service.context);
        new SyncDao(this.service.context).clearLog();
        CloudSyncCommonUtil.deleteFile(this.service.context, "avatar.png");
    }

    @Override
    public void onAccountAdded(Account account) {
        // Clearing the flag lets the next auth error show the re-login toast again.
        this.service.reloginToastShown = false;
    }
}
