/*
 * Dialog button handler that cancels the dialog it was clicked on, not the activity's stored
 * dialog.
 */
package com.draberen.accounts;

import android.content.DialogInterface;

class CancelExitListener implements DialogInterface.OnClickListener {
    final MoverActivity activity;

    CancelExitListener(MoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
