package com.draberen.accounts;

import com.draberen.mover.util.CloudSyncCommonUtil;

class AccountRemoveCallbackImpl implements ResultCallback {
    final BaseFragment _this;

    AccountRemoveCallbackImpl(BaseFragment fragment) {
        this._this = fragment;
    }

    /**
     * On successful removal, posts message 8, sets the enabled sync items to 0 and turns sync off.
     */
    @Override
    public void onFirstResult(String result) {
        _this.handler.sendEmptyMessage(8);
        CloudSyncCommonUtil.setEnabledSyncItem(_this.context, 0);
        CloudSyncCommonUtil.disableSync(_this.context);
    }

    @Override
    public void onSecondResult(String result) {
    }

    /**
     * Failed removal only posts message 8. The removal-start callback above is ignored.
     */
    @Override
    public void onThirdResult(String result) {
        _this.handler.sendEmptyMessage(8);
    }
}
