/*
 * Uploads notes read from another app's SQLite notes table to the cloud service. setNoteFile must
 * be called before the task runs. readLocalData opens the database that NoteTableFile names,
 * copying it to the external cache first when flagged, and maps the configured columns of each row
 * into a ContentRecord. uploadData then sends the records as JSON in PUT requests and reports
 * progress per note. release() closes the database and drops the records; finish() calls it after
 * the result is logged.
 */
package com.draberen.mover.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draberen.mover.http.CommonHttpUtils;
import com.draberen.mover.selector.NoteTableFile;
import com.draberen.mover.model.ContentRecord;
import com.draberen.mover.util.CloudSyncCommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteSyncTask extends CloudSyncTask {
    /**
     * Filled by readLocalData, consumed by uploadData and set to null in release().
     */
    protected List<ContentRecord> items = new ArrayList<ContentRecord>();
    private NoteTableFile noteFile;

    private SQLiteDatabase notesDatabase;
    private String dbPath;

    public NoteSyncTask(Context context) {
        super(context);
    }

    public NoteSyncTask setNoteFile(NoteTableFile noteFile) {
        this.noteFile = noteFile;
        return this;
    }

    @Override
    protected void readLocalData() throws Exception {
        // Throws "note error" when setNoteFile was not called, and run() turns that into the
        // result message.
        loadDatabase();
        if (notesDatabase != null) {
            noteFile.logFields();
            String tablename = noteFile.name.trim();
            // Reads every column of the named table. The NoteTableFile fields say which column
            // feeds each record field, and a null field leaves that record field unset.
            Cursor cursor = notesDatabase.query(tablename, null, null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    ContentRecord child = new ContentRecord();
                    child.setField("_id", cursor.getString(cursor.getColumnIndex("_id")));
                    if (noteFile.detail != null) {
                        String value = cursor.getString(cursor.getColumnIndex(noteFile.detail));
                        // For the com.xiaomi.notes authority the first character is dropped; null
                        // and empty values are kept as is.
                        if(noteFile.authority.equals("com.xiaomi.notes") && value != null && value.length()>0){
                            value = value.substring(1);
                        }
                        child.setField("detail", value);
                    }
                    if (noteFile.fav != null) {
                        child.setField("favorite", cursor.getString(cursor.getColumnIndex(noteFile.fav)));
                    }
                    if (noteFile.date != null)
                        child.setField("modify_time", cursor.getString(cursor.getColumnIndex(noteFile.date)));
                    if (noteFile.title != null) {
                        child.setField("title", cursor.getString(cursor.getColumnIndex(noteFile.title)));
                    }
                    items.add(child);
                }
            } finally {
                // The cursor is closed even if reading a column throws.
                cursor.close();
            }
        }
    }

    /**
     * @see com.draberen.mover.sync.CloudSyncTask#uploadData()
     */
    @Override
    protected void uploadData() throws Exception {
        // An empty table still reports progress 1 of 1 so that listeners see completion, and no
        // request is sent.
        total = items.size();
        if (total == 0 && listener != null)
            listener.onProgress(getTaskType(), 1, 1);
        
        JSONArray array = new JSONArray();
        for (ContentRecord note : items) {
            JSONObject jsonObject = note.toJson();
            array.put(jsonObject);
            // A serialized object is at least "{}", so each note goes out alone. For example,
            // three notes give three PUT requests, each with {"notes":[note]}, and progress 1/3,
            // 2/3 and 3/3.
            if (jsonObject.toString().getBytes().length > 0) {
            	uploadBatch(array);
            	array = new JSONArray();
            }
            if (listener != null)
                listener.onProgress(getTaskType(), ++progress, total);
        }
    }

    /**
     * @param array
     * @throws Exception
     */
    protected synchronized void uploadBatch(JSONArray array) throws Exception {
        // The body is {"notes": array}. The URL embeds the account id, and the request carries the
        // current ticket, which onFieldChanged can replace between requests.
        JSONObject data = new JSONObject();
        data.put("notes", array);
        String url = "https://api-sync-cloud.example/" + accountHelper.getId() + "/notes.json";
        CommonHttpUtils.putJson(url, data, new NoteUploadCallback(this), accountHelper.getTicket(), null);
    }

    private void loadDatabase() throws Exception {
        if (noteFile == null) {
            throw new Exception("note error");
        } else {
            dbPath = noteFile.path;
            // When root is 1, the file is copied into the external cache dir under dbName and the
            // copy is opened; otherwise the file at path is opened in place. In both cases it is
            // opened read-only.
            if (noteFile.root == 1) {
                dbPath = context.getExternalCacheDir().getAbsolutePath() + File.separator + noteFile.dbName;
                CloudSyncCommonUtil.copyFile(noteFile.path, dbPath);
            }
            notesDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        }
    }


    /**
     * @see com.draberen.mover.sync.CloudSyncTask#getTaskType()
     */
    @Override
    public int getTaskType() {
        // Type 3 matches its case in TaskFactory. It is the key in TaskManager's task map and the
        // id passed to listeners.
        return 3;
    }

    protected String getExtraInfo() {
        return extraInfo;
    }

    /**
     * @see com.draberen.mover.sync.CloudSyncTask#recordResult(java.lang.String)
     */
    @Override
    protected void recordResult(String msg) {
        // finish() calls this while database is still set and before release().
        database.insertLog(getTaskType(), msg, getExtraInfo(), System.currentTimeMillis(), accountHelper.getId());
    }

    /**
     * @see com.draberen.mover.sync.CloudSyncTask#release()
     */
    @Override
    protected void release() {
        // After this, items is null, so the task cannot read or upload again.
        items.clear();
        if (notesDatabase != null) notesDatabase.close();
        items = null;
    }
}
