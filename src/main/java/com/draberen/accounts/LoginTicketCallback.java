/*
 * Handles the reply to the login request made by LoginFragment.submitLogin. A nonzero errno goes
 * to the fragment's network error display. On success it records whether the account was an email
 * or a phone number, copies the uid, ticket and cached password into the fragment's account info,
 * and then asks the fragment to fetch the user's account details.
 */
package com.draberen.accounts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.draberen.mover.http.HttpCallback;
import com.draberen.mover.util.CloudSyncCommonUtil;

class LoginTicketCallback implements HttpCallback {
    final LoginFragment fragment;

    LoginTicketCallback(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart(String message) {
        CloudSyncCommonUtil.logDebug("LoginFragment", "onStart()");
    }

    @Override
    public void onError(int code, String reason) {
        CloudSyncCommonUtil.logDebug("LoginFragment", "onError()");
        // Transport errors pass their code and reason on with 6 as the third argument, the same
        // value used for a nonzero errno below.
        this.fragment.showNetworkErrorMsg(code, reason, 6, null);
    }

    @Override
    public void onEnd(String data, HashMap<String, String> headers) throws JSONException {
        // The body must be JSON with an integer "errno", or a JSONException leaves this method to
        // its caller.
        JSONObject json = new JSONObject(data);
        if (json.getInt("errno") != 0) {
            this.fragment.showNetworkErrorMsg(200, data, 6, null);
            return;
        }
        CloudSyncCommonUtil.logDebug("LoginFragment", "onEnd() result =" + json.optInt("errno"));
        json.put("app_account_name", this.fragment.loginAccount);
        // Register type 1 marks an email account and 0 a phone account, chosen by the format of
        // loginAccount.
        if (CloudSyncCommonUtil.isEmail(this.fragment.loginAccount)) {
            this.fragment.activity.getTempAccountInfo().setEmail(this.fragment.loginAccount);
            this.fragment.activity.getTempAccountInfo().setRegisterType(1);
        } else if (CloudSyncCommonUtil.isPhoneNumber(this.fragment.loginAccount)) {
            this.fragment.activity.getTempAccountInfo().setPhone(this.fragment.loginAccount);
            this.fragment.activity.getTempAccountInfo().setRegisterType(0);
        }
        JSONObject dataJson = json.getJSONObject("data");
        // "data.user.uid" is required. If it is missing, a JSONException is thrown after the temp
        // account info has already been updated.
        String uid = dataJson.getJSONObject("user").getString("uid");
        this.fragment.accountInfo.setId(uid);
        String ticket = null;
        // isNull is true both for a missing key and for a JSON null, and either case stores a null
        // ticket.
        if (!dataJson.isNull("ticket")) {
            ticket = dataJson.getString("ticket");
        }
        this.fragment.accountInfo.setTicket(ticket);
        // fragment.password is the password cached by refreshLoginState.
        this.fragment.accountInfo.setPassword(this.fragment.password);
        // Runs last, so the account info already holds the uid, ticket and password.
        this.fragment.fetchUserAccountInfo(true);
    }

    @Override
    public void onProgress(long total, long progress) {
    }
}
