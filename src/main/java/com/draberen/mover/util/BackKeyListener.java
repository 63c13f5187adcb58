package com.draberen.mover.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    final Activity activity;

    BackKeyListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returns true for every key, so the dialog never handles keys itself. Back goes to the
        // activity once per press, when the key comes up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            activity.onBackPressed();
        }
        return true;
    }
}
