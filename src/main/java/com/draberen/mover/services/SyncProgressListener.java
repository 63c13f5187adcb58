/*
 * Turns sync task callbacks into notifications and a one-time re-login toast for the sync service.
 * Each task type gets a notification whose state argument is 0 for start, 1 for progress, 2 for
 * success and 3 for error.
 */
package com.draberen.mover.services;

import com.draberen.mover.sync.TaskListener;
import com.draberen.mover.util.CloudSyncCommonUtil;

class SyncProgressListener implements TaskListener {
    final MoverSyncService service;

    SyncProgressListener(MoverSyncService service) {
        this.service = service;
    }

    @Override
    public void onCancel(int type) {
    }

    @Override
    public void onAuthError(int type) {
        CloudSyncCommonUtil.logDebug("MoverSyncService", "onClear" + type + this.service.reloginToastShown);
        // Locking the class makes the check and the set one step, so concurrent auth errors post a
        // single message.
        synchronized (MoverSyncService.class) {
            // Show the re-login toast only once
            if (!this.service.reloginToastShown) {
                // Message 1 makes ToastHandler show the re-login toast on the service's background
                // thread.
                this.service.handler.sendEmptyMessage(1);
                this.service.reloginToastShown = true;
            }
        }
    }

    @Override
    public void onStart(int type) {
        CloudSyncCommonUtil.showNotification(this.service, type, 0, new Object[]{Integer.valueOf(0)});
    }

    @Override
    public void onProgress(int type, long count, long total) {
        // The percentage is computed in long before the int cast; a count of 30 out of a total of
        // 120 gives 25.
        CloudSyncCommonUtil.showNotification(this.service, type, 1, new Object[]{Integer.valueOf((int) ((100L * count) / total))});
    }

    @Override
    public void onSuccess(int type) {
        CloudSyncCommonUtil.showNotification(this.service, type, 2, new Object[0]);
    }

    @Override
    public void onError(int type, int errorCode) {
        CloudSyncCommonUtil.showNotification(this.service, type, 3, new Object[0]);
    }
}
