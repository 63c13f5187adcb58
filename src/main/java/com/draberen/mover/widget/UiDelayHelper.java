/*
 * Posts a Runnable to one static MainThreadHandler, created when the class loads, after a 16 ms
 * delay. The Runnable is carried in msg.obj under message code 1000.
 */
package com.draberen.mover.widget;

import android.os.Handler;
import android.os.Message;

public class UiDelayHelper {
    
    private final static Handler handler = new MainThreadHandler();
    
    public static void post(Runnable r) {
        Message msg = new Message();
        msg.what = 1000;
        msg.obj = r;
        
        handler.sendMessageDelayed(msg, 16L);
    }

}
