/*
 * First stage of the email change. It handles the reply to the code check started by changeEmail
 * and, on success, sends the new address with the token in a PUT whose reply goes to
 * EmailSendCallback.
 */
package com.draberen.accounts;

import com.draberen.mover.http.CommonHttpUtils;
import com.draberen.mover.http.HttpCallback;
import com.draberen.mover.util.CloudSyncCommonUtil;

import java.util.HashMap;

import org.json.JSONObject;

class EmailCheckCallback implements HttpCallback {

    final AccountInfoFragment fragment;
    final String email;

    public void onProgress(long l, long l2) {
    }

    public void onStart(String s) {
    }

    public void onError(int code, String response) {
        fragment.showNetworkErrorMsg(code, response, 9, null);
    }

    public void onEnd(String response, HashMap<String, String> headers)
            throws Exception {
        CloudSyncCommonUtil.logDebug("SettingAccountInfoFragment", "onEnd()");
        JSONObject json = new JSONObject(response);
        int errno = json.getInt("errno");
        // A nonzero errno is reported with status 200, because the HTTP call itself succeeded.
        if (errno != 0) {
            fragment.showNetworkErrorMsg(200, response, 9, null);
        } else {
            // The data string is saved as the account token first, because the request body reads
            // it back through getToken. The body is {"user":{"email":...},"ext":{"token":...}} and
            // is sent to the email path under fragment.uid with fragment.ticket.
            fragment.accountInfo.setToken(json.getString("data"));
            String url = "https://api-account.example/v2/users/" + fragment.uid + "/email/";
            JSONObject body = new JSONObject();
            JSONObject user = new JSONObject();
            JSONObject ext = new JSONObject();
            user.put("email", email);
            body.put("user", user);
            ext.put("token", fragment.accountInfo.getToken());
            body.put("ext", ext);
            CommonHttpUtils.putJson(url, body, new EmailSendCallback(this),
                    fragment.ticket, null);
        }
    }

    EmailCheckCallback(AccountInfoFragment fragment, String email) {
        this.fragment = fragment;
        this.email = email;
    }
}
