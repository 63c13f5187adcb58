/*
 * Confirm-button handler for exit prompt 3; it runs the same logout sequence as prompt 2.
 */
package com.draberen.accounts;

import android.content.DialogInterface;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final MoverActivity activity;

    LogoutConfirmListener(MoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.logout();
    }
}
