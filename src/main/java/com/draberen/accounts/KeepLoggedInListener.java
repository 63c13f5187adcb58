/*
 * Cancel-button handler for exit prompt 2; it dismisses the activity's stored dialog without
 * calling logout.
 */
package com.draberen.accounts;

import android.content.DialogInterface;

class KeepLoggedInListener implements DialogInterface.OnClickListener {
    final MoverActivity activity;

    KeepLoggedInListener(MoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dialog.dismiss();
    }
}
