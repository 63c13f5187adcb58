/*
 * Sends one settingHandler message per callback stage, always with code 10. Error text is shown
 * through the fragment before a FAILED event is posted, but a 401001 result posts CANCEL with no
 * error text.
 */
package com.draberen.mover;

import android.os.Message;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.draberen.mover.http.HttpCallback;
import com.draberen.mover.util.CloudSyncCommonUtil;

/**
 * Turns the version-request callbacks into TaskEvents sent to settingHandler with code 10, where
 * handleStateMessage reads them.
 */
class SyncCallback implements HttpCallback {

    final SettingFragment fragment;

    SyncCallback(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart(String url) {
        CloudSyncCommonUtil.logDebug("SettingFragment", "onStart");
        TaskEvent taskEvent =
                new TaskEvent(fragment, 10, TaskState.START);
        Message.obtain(fragment.settingHandler, 10, taskEvent).sendToTarget();
    }

    @Override
    public void onError(int statusCode, String responseString) {
        CloudSyncCommonUtil.logDebug("SettingFragment", "onError");
        TaskState state = TaskState.FAILED;
        // Status 401001, or a body containing ";401001", becomes CANCEL, which handleStateMessage
        // turns into the log-in-again toast. Any other error shows the network error and posts
        // FAILED.
        if (statusCode == 401001
                || (responseString != null && responseString
                .contains(";401001"))) {
            state = TaskState.CANCEL;
        } else {
            fragment.showNetworkErrorMsg(statusCode, responseString, -1, null);
        }
        TaskEvent taskEvent =
                new TaskEvent(fragment, 10, state);
        Message.obtain(fragment.settingHandler, 10, taskEvent).sendToTarget();
    }

    @Override
    public void onEnd(String responseString, HashMap<String, String> responseHeaders)
            throws JSONException {
        CloudSyncCommonUtil.logDebug("SettingFragment", "onEnd");
        JSONObject obj = new JSONObject(responseString);
        TaskEvent taskEvent;
        // Success needs errno to be missing, null or 0. For example, {"errno":5} shows an error as
        // status 200 and posts FAILED. A body that is not JSON makes the JSONObject constructor
        // throw JSONException out of onEnd, and no event is posted.
        if (obj.isNull("errno") || obj.getInt("errno") == 0) {
            taskEvent =
                    new TaskEvent(fragment, 10, TaskState.OK);
        } else {
            fragment.showNetworkErrorMsg(200, responseString, -1, null);
            taskEvent =
                    new TaskEvent(fragment, 10, TaskState.FAILED);
        }
        Message.obtain(fragment.settingHandler, 10, taskEvent).sendToTarget();
    }

    @Override
    public void onProgress(long writtenSize, long totalSize) {
        CloudSyncCommonUtil.logDebug("SettingFragment", "onProgress");
        TaskEvent taskEvent =
                new TaskEvent(fragment, 10, TaskState.PROGRESS);
        // arg1 is set to 1 only here. handleStateMessage reads just msg.obj.
        fragment.settingHandler.obtainMessage(10, 1, 0, taskEvent).sendToTarget();
    }
}
