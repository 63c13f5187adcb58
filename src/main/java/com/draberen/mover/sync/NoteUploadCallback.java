/*
 * Handles the HTTP callbacks of NoteSyncTask uploads. An error throws a fixed message with no
 * code, so it never holds ";401001". Success and transfer progress are ignored, because
 * NoteSyncTask reports progress per note itself.
 */
package com.draberen.mover.sync;

import java.util.HashMap;

import com.draberen.mover.http.HttpCallback;

class NoteUploadCallback implements HttpCallback {
    final NoteSyncTask task;

    NoteUploadCallback(NoteSyncTask task) {
        this.task = task;
    }

    @Override
    public void onStart(String url) {

    }

    @Override
    public void onError(int code, String message) throws Exception {
        throw new Exception("upload note error");
    }

    @Override
    public void onSuccess(String response, HashMap<String, String> headers) {

    }

    @Override
    public void onProgress(long now, long total) {
       
    }
}
