package com.draberen.accounts;

import com.draberen.mover.util.CloudSyncCommonUtil;

class AccountRemoveCallbackImpl implements ResultCallback {
    final BaseFragment fragment;

    AccountRemoveCallbackImpl(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * On successful removal, posts message 8, sets the enabled sync items to 0 and turns sync off.
     */
    @Override
    public void onSuccess(String result) {
        fragment.handler.sendEmptyMessage(8);
        CloudSyncCommonUtil.setEnabledSyncItem(fragment.context, 0);
        CloudSyncCommonUtil.disableSync(fragment.context);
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
