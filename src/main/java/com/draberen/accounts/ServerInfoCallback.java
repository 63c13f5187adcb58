/*
 * Handles the server's user-info reply for a BaseFragment in one of two modes chosen by
 * loadAvatar. With it set, the data object becomes the fragment's accountInfo and gains the
 * fragment's ticket and the activity's temporary session key; if the profile has an email, a
 * follow-up GET chained to AgreeCallback completes the sign-in. With it clear, only the stored
 * verify flags are updated. Replies arriving after the fragment's view is destroyed are dropped.
 */
package com.draberen.accounts;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

import com.draberen.mover.http.CommonHttpUtils;
import com.draberen.mover.http.HttpCallback;
import com.draberen.mover.util.CloudAvatarUtil;
import com.draberen.mover.util.CloudSyncCommonUtil;

class ServerInfoCallback implements HttpCallback {
    final BaseFragment fragment;
    /**
     * True builds a new profile from the reply and chains the agree request; false only raises the
     * stored verify flags.
     */
    final boolean loadAvatar;

    ServerInfoCallback(final BaseFragment fragment, boolean loadAvatar) {
        this.fragment = fragment;
        this.loadAvatar = loadAvatar;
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
        if (fragment.viewDestroyed) {
            return;
        }
        fragment.showNetworkErrorMsg(error, response, 5, null);
    }

    @Override
    public void onEnd(String result, HashMap<String, String> responseHeaders)
        throws Exception {
        CloudSyncCommonUtil.logDebug("BaseFragment", "onEnd()");
        if (fragment.viewDestroyed) {
            return;
        }
        JSONObject json = new JSONObject(result);
        int errno = json.getInt("errno");
        if (errno != 0) {
            fragment.showNetworkErrorMsg(HttpURLConnection.HTTP_OK, result, 5, null);
        } else {
            json = json.getJSONObject("data");
            if (loadAvatar) {
                CloudSyncCommonUtil.logDebug("BaseFragment", "onEnd() result =" + json);
                fragment.accountInfo = AccountProfile.fromJson(json);
                if (fragment.accountInfo == null) {
                    // A null from fromJson means a value could not be read; the exception
                    // propagates out of onEnd.
                    throw new Exception("from server info error");
                }
                fragment.accountInfo.setTicket(fragment.ticket);
                // The activity's temporary profile is kept in step: the session key flows from it
                // into the new profile, while the server's id and the ticket flow back into it.
                fragment.accountInfo.setSessionKey(fragment.activity.getTempAccountInfo().getSessionKey());
                fragment.activity.getTempAccountInfo().setId(fragment.accountInfo.getId());
                fragment.activity.getTempAccountInfo().setTicket(fragment.accountInfo.getTicket());
                // Without an email the flow stops here and page 2183 is requested with modify_flag
                // "modify_email"; no account is saved and the agree request is not made.
                if (TextUtils.isEmpty(fragment.accountInfo.getEmail())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("modify_flag", "modify_email");
                    Message msg = Message.obtain(fragment.handler, 0, fragment.getPageId(),
                        2183, bundle);
                    fragment.dismissProgressAndSend(msg, true);
                } else {
                    String url = "https://api-sync-cloud.example/" + fragment.uid + ".json";
                    // The request carries the fragment's ticket; AgreeCallback reaches the
                    // fragment again through this callback.
                    CommonHttpUtils.get(url, new AgreeCallback(this),
                        fragment.ticket, null, true);
                }
            } else {
                // active is a bit set: 3 sets both flags, 1 only the phone, 2 only the email, and
                // 0 neither. Flags are only ever raised here, never cleared.
                if ((json.getInt("active") & 1) == 1) {
                    CloudAvatarUtil.getCloudAccountManager(fragment.context).updatePhoneVerify(true);
                }
                if ((json.getInt("active") & 2) == 2) {
                    CloudAvatarUtil.getCloudAccountManager(fragment.context).updateEmailVerify(true);
                }
            }
        }
    }
}
