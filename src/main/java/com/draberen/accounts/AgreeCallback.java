package com.draberen.accounts;

import android.os.Message;

import java.util.HashMap;

import org.json.JSONObject;

import com.draberen.mover.http.HttpCallback;
import com.draberen.mover.util.CloudAvatarUtil;
import com.draberen.mover.util.CloudSyncCommonUtil;

/**
 * Last step of the login: records the agreement, saves the profile once and picks the next page.
 */
class AgreeCallback implements HttpCallback {
    final ServerInfoCallback _this;

    AgreeCallback(ServerInfoCallback callback) {
        this._this = callback;
    }

    @Override
    public void onStart(String responseBody) {
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
    }

    @Override
    public void onError(int error, String ex) {
        if (_this._this.viewDestroyed) {
            return;
        }
        _this._this.showNetworkErrorMsg(error, ex, 5, null);
    }

    @Override
    public void onEnd(String result, HashMap<String, String> responseHeaders)
        throws Exception {
        if (_this._this.viewDestroyed) {
            return;
        }
        JSONObject json = new JSONObject(result);
        // A missing or null "agree" counts as 0, both for the saved time and for the flag below.
        int agree = 0;
        if (!json.isNull("agree")) {
            agree = json.getInt("agree");
        }
        CloudSyncCommonUtil.saveAgreeTime(_this._this.context, agree);
        // Agree is true only for a positive value.
        _this._this.accountInfo.setAgree(!json.isNull("agree") && json.getInt("agree") > 0);
        // Saves only when no account exists yet, since saveProfile throws if one does. The avatar
        // is fetched only on that first save.
        if (CloudAvatarUtil.getCloudAccountManager(_this._this.context).getProfile() == null) {
            CloudAvatarUtil.getCloudAccountManager(_this._this.context).
                    saveProfile(_this._this.accountInfo);
            _this._this.downloadAvatarInBackground(_this._this.accountInfo.getPhotoUrl());
        }
        // Message 8 is sent in both branches, before the page switch.
        _this._this.handler.sendEmptyMessage(8);
        // Agreed users get all sync enabled, a sync broadcast and page 2182. Everyone else goes to
        // the prompt page 2181.
        if (_this._this.accountInfo.getAgree()) {
            CloudSyncCommonUtil.setAllSyncEnabled(_this._this.context, true);
            _this._this.sendSyncBroadcast(0);
            Message msg = Message.obtain(_this._this.handler, 0,
                    _this._this.getPageId(), 2182);
            _this._this.sendMessageAndDelay(msg, true);
        } else {
            Message msg = Message.obtain(_this._this.handler, 0,
                    _this._this.getPageId(), 2181);
            _this._this.sendMessageAndDelay(msg, true);
        }
    }
}
