package com.draberen.mover.util;

public class ThreadUtil {
    /**
     * Starts a new thread on every call, with no pooling.
     */
    public static void execute(Runnable p) {
        SafeRunnable r = new SafeRunnable(p);
        Thread t = new Thread(r);
        t.start();
    }
}
