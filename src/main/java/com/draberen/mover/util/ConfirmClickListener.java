/*
 * Handles the confirm button of the experience-plan dialog.
 */
package com.draberen.mover.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

final class ConfirmClickListener implements View.OnClickListener {
    final AlertDialog dialog;
    final CheckBox checkBox;
    final Activity activity;

    ConfirmClickListener(AlertDialog dialog, CheckBox checkBox, Activity activity) {
        this.dialog = dialog;
        this.checkBox = checkBox;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive after the dialog has been dismissed do nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
            boolean isChecked = checkBox.isChecked();
            // The choice is saved before reportUserAgreement runs, because that method reads it
            // back through isPlanEnabled.
            CloudSyncCommonUtil.setPlanEnabled(activity, isChecked);
            UserAgreementDialogUtil.reportUserAgreement(activity);
            CloudSyncCommonUtil.markFirstEnterDone(activity);
        }
    }
}
