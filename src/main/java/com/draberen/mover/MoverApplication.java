/*
 * Sets up the process-wide application object. onCreate records the instance, loads the stored
 * IMEI and agree time, and then starts the sync service, in that order.
 */
package com.draberen.mover;

import android.app.Application;
import android.view.ViewConfiguration;

import com.draberen.mover.util.CloudSyncCommonUtil;

public class MoverApplication extends Application {

    static MoverApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // ViewConfiguration.get builds and caches the view configuration for this context at
        // startup.
        ViewConfiguration.get(this);
        initModules();
    }

    public static MoverApplication getInstance() {
        if (instance == null) {
            instance = new MoverApplication();
        }
        return instance;
    }

    private void initModules() {	
        CloudSyncCommonUtil.loadImei(this);
        CloudSyncCommonUtil.loadAgreeTime(this);
        CloudSyncCommonUtil.startSyncService(this, true);
    }
}
