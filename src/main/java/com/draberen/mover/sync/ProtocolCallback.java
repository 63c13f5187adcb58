/*
 * Handles the reply to AccountInfoTask's protocol-agreement request. A response stores the
 * server's agree value as the agree time and marks the account as agreed, both in accountHelper
 * and through the cloud account manager. Errors, success and progress notifications are ignored.
 */
package com.draberen.mover.sync;

import com.draberen.mover.http.HttpCallback;
import com.draberen.mover.util.CloudAvatarUtil;
import com.draberen.mover.util.CloudSyncCommonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class ProtocolCallback implements HttpCallback {
    final AccountInfoTask task;

    ProtocolCallback(AccountInfoTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(String response) {
    }

    @Override
    public void onError(int errorCode, String errorText) {
    }

    @Override
    public void onProgress(long progress, long total) {
    }

    @Override
    public void onResponse(String response, HashMap<String, String> headers)
            throws JSONException {
        JSONObject data = new JSONObject(response);
        int agree = data.getInt("agree");
        CloudSyncCommonUtil.saveAgreeTime(task.context, agree);
        task.accountHelper.setAgree(true);
        CloudAvatarUtil.getCloudAccountManager(task.context).updateAgree(true);
    }
}
