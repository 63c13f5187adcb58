package com.draberen.accounts;

import com.draberen.mover.http.CommonHttpUtils;
import com.draberen.mover.http.HttpCallback;
import com.draberen.mover.util.CloudSyncCommonUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * First step of changing the email. A zero errno carries a token in data, which is stored and then
 * sent along with the new address.
 */
class EmailCheckCallback implements HttpCallback {

    final AccountInfoFragment fragment;
    final String email;

    public void onProgress(long l, long l2) {
    }

    public void onStart(String s) {
    }

    public void onError(int i, String s) {
        // Failures here and in EmailSendCallback both use error category 9.
        fragment.showNetworkErrorMsg(i, s, 9, null);
    }

    public void onEnd(String s, HashMap<String, String> hashmap)
            throws Exception {
        CloudSyncCommonUtil.logDebug("SettingAccountInfoFragment", "onEnd()");
        JSONObject jsonobject = new JSONObject(s);
        int i = jsonobject.getInt("errno");
        if (i != 0) {
            fragment.showNetworkErrorMsg(200, s, 9, null);
        } else {
            fragment.accountInfo.setToken(jsonobject.getString("data"));
            // The PUT body is {"user":{"email":...},"ext":{"token":...}}, sent to this uid's email
            // path with the fragment's ticket.
            String s1 = "https://api-account.example/v2/users/" + fragment.uid + "/email/";
            JSONObject jsonobject1 = new JSONObject();
            JSONObject jsonobject2 = new JSONObject();
            JSONObject jsonobject3 = new JSONObject();
            jsonobject2.put("email", email);
            jsonobject1.put("user", jsonobject2);
            jsonobject3.put("token", fragment.accountInfo.getToken());
            jsonobject1.put("ext", jsonobject3);
            CommonHttpUtils.putJson(s1, jsonobject1, new EmailSendCallback(this),
                    fragment.ticket, null);
        }
    }

    EmailCheckCallback(AccountInfoFragment fragment, String s) {
        this.fragment = fragment;
        email = s;
    }
}
