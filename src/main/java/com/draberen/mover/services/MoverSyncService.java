package com.draberen.mover.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import com.draberen.accounts.SyncAccountListener;
import com.draberen.mover.sync.TaskListener;
import com.draberen.mover.util.CloudAvatarUtil;
import com.draberen.mover.util.CloudSyncCommonUtil;

public class MoverSyncService extends Service {
    Context context;
    ToastHandler handler;
    private SyncAccountListener mAccountListener = new AccountSyncListener(this);
    private TaskListener mListener = new SyncProgressListener(this);
    /**
     * Set on the first auth error and cleared when an account is added. While it is true, further
     * auth errors send no re-login toast.
     */
    boolean reloginToastShown;

    @Override
    public void onCreate() {
        CloudSyncCommonUtil.logDebug("MoverSyncService", "onCreate()");
        this.context = this;
        // Toasts are posted on this thread's looper, not the main one.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        this.handler = new ToastHandler(this, thread.getLooper());

        // Paired with the removals in onDestroy. Without them the managers keep a reference to the
        // destroyed service.
        CloudSyncCommonUtil.getSyncManager().addListener(this.mListener);
        CloudAvatarUtil.getCloudAccountManager(this).addListener(this.mAccountListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CloudSyncCommonUtil.logDebug("MoverSyncService", "onStartCommand()");
        // The system recreates the service after killing it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        CloudSyncCommonUtil.logDebug("MoverSyncService", "onBind()");
        // null means binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        CloudSyncCommonUtil.logDebug("MoverSyncService", "onDestroy()");

        CloudSyncCommonUtil.getSyncManager().removeListener(this.mListener);
        CloudAvatarUtil.getCloudAccountManager(this).removeListener(this.mAccountListener);
        // Ends the toast thread started in onCreate; a recreated service starts its own.
        this.handler.getLooper().quit();
    }
}
