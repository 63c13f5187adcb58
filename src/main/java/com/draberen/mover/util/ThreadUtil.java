/*
 * Starts a fresh thread per task, wrapped in SafeRunnable.
 */
package com.draberen.mover.util;

public class ThreadUtil {
    public static void execute(Runnable task) {
        new Thread(new SafeRunnable(task)).start();
    }
}
