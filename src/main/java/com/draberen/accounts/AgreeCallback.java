/*
 * Finishes the sign-in begun by ServerInfoCallback once the agree lookup returns. It records the
 * agree value, stores the profile as the device account if none exists yet, starts its avatar
 * download, and then moves to the next page. Every response is ignored once the owning fragment's
 * view is destroyed.
 */
package com.draberen.accounts;

import android.os.Message;

import java.util.HashMap;

import org.json.JSONObject;

import com.draberen.mover.http.HttpCallback;
import com.draberen.mover.util.CloudAvatarUtil;
import com.draberen.mover.util.CloudSyncCommonUtil;

class AgreeCallback implements HttpCallback {
    /**
     * Used only to reach its fragment, which carries the profile being built.
     */
    final ServerInfoCallback callback;

    AgreeCallback(ServerInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart(String responseBody) {
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
    }

    @Override
    public void onError(int error, String response) {
        if (callback.fragment.viewDestroyed) {
            return;
        }
        callback.fragment.showNetworkErrorMsg(error, response, 5, null);
    }

    @Override
    public void onEnd(String result, HashMap<String, String> responseHeaders)
        throws Exception {
        if (callback.fragment.viewDestroyed) {
            return;
        }
        JSONObject json = new JSONObject(result);
        // A missing or null "agree" counts as 0, so {} is saved as 0 and leaves agree false, while
        // {"agree":3} saves 3 and sets agree true.
        int agree = 0;
        if (!json.isNull("agree")) {
            agree = json.getInt("agree");
        }
        CloudSyncCommonUtil.saveAgreeTime(callback.fragment.context, agree);
        callback.fragment.accountInfo.setAgree(!json.isNull("agree") && json.getInt("agree") > 0);
        // The profile is saved and the avatar fetched only when no device account exists yet; with
        // an account already present, both steps are skipped.
        if (CloudAvatarUtil.getCloudAccountManager(callback.fragment.context).getProfile() == null) {
            CloudAvatarUtil.getCloudAccountManager(callback.fragment.context).
                    saveProfile(callback.fragment.accountInfo);
            callback.fragment.downloadAvatarInBackground(callback.fragment.accountInfo.getPhotoUrl());
        }
        callback.fragment.handler.sendEmptyMessage(8);
        // Agreed users get all sync turned on and are sent to page 2182; others go to 2181, the id
        // UserPromptFragment returns, where enabling sync is offered.
        if (callback.fragment.accountInfo.getAgree()) {
            CloudSyncCommonUtil.setAllSyncEnabled(callback.fragment.context, true);
            callback.fragment.sendSyncBroadcast(0);
            Message msg = Message.obtain(callback.fragment.handler, 0,
                    callback.fragment.getPageId(), 2182);
            callback.fragment.dismissProgressAndSend(msg, true);
        } else {
            Message msg = Message.obtain(callback.fragment.handler, 0,
                    callback.fragment.getPageId(), 2181);
            callback.fragment.dismissProgressAndSend(msg, true);
        }
    }
}
