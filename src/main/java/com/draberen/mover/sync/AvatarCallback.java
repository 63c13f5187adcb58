/*
 * Handles the HTTP callbacks of a ContactsSyncTask avatar upload, where only failures and progress
 * matter. An error throws a message with the code after a space rather than ";", so the message
 * never contains ";401001". Progress adds the bytes sent to the task's completed progress.
 */
package com.draberen.mover.sync;

import java.util.HashMap;

import com.draberen.mover.http.HttpCallback;

class AvatarCallback implements HttpCallback {
    final ContactsSyncTask task;

    AvatarCallback(ContactsSyncTask task) {
        this.task = task;
    }

    @Override
    public void onStart(String url) {

    }

    @Override
    public void onSuccess(String response, HashMap<String, String> headers) {

    }

    /**
     * @throws Exception
     * @see HttpCallback#onError(int, String)
     */
    @Override
    public void onError(int code, String message) throws Exception {
        throw new Exception("upload avatar error " + code);
    }

    @Override
    public void onProgress(long now, long total) {
        if (task.listener != null)
            task.listener.onProgress(task.getTaskType(), task.progress + now, task.total);
    }
}
