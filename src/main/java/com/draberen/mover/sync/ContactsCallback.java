/*
 * Handles the HTTP callbacks of a ContactsSyncTask sync request. The response body is parsed as a
 * JSON object and handed to task.handleResponse, so a body that is not an object throws
 * JSONException. An error throws "sync contacts error;" plus the code; if that becomes the result
 * message, code 401001 makes finish() report an auth error. Progress adds the bytes sent to
 * task.progress and reports it against task.total.
 */
package com.draberen.mover.sync;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.draberen.mover.http.HttpCallback;

class ContactsCallback implements HttpCallback {
    final ContactsSyncTask task;

    ContactsCallback(ContactsSyncTask task) {
        this.task = task;
    }

    @Override
    public void onStart(String url) {

    }

    /**
     * @throws Exception
     * @see com.draberen.mover.http.HttpCallback#onError(int, String)
     */
    @Override
    public void onError(int code, String message) throws Exception {
        throw new Exception("sync contacts error;" + code);
    }

    /**
     * @see com.draberen.mover.http.HttpCallback#onSuccess(java.lang.String, java.util.HashMap)
     * @throws JSONException
     */
    @Override
    public void onSuccess(String response, HashMap<String, String> headers) throws JSONException {
        JSONObject data = new JSONObject(response);
        task.handleResponse(data);
    }

    @Override
    public void onProgress(long now, long total) {
        if (task.listener != null)
            task.listener.onProgress(task.getTaskType(), task.progress + now, task.total);
    }
}
