/*
 * Reports a logout request's outcome to a BaseFragment. Any failure, whether a transport error or
 * a nonzero errno, goes to showNetworkErrorMsg with tag -1; the reason given at construction is
 * kept for the success path.
 */
package com.draberen.accounts;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.draberen.mover.http.HttpCallback;
import com.draberen.mover.util.CloudSyncCommonUtil;

/**
 * Result of logging out on the server. The reason reaches uiHandler, as message 0, only on
 * success.
 */
class LogoutCallback implements HttpCallback {
    final BaseFragment fragment;
    /**
     * Never read here; it is passed on only as the message object.
     */
    final String reason;

    LogoutCallback(final BaseFragment fragment, String reason) {
        this.fragment = fragment;
        this.reason = reason;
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
        CloudSyncCommonUtil.logDebug("BaseFragment", "onError()");
        fragment.showNetworkErrorMsg(error, response, -1, null);
    }

    @Override
    public void onEnd(String result, HashMap<String, String> responseHeaders)
        throws JSONException {
        CloudSyncCommonUtil.logDebug("BaseFragment", "onEnd()");
        JSONObject json = new JSONObject(result);
        int errno = json.getInt("errno");
        if (errno != 0) {
            // The body of a reply with a nonzero errno is shown as an HTTP 200 error, the same way
            // CodeCallback does it.
            fragment.showNetworkErrorMsg(HttpURLConnection.HTTP_OK, result, -1, null);
        } else {
            fragment.uiHandler.obtainMessage(0,
                reason).sendToTarget();
        }
    }
}
