/*
 * Ok-button handler for network dialogs 0 and 1; it dismisses the dialog held in the activity's
 * dialog field.
 */
package com.draberen.accounts;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final MoverActivity activity;

    DismissDialogListener(MoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dialog.dismiss();
    }
}
