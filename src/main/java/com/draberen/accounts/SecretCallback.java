/*
 * A successful reply hands its "data.secret" to the fragment's getTokenByPhone. Both kinds of
 * error go to showNetworkErrorMsg, with -1 for transport failures and 0 for a nonzero errno, and
 * in either case getTokenByPhone is not called.
 */
package com.draberen.accounts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.draberen.mover.http.HttpCallback;

/**
 * Reads "secret" from a successful response and passes it to the fragment's getTokenByPhone.
 */
class SecretCallback implements HttpCallback {
    final BaseFragment fragment;

    SecretCallback(BaseFragment baseFragment) {
        this.fragment = baseFragment;
    }

    @Override
    public void onStart(String message) {
    }

    @Override
    public void onError(int code, String message) {
        this.fragment.showNetworkErrorMsg(code, message, -1, null);
    }

    @Override
    public void onEnd(String data, HashMap<String, String> headers) throws JSONException {
        JSONObject json = new JSONObject(data);
        if (json.getInt("errno") != 0) {
            this.fragment.showNetworkErrorMsg(200, data, 0, null);
            return;
        }
        // If "data" or "secret" is missing, a JSONException is thrown out of onEnd.
        this.fragment.getTokenByPhone(json.getJSONObject("data").getString("secret"));
    }

    @Override
    public void onProgress(long total, long pos) {
    }
}
