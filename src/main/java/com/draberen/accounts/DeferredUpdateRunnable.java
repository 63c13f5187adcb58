package com.draberen.accounts;

import com.draberen.mover.util.CloudAvatarUtil;

class DeferredUpdateRunnable implements Runnable {
    final BaseFragment _this;
    final String photoUrl;

    DeferredUpdateRunnable(final BaseFragment _this, String photoUrl) {
        this._this = _this;
        this.photoUrl = photoUrl;
    }

    /**
     * Downloads the avatar for photoUrl when run. As a Runnable, it can be handed to another
     * thread.
     */
    @Override
    public void run() {
        CloudAvatarUtil.downloadAvatar(_this.context, photoUrl);
    }
}
