/*
 * LoginFragment's onClick runs this on a new thread. It downloads the captcha image for the
 * account info's photo URI, then posts empty message 20 to the fragment's uiHandler.
 */
package com.draberen.accounts;

import com.draberen.mover.util.CloudAvatarUtil;

class CaptchaRefreshRunnable implements Runnable {
    final LoginFragment fragment;

    CaptchaRefreshRunnable(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        CloudAvatarUtil.downloadVerificationIcon(this.fragment.context, this.fragment.accountInfo.getPhotoUri());
        this.fragment.uiHandler.sendEmptyMessage(20);
    }
}
