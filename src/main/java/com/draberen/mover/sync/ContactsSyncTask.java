package com.draberen.mover.sync;

import android.content.Context;

public class ContactsSyncTask extends CloudSyncTask {
    public ContactsSyncTask(Context context) { super(context); }
    protected void recordResult(String msg) {}
    protected void readLocalData() throws Exception {}
    protected void uploadData() throws Exception {}
    protected void release() {}
    public int getTaskType() { return 1; }
    void handleResponse(org.json.JSONObject data) {}
}
