/*
 * Second stage of the email change. It handles the reply to the PUT sent by EmailCheckCallback and
 * reaches the fragment through that callback.
 */
package com.draberen.accounts;

import com.draberen.mover.http.HttpCallback;
import com.draberen.mover.util.CloudSyncCommonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class EmailSendCallback implements HttpCallback {
    final EmailCheckCallback emailCallback;
    public void onProgress(long l, long l2) {
    }

    public void onStart(String s) {
        CloudSyncCommonUtil.logDebug("SettingAccountInfoFragment", "onStart()");
    }

    public void onError(int code, String response) {
        CloudSyncCommonUtil.logDebug("SettingAccountInfoFragment",
                "onError()");
        emailCallback.fragment.showNetworkErrorMsg(code, response, 9, null);
    }

    public void onEnd(String response, HashMap<String, String> headers)
            throws JSONException {
        JSONObject json = new JSONObject(response);
        int errno = json.getInt("errno");
        // errno 0 reloads account info with fetchUserAccountInfo(true). Any other errno, and any
        // HTTP error in onError, goes to showNetworkErrorMsg with the same third argument 9 as the
        // first stage.
        if (errno != 0) {
            emailCallback.fragment.showNetworkErrorMsg(200, response, 9, null);
        } else {
            emailCallback.fragment.fetchUserAccountInfo(true);
        }
    }

    EmailSendCallback(EmailCheckCallback emailCheckCallback) {
        emailCallback = emailCheckCallback;
    }
}
