/*
 * Handles the reply to a phone token request on behalf of a BaseFragment. Both transport errors
 * and a nonzero errno go to showNetworkErrorMsg, with -1 and 0 respectively as the third argument.
 */
package com.draberen.accounts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.draberen.mover.http.HttpCallback;
import com.draberen.mover.util.CloudSyncCommonUtil;

/**
 * On errno 0 this posts message 19 to the fragment's UI handler and clears isRequesting.
 */
class PhoneTokenCallback implements HttpCallback {
    final BaseFragment fragment;

    PhoneTokenCallback(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart(String message) {
        CloudSyncCommonUtil.logDebug("BaseFragment", "onStart()");
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        CloudSyncCommonUtil.logDebug("BaseFragment", "onError()");
        this.fragment.showNetworkErrorMsg(errorCode, errorMsg, -1, null);
    }

    @Override
    public void onEnd(String response, HashMap<String, String> headers) throws JSONException {
        CloudSyncCommonUtil.logDebug("BaseFragment", "onEnd()");
        // The response must be JSON with an integer "errno", or a JSONException leaves onEnd.
        JSONObject result = new JSONObject(response);
        // On a nonzero errno, isRequesting keeps its current value.
        if (result.getInt("errno") != 0) {
            this.fragment.showNetworkErrorMsg(200, response, 0, null);
            return;
        }
        this.fragment.uiHandler.sendEmptyMessage(19);
        this.fragment.isRequesting = false;
    }

    @Override
    public void onProgress(long total, long progress) {
    }
}
