/*
 * Handler that turns message codes into calls on a BaseFragment, so that work posted from
 * callbacks runs as fragment UI steps. message.what picks the method, and arg1, arg2 and obj
 * refine some cases. Codes with no case are ignored.
 */
package com.draberen.accounts;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.draberen.mover.util.CloudAvatarUtil;

class FragmentMessageHandler extends Handler {
    final BaseFragment fragment;
    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case 0:
            CloudAvatarUtil.getCloudAccountManager(fragment.context).removeLocalAccount(fragment.callback, new Object[0]);
            // The local account is removed for every what-0 message, but the activity is finished
            // only when obj is the string UserPromptFragment.
            if (message.obj != null && TextUtils.equals((String) message.obj, "UserPromptFragment")) {
                fragment.activity.finish();
            }
            break;
        case 2:
            fragment.refreshView();
            break;
        case 3:
            fragment.hideProgress();
            break;
        case 4:
            fragment.showProgress();
            break;
        case 5:
            fragment.onVerifySuccess();
            break;
        case 17:
            fragment.dismissDialog();
            break;
        case 14:
            // arg1 1 goes back before the toast, and arg2 is used as the toast duration.
            if (message.arg1 == 1) {
                fragment.activity.back(null);
            }
            fragment.showToast((String) message.obj, message.arg2);
            break;
        case 15:
            // Errors are cleared first, then arg1 picks either a reset or a focus target. arg2 5
            // or 6 resets with showError false. The toast is skipped when arg2 is 5 or when obj is
            // null.
            fragment.clearErrors();
            switch (message.arg1) {
            case 1:
                if (message.arg2 == 5 || message.arg2 == 6) {
                    fragment.resetVerification(false);
                } else {
                    fragment.resetVerification(true);
                }
                break;
            case 2:
                fragment.focusCodeInput();
                break;
            case 3:
                fragment.focusNewInfoInput();
                break;
            case 4:
                fragment.refocusNewInfoInput();
                break;
            }
            if (message.arg2 != 5
                    && message.obj != null) {
                fragment.showToast((String) message.obj, Toast.LENGTH_SHORT);
            }
            break;
        case 16:
            fragment.fetchUserAccountInfo(false);
            // Each what-16 message refreshes account info and posts itself again after 30 s while
            // fragment.polling is true. Setting polling false ends the loop at the next tick.
            if (fragment.polling) {
                sendEmptyMessageDelayed(16, 30000L);
            }
            break;
        case 19:
            fragment.startCountdown();
            break;
        case 20:
            fragment.showCaptcha();
            break;
        }
    }

    FragmentMessageHandler(BaseFragment baseFragment) {
        super();
        fragment = baseFragment;
    }
}
