/*
 * Confirm-button handler for exit prompt 2; a click runs the activity's logout sequence.
 */
package com.draberen.accounts;

import android.content.DialogInterface;

class LogoutClickListener implements DialogInterface.OnClickListener {
    final MoverActivity activity;

    LogoutClickListener(MoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.logout();
    }
}
