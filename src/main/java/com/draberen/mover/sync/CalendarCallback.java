/*
 * Handles the HTTP callbacks of a CalendarTask upload. A successful response body goes straight to
 * task.applyServerIds. An error throws "post calendar error;" plus the code; if that becomes the
 * result message, finish() reads code 401001 as an auth failure. Progress reports the bytes sent
 * on top of the task's progress.
 */
package com.draberen.mover.sync;

import java.util.HashMap;

import org.json.JSONException;

import com.draberen.mover.http.HttpCallback;

class CalendarCallback implements HttpCallback {

    final CalendarTask task;

    CalendarCallback(CalendarTask task) {
        this.task = task;
    }

    @Override
    public void onStart(String url) {

    }

    /**
     * @throws java.lang.Exception
     */
    @Override
    public void onError(int code, String message) throws Exception {
        throw new Exception("post calendar error;" + code);
    }

    /**
     * @throws org.json.JSONException
     */
    @Override
    public void onSuccess(String response, HashMap<String, String> headers) throws JSONException {
        task.applyServerIds(response);
    }

    @Override
    public void onProgress(long now, long total) {
        if (task.listener != null)
            task.listener.onProgress(task.getTaskType(), task.progress + now, task.total);
    }
}
