package com.draberen.mover.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the Runnable carried in msg.obj on the main thread.
 */
class MainThreadHandler extends Handler {

    MainThreadHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        ((Runnable) msg.obj).run();
    }
}
