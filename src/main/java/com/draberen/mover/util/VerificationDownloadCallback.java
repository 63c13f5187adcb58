/*
 * Download listener for the verification icon: on error it deletes verification.png through
 * CloudSyncCommonUtil.deleteFile, so no file from a failed download stays behind. Completion is
 * only logged, and progress, pause and cancel are ignored.
 */
package com.draberen.mover.util;

import android.content.Context;

import com.draberen.mover.download.DownloadListener;

final class VerificationDownloadCallback implements DownloadListener {
    final Context context;

    VerificationDownloadCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onProgress(ContentFile file) {
    }

    @Override
    public void onError(ContentFile file) {
        CloudSyncCommonUtil.logDebug("CloudSyncAccountsUtil", "onError()");
        CloudSyncCommonUtil.deleteFile(this.context, "verification.png");
    }

    @Override
    public void onComplete(ContentFile file) {
        CloudSyncCommonUtil.logDebug("CloudSyncAccountsUtil", "onCompleted()");
    }

    @Override
    public void onPause(ContentFile file) {
    }

    @Override
    public void onCancel(ContentFile file) {
    }
}
