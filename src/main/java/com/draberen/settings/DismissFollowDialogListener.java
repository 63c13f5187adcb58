/*
 * Click listener that dismisses the followDialog of the MoreActivity it was built with, leaving
 * that activity itself as it is.
 */
package com.draberen.settings;

import android.view.View;

class DismissFollowDialogListener implements View.OnClickListener {

    final MoreActivity activity;

    DismissFollowDialogListener(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only closes the activity's followDialog.
        activity.followDialog.dismiss();
    }

}
