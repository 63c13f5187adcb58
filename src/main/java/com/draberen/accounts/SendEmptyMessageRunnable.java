package com.draberen.accounts;

class SendEmptyMessageRunnable implements Runnable {
    final BaseFragment _this;

    SendEmptyMessageRunnable(final BaseFragment _this) {
        this._this = _this;
    }

    @Override
    public void run() {
        // Posts message 8, the same message AccountRemoveCallbackImpl sends after a removal.
        _this.handler.sendEmptyMessage(8);
    }
}
