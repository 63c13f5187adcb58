/*
 * Downloads the avatar at the given URL through CloudAvatarUtil, using the fragment's context, on
 * whatever thread runs it.
 */
package com.draberen.accounts;

import com.draberen.mover.util.CloudAvatarUtil;

class AvatarDownloadRunnable implements Runnable {
    final BaseFragment fragment;
    final String photoUrl;

    AvatarDownloadRunnable(final BaseFragment fragment, String photoUrl) {
        this.fragment = fragment;
        this.photoUrl = photoUrl;
    }

    @Override
    public void run() {
        CloudAvatarUtil.downloadAvatar(fragment.context, photoUrl);
    }
}
