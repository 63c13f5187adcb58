/*
 * Handles the account-info response for AccountInfoTask by reconciling the stored account with the
 * server's profile. onResponse first checks errno. An account error removes the local cloud
 * account and cancels all syncs under the shared CloudSyncCommonUtil lock. With errno 0, each
 * profile field is compared with accountHelper, and only the ones that differ are pushed to the
 * cloud account manager. A changed avatar is not downloaded here; it sets the task's
 * needAvatarUpdate flag, which AccountInfoTask reads after the request call. onError turns any
 * HTTP failure into an exception, while onSuccess and onProgress ignore their input.
 */
package com.draberen.mover.sync;

import android.text.TextUtils;

import com.draberen.accounts.AccountProfile;
import com.draberen.mover.http.HttpCallback;
import com.draberen.mover.util.CloudAvatarUtil;
import com.draberen.mover.util.CloudSyncCommonUtil;
import com.draberen.mover.util.ErrorMessageResolver;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class AccountInfoCallback implements HttpCallback {
    /**
     * Supplies the context and accountHelper, and holds the needAvatarUpdate flag that this
     * callback writes.
     */
    final AccountInfoTask task;

    AccountInfoCallback(AccountInfoTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(String response) {
    }

    @Override
    public void onError(int errorCode, String errorText) throws Exception {
        CloudSyncCommonUtil.logDebug("AccountInfoTask", "onError() errorCode=" + errorCode);
        throw new Exception("get account info error");
    }

    @Override
    public void onProgress(long progress, long total) {
    }

    @Override
    public void onResponse(String response, HashMap<String, String> headers)
            throws JSONException {
        JSONObject result = new JSONObject(response);
        // getInt throws JSONException when errno is missing or not a number, so a malformed body
        // leaves through the declared throws before anything is changed.
        if (ErrorMessageResolver.isAccountError(result.getInt("errno"))) {
            // cancel cloud account
            CloudAvatarUtil.getCloudAccountManager(task.context).removeLocalAccount(null, new Object[0]);
            // cancelAll runs while holding CloudSyncCommonUtil.lock, so it does not interleave
            // with other code that synchronizes on the same object.
            synchronized (CloudSyncCommonUtil.lock) {
                CloudSyncCommonUtil.getSyncManager().cancelAll();
            }
        }
        if (result.getInt("errno") == 0) {
            JSONObject data = result.getJSONObject("data");
            AccountProfile profile = AccountProfile.fromJson(data);
            // getString throws when the data object has no avatar key, so such a response stops
            // before any field is compared or updated.
            String avatarMd5 = data.getString("avatar");
            // The server sends the avatar's MD5. A mismatch with the MD5 recorded for the last
            // downloaded avatar stores the new photo URL and flags a download.
            if (!TextUtils.equals(avatarMd5, task.accountHelper.getPhotoMd5())) {
                task.accountHelper.setPhotoUrl(profile.getPhotoUrl());
                task.needAvatarUpdate = true;
            }

            // TextUtils.equals treats two nulls as equal, so a field missing on both sides causes
            // no update.
            if (!TextUtils.equals(task.accountHelper.getPhone(), profile.getPhone())) {
                CloudAvatarUtil.getCloudAccountManager(task.context).updatePhone(profile.getPhone());
            }
            
            if (!TextUtils.equals(task.accountHelper.getEmail(), profile.getEmail())) {
                CloudAvatarUtil.getCloudAccountManager(task.context).updateEmail(profile.getEmail());
            }
            
            if (!TextUtils.equals(task.accountHelper.getNickname(), profile.getNickname())) {
                CloudAvatarUtil.getCloudAccountManager(task.context).updateNickname(profile.getNickname());
            }
            
            if (task.accountHelper.getEmailVerify() != profile.getEmailVerify()) {
                CloudAvatarUtil.getCloudAccountManager(task.context).updateEmailVerify(profile.getEmailVerify());
            }
            
            if (task.accountHelper.getPhoneVerify() != profile.getPhoneVerify()) {
                CloudAvatarUtil.getCloudAccountManager(task.context).updatePhoneVerify(profile.getPhoneVerify());
            }
        }
    }
}
