/*
 * Runs on the thread started by reportUserAgreement. It sends the report and, only when the send
 * succeeds, records that the choice has been uploaded.
 */
package com.draberen.mover.util;

import android.content.Context;

final class UploadRunnable implements Runnable {

    final String url;
    final Context context;

    UploadRunnable(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    @Override
    public void run() {
        if (UserAgreementDialogUtil.sendJsonRequest(url)) {
            UserAgreementDialogUtil.saveUploadChoice(context, true);
        }
    }
}
