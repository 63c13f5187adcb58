/*
 * Runnable that asks the share dialog to refresh its share image when run.
 */
package com.draberen.settings;

class ShareDialogUpdateTask implements Runnable {

    final ShareDialog dialog;

    ShareDialogUpdateTask(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.updateShareImage();
    }

}
