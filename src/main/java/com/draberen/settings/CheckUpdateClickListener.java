package com.draberen.settings;

import android.view.View;

class CheckUpdateClickListener implements View.OnClickListener {

    final MoreActivity activity;

    CheckUpdateClickListener(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        // Only closes the activity's followDialog; it starts no check itself.
        activity.followDialog.dismiss();
    }

}
