/*
 * Click handler that dismisses the share dialog, but only while it is still showing, so repeated
 * clicks do nothing.
 */
package com.draberen.settings;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {

    final ShareDialog dialog;

    DismissDialogListener(ShareDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
