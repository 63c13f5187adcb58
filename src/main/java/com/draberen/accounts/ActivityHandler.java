/*
 * Turns messages posted to the activity's handler into page switches, progress changes, toasts and
 * dialogs, chosen by the what code. Codes without a case are ignored.
 */
package com.draberen.accounts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ActivityHandler extends Handler {
    final MoverActivity activity;

    ActivityHandler(MoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // For page switches, arg1 and arg2 go straight through as switchFragment's first two
        // arguments, and obj must be a Bundle or null, or the cast throws.
        switch (message.what) {
            case 0:
                Bundle msgData = (Bundle) message.obj;
                this.activity.switchFragment(message.arg1, message.arg2, msgData);
                return;
            case 1:
                this.activity.dismissProgress();
                this.activity.switchFragment(message.arg1, message.arg2, (Bundle) message.obj);
                return;
            case 2:
                // A positive arg1 switches page with no data and leaves progress showing.
                // Otherwise a Bundle in obj has its "message" shown as a short toast, and anything
                // else is dropped.
                if (message.arg1 > 0) {
                    this.activity.switchFragment(message.arg1, message.arg2, null);
                    return;
                } else if (message.obj instanceof Bundle) {
                    this.activity.dismissProgress();
                    Bundle failedData = (Bundle) message.obj;
                    this.activity.showToast(failedData.getString("message"), Toast.LENGTH_SHORT);
                    return;
                } else {
                    return;
                }
            case 3:
                this.activity.dismissProgress();
                // In FragmentFactory, page 2178 is NoticeFragment.
                this.activity.switchFragment(-1, 2178, null);
                return;
            case 4:
                this.activity.back(null);
                return;
            case 5:
                this.activity.dismissProgress();
                Bundle errorData = (Bundle) message.obj;
                // With no Bundle, the page switch uses arg1 and page 2179, which is
                // PasswordInitFragment in FragmentFactory. With a Bundle, only its "message" toast
                // appears.
                if (errorData == null) {
                    this.activity.switchFragment(message.arg1, 2179, errorData);
                    return;
                } else {
                    this.activity.showToast(errorData.getString("message"), Toast.LENGTH_SHORT);
                    return;
                }
            case 7:
                // obj must be an Integer string resource id, which is how
                // LoginFragment.submitLogin posts it.
                this.activity.showProgress(this.activity.getString(((Integer) message.obj).intValue()));
                return;
            case 8:
                this.activity.dismissProgress();
                return;
            case 11:
                this.activity.dismissProgress();
                this.activity.showDialog(0);
                return;
            case 14:
                this.activity.showDialog(2);
                return;
            case 15:
                this.activity.showDialog(3);
                return;
            case 18:
                this.activity.showDialog(1);
                return;
            default:
                return;
        }
    }
}
