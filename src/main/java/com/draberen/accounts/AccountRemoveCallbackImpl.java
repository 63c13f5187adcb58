package com.draberen.accounts;

import com.draberen.mover.MoverApplication;
import com.draberen.mover.util.CloudSyncCommonUtil;

class AccountRemoveCallbackImpl implements ResultCallback {
    final BaseFragment fragment;

    AccountRemoveCallbackImpl(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * On successful removal, posts message 8, sets the enabled sync items to 0 and turns sync off.
     * The removal may end after the page is destroyed, so the writes go through the application.
     */
    @Override
    public void onSuccess(String result) {
        fragment.handler.sendEmptyMessage(8);
        CloudSyncCommonUtil.setEnabledSyncItem(MoverApplication.getInstance(), 0);
        CloudSyncCommonUtil.disableSync(MoverApplication.getInstance());
    }

    @Override
    public void onStart(String result) {
    }

    /**
     * Failed removal only posts message 8. The removal-start callback above is ignored.
     */
    @Override
    public void onFailure(String result) {
        fragment.handler.sendEmptyMessage(8);
    }
}
