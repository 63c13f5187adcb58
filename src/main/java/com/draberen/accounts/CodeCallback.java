/*
 * Handles a server reply for a BaseFragment. Transport errors and a nonzero errno are both shown
 * through showNetworkErrorMsg with tag 2, and only errno 0 sends message 19 to uiHandler.
 */
package com.draberen.accounts;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.draberen.mover.http.HttpCallback;
import com.draberen.mover.util.CloudSyncCommonUtil;

class CodeCallback implements HttpCallback {
    final BaseFragment fragment;

    CodeCallback(final BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart(String responseBody) {
        CloudSyncCommonUtil.logDebug("BaseFragment", "onStart()");
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
    }

    @Override
    public void onError(int error, String response) {
        CloudSyncCommonUtil.logDebug("BaseFragment", error + "onError()" + response);
        fragment.showNetworkErrorMsg(error, response, 2, null);
    }

    @Override
    public void onEnd(String result, HashMap<String, String> responseHeaders)
        throws JSONException {
        JSONObject json = new JSONObject(result);
        int errno = json.getInt("errno");
        // A reply that arrives but carries a nonzero errno is passed on as HTTP 200, with the
        // whole body as the response.
        if (errno != 0) {
            fragment.showNetworkErrorMsg(HttpURLConnection.HTTP_OK, result,
                2, null);
        } else {
            fragment.uiHandler.sendEmptyMessage(19);
        }
    }
}
