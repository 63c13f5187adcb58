/*
 * Runs the update check for the activity, passing false and null as the last two arguments of
 * UpdateChecker.checkUpdate.
 */
package com.draberen.accounts;

import com.draberen.settings.UpdateChecker;

class UpdateCheckRunnable implements Runnable {
    final MoverActivity activity;

    UpdateCheckRunnable(MoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UpdateChecker.checkUpdate(this.activity, false, null);
    }
}
