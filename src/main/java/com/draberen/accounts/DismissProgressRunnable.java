/*
 * Posts message 8 to the fragment's handler, so it can run from any thread or as a delayed post.
 */
package com.draberen.accounts;

class DismissProgressRunnable implements Runnable {
    final BaseFragment fragment;

    DismissProgressRunnable(final BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.handler.sendEmptyMessage(8);
    }
}
