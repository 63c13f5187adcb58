/*
 * Handles the reply to a registration code check for RegisterFragment. On success it copies the
 * phone, the email and the checked code into the activity's temporary account info, then signals
 * the fragment's handler.
 */
package com.draberen.accounts;

import android.os.Message;

import com.draberen.mover.http.HttpCallback;
import com.draberen.mover.util.CloudSyncCommonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterVerifyCallback implements HttpCallback {

    final RegisterFragment fragment;
    final String code;

    RegisterVerifyCallback(RegisterFragment registerFragment, String code) {
        fragment = registerFragment;
        this.code = code;
    }

    @Override
    public void onStart(String s) {
        CloudSyncCommonUtil.logDebug("RegisterFragment", "onStart() start to check verification...");
    }

    @Override
    public void onProgress(long l, long l2) {
    }

    @Override
    public void onError(int errorCode, String response) {
        CloudSyncCommonUtil.logDebug("RegisterFragment", "onError()");
        fragment.showNetworkErrorMsg(errorCode, response, 1, null);
    }

    @Override
    public void onEnd(String result, HashMap<String, String> hashMap) throws
            JSONException {
        CloudSyncCommonUtil.logDebug("RegisterFragment", "onEnd() checking verification is over...");
        int errno = (new JSONObject(result)).getInt("errno");
        // A nonzero errno is reported with status 200, while HTTP failures arrive through onError
        // with their own code; both paths pass 1 as the third argument.
        if (errno != 0) {
            fragment.showNetworkErrorMsg(200, result, 1, null);
        } else {
            // Register type 0 is set along with the phone and email taken from the fragment and
            // the code given to the constructor.
            fragment.activity.getTempAccountInfo().setRegisterType(0);
            fragment.activity.getTempAccountInfo().setPhone(fragment.phone);
            fragment.activity.getTempAccountInfo().setCode(code);
            fragment.activity.getTempAccountInfo().setEmail(fragment.email);
            // The what-5 message carries the page id in arg1, and FragmentMessageHandler maps what
            // 5 to onVerifySuccess.
            Message message = fragment.handler.obtainMessage(5);
            message.arg1 = fragment.getPageId();
            message.sendToTarget();
        }
    }
}
