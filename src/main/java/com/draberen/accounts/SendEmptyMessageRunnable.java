package com.draberen.accounts;

class SendEmptyMessageRunnable implements Runnable {
    final BaseFragment fragment;

    SendEmptyMessageRunnable(final BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Posts message 8, the same message AccountRemoveCallbackImpl sends after a removal.
        fragment.handler.sendEmptyMessage(8);
    }
}
