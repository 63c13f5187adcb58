/*
 * Carries one note table entry between components as a Parcelable: its provider authority, a root
 * flag and string fields such as path and database name. logFields writes every field to the debug
 * log, and writeToParcel flattens them in a fixed order.
 */
package com.draberen.mover.selector;

import android.os.Parcel;
import android.os.Parcelable;

import com.draberen.mover.util.CloudSyncCommonUtil;

public class NoteTableFile implements Parcelable {
    public int noteId;
    public String authority;
    public String name;
    /**
     * NoteSelector treats 1 as requiring a rooted device with an external cache directory.
     */
    public int root;
    public String path;
    public String title;
    public String detail;
    public String date;
    public String fav;
    public String dbName;

    public void logFields() {
        CloudSyncCommonUtil.logDebug("NoteTableFile", "=======================");
        CloudSyncCommonUtil.logDebug("NoteTableFile", "Id = " + this.noteId);
        CloudSyncCommonUtil.logDebug("NoteTableFile", "mAuthority = " + this.authority);
        CloudSyncCommonUtil.logDebug("NoteTableFile", "mName = " + this.name);
        CloudSyncCommonUtil.logDebug("NoteTableFile", "mRoot = " + this.root);
        CloudSyncCommonUtil.logDebug("NoteTableFile", "mPath = " + this.path);
        CloudSyncCommonUtil.logDebug("NoteTableFile", "mTitle = " + this.title);
        CloudSyncCommonUtil.logDebug("NoteTableFile", "mDetail = " + this.detail);
        CloudSyncCommonUtil.logDebug("NoteTableFile", "mDate = " + this.date);
        CloudSyncCommonUtil.logDebug("NoteTableFile", "mFav = " + this.fav);
        CloudSyncCommonUtil.logDebug("NoteTableFile", "mDBName = " + this.dbName);
        CloudSyncCommonUtil.logDebug("NoteTableFile", "=======================");
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.noteId);
        out.writeString(this.authority);
        out.writeString(this.name);
        out.writeInt(this.root);
        out.writeString(this.path);
        out.writeString(this.title);
        out.writeString(this.detail);
        out.writeString(this.date);
        out.writeString(this.fav);
        out.writeString(this.dbName);
    }
}
