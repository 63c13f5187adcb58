/*
 * Wraps a Runnable so any Throwable it throws is printed instead of reaching the thread's
 * uncaught-exception handler.
 */
package com.draberen.mover.util;

final class SafeRunnable implements Runnable {
    final Runnable runnable;

    SafeRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            this.runnable.run();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
