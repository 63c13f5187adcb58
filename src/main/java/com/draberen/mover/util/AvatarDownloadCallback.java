/*
 * Download listener for the account avatar: on failure it deletes whatever file was written and
 * passes an empty string to the account's photo-URI update; on success it stores the MD5 hex of
 * the downloaded bytes there instead.
 */
package com.draberen.mover.util;

import android.content.Context;

import com.draberen.accounts.LocalAccountManager;
import com.draberen.mover.download.DownloadListener;

final class AvatarDownloadCallback implements DownloadListener {
    final Context context;

    AvatarDownloadCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onProgress(ContentFile file) {
    }

    @Override
    public void onError(ContentFile file) {
        CloudSyncCommonUtil.logDebug("CloudSyncAccountsUtil", "onError()");
        if (file.exists()) {
            file.delete();
        }
        LocalAccountManager manager = CloudAvatarUtil.getCloudAccountManager(this.context);
        manager.updatePhotoUri("");
    }

    @Override
    public void onComplete(ContentFile file) {
        CloudSyncCommonUtil.logDebug("CloudSyncAccountsUtil", "onCompleted()");
        byte[] data = file.readBytes();
        // The account manager records a hash of the file's content, not a path, so a different
        // picture gives a different value.
        String md5 = CloudSyncCommonUtil.md5Hex(data);
        LocalAccountManager manager = CloudAvatarUtil.getCloudAccountManager(this.context);
        manager.updatePhotoUri(md5);
    }

    @Override
    public void onPause(ContentFile file) {
    }

    @Override
    public void onCancel(ContentFile file) {
    }
}
