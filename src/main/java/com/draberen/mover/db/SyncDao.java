/*
 * Wraps a ContentResolver to read and write sync bookkeeping: a task log, note-database locations
 * (authority rows joined to their apptables rows), and four per-kind mapping tables for contacts,
 * groups, calendars and events. Each mapping row pairs a local id and a data_1 key with a sync id
 * and an md5. The insert, update and get*SyncId methods of one kind all use that same local_id
 * plus data_1 pair as the row key. Every call queries a CONTENT_URI constant from the matching
 * Columns class, and no state is held between calls besides the resolver.
 */
package com.draberen.mover.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.draberen.mover.selector.NoteTableFile;
import com.draberen.mover.sync2.ChangeItem;

import java.util.ArrayList;

public class SyncDao {

    private Context context;
    private ContentResolver resolver;

    /**
     * Takes the resolver once from the context, so every later call goes through that one
     * resolver.
     */
    public SyncDao(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /**
     * Writes one log row. Version is stored only when non-empty; otherwise the column stays NULL.
     * Returns true once insert returns without a SQLException, whatever the resolver itself
     * returns.
     */
    public boolean insertLog(int type, String result, String version, long time, String uid) {
        boolean ok = false;
        ContentValues values = new ContentValues();
        try {
            values.clear();
            values.put("task_type", type);
            values.put("result", result);
            values.put("time", time);
            values.put("uid", uid);
            if (!TextUtils.isEmpty(version)) {
                values.put("version", version);
            }
            resolver.insert(LogColumns.CONTENT_URI, values);
            ok = true;
        } catch (SQLException e) {
            // insert failed, report false
        }
        return ok;
    }

    /**
     * Deletes every log row (null selection) and returns the provider's count of removed rows; any
     * exception yields 0.
     */
    public int clearLog() {
        int ret = 0;
        try {
            ret = resolver.delete(LogColumns.CONTENT_URI, null, null);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Finds the newest log time for this task type and uid. With result true, only rows whose
     * result is the text OK count. Returns 0 when nothing matches or reading fails.
     */
    public long getLastLogTime(int type, boolean result, String uid) {
        long time = 0;
        String task = "task_type=? AND uid =?";
        String where = result ? task + " AND result='OK'" : task;
        // LIMIT 1 is appended to the sort clause because this query overload has no separate limit
        // argument; for stored times 100, 300 and 200, the single row read is 300.
        String orderBy = "time DESC LIMIT 1";
        Cursor cursor = resolver.query(LogColumns.CONTENT_URI, null, where,
                new String[] { String.valueOf(type), String.valueOf(uid) }, orderBy);
        try {
            if (cursor.moveToFirst()) {
                time = cursor.getLong(cursor.getColumnIndex("time"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return time;
    }

    /**
     * Builds one NoteTableFile per authority row with task_type 3 and fills its display fields
     * from the apptables rows whose aid equals that authority's _id. Finally it calls logFields on
     * each file. An authority with no apptables row keeps those fields unset; with several rows,
     * the last one read wins, because each pass overwrites the same fields.
     */
    public ArrayList<NoteTableFile> loadNoteTables() {
        ArrayList<NoteTableFile> list = new ArrayList<>();
        Cursor cursor = resolver.query(AuthorityColumns.CONTENT_URI, null,
                "task_type=?", new String[] { String.valueOf(3) }, null);
        while (cursor.moveToNext()) {
            NoteTableFile file = new NoteTableFile();
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String dir = cursor.getString(cursor.getColumnIndex("dir"));
            int root = cursor.getInt(cursor.getColumnIndex("root"));
            String dbName = cursor.getString(cursor.getColumnIndex("db_name"));
            // The authority name goes to authority, and the row's own _id goes to noteId, which
            // the second pass uses as the aid key.
            file.authority = name;
            file.path = dir;
            file.root = root;
            file.noteId = id;
            file.dbName = dbName;
            list.add(file);
        }
        cursor.close();
        // The second pass starts only after the authority cursor is closed and issues one
        // apptables query per collected file.
        for (NoteTableFile file : list) {
            Cursor appTablesCursor = resolver.query(AppTableColumns.CONTENT_URI, null,
                    "aid=?",
                    new String[] { String.valueOf(file.noteId) }, null);
            while (appTablesCursor.moveToNext()) {
                file.date = appTablesCursor.getString(appTablesCursor
                        .getColumnIndex("modify_time"));
                file.detail = appTablesCursor.getString(appTablesCursor
                        .getColumnIndex("detail"));
                file.fav = appTablesCursor.getString(appTablesCursor
                        .getColumnIndex("favorite"));

                file.title = appTablesCursor.getString(appTablesCursor
                        .getColumnIndex("title"));
                // This name comes from the apptables row and is separate from the authority name
                // set in the first pass.
                file.name = appTablesCursor.getString(appTablesCursor
                        .getColumnIndex("name"));
            }
            appTablesCursor.close();
        }
        for (NoteTableFile file : list) {
            file.logFields();
        }
        return list;
    }

    /**
     * Returns the sync_id that insertContact stored for this local id and data_1 key, or null when
     * no row matches; with several matches, the first row the provider returns is used.
     */
    public String getContactSyncId(int localId, String key) {
        String ret = null;
        Cursor cursor = resolver.query(ContactColumns.CONTENT_URI,
                new String[] { "sync_id" },
                "local_id=? and data_1=?",
                new String[] { String.valueOf(localId), key }, null);
        try {
            if (cursor.moveToFirst()) {
                ret = cursor.getString(cursor.getColumnIndex("sync_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Same lookup as the contact version, against the groups table.
     */
    public String getGroupSyncId(int localId, String key) {
        String ret = null;
        Cursor cursor = resolver.query(GroupColumns.CONTENT_URI,
                new String[] { "sync_id" },
                "local_id=? and data_1=?",
                new String[] { String.valueOf(localId), key }, null);
        try {
            if (cursor.moveToFirst()) {
                ret = cursor.getString(cursor.getColumnIndex("sync_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Same lookup against the calendars table.
     */
    public String getCalendarSyncId(int localId, String key) {
        String ret = null;
        Cursor cursor = resolver.query(CalendarColumns.CONTENT_URI,
                new String[] { "sync_id" },
                "local_id=? and data_1=?",
                new String[] { String.valueOf(localId), key }, null);
        try {
            if (cursor.moveToFirst()) {
                ret = cursor.getString(cursor.getColumnIndex("sync_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Same lookup against the events table, except moveToLast picks the final matching row when
     * several match.
     */
    public String getEventSyncId(int localId, String key) {
        String ret = null;
        Cursor cursor = resolver.query(EventColumns.CONTENT_URI, new String[] { "sync_id" },
                "local_id=? and data_1=?",
                new String[] { String.valueOf(localId), key }, null);
        try {
            if (cursor.moveToLast()) {
                ret = cursor.getString(cursor.getColumnIndex("sync_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Maps ChangeItem fields to columns: sourceId to local_id, name to sync_id, key to md5, value
     * to data_1. The other insert methods use the same mapping, and getSyncRecords reads it back.
     */
    public void insertContact(ChangeItem item) {
        ContentValues values = new ContentValues();
        values.put("local_id", item.sourceId);
        values.put("sync_id", item.name);
        values.put("md5", item.key);
        values.put("data_1", item.value);
        resolver.insert(ContactColumns.CONTENT_URI, values);
    }

    /**
     * Same column mapping as insertContact, into the groups table.
     */
    public void insertGroup(ChangeItem item) {
        ContentValues values = new ContentValues();
        values.put("local_id", item.sourceId);
        values.put("sync_id", item.name);
        values.put("md5", item.key);
        values.put("data_1", item.value);
        resolver.insert(GroupColumns.CONTENT_URI, values);
    }

    public void insertCalendar(ChangeItem item) {
        ContentValues values = new ContentValues();
        values.put("local_id", item.sourceId);
        values.put("sync_id", item.name);
        values.put("md5", item.key);
        values.put("data_1", item.value);
        resolver.insert(CalendarColumns.CONTENT_URI, values);
    }

    /**
     * Same column mapping, into the events table.
     */
    public void insertEvent(ChangeItem item) {
        ContentValues values = new ContentValues();
        values.put("local_id", item.sourceId);
        values.put("sync_id", item.name);
        values.put("md5", item.key);
        values.put("data_1", item.value);
        resolver.insert(EventColumns.CONTENT_URI, values);
    }

    /**
     * Rewrites sync_id and md5 on rows matching the item's sourceId and value, the pair
     * insertContact stored as local_id and data_1. When no row matches, nothing is written and no
     * row is added.
     */
    public void updateContact(ChangeItem item) {
        ContentValues values = new ContentValues();
        values.put("sync_id", item.name);
        values.put("md5", item.key);
        resolver.update(ContactColumns.CONTENT_URI, values, "local_id=? and data_1=?",
                new String[] { String.valueOf(item.sourceId), item.value });
    }

    public void updateGroup(ChangeItem item) {
        ContentValues values = new ContentValues();
        values.put("sync_id", item.name);
        values.put("md5", item.key);
        resolver.update(GroupColumns.CONTENT_URI, values, "local_id=? and data_1=?",
                new String[] { String.valueOf(item.sourceId), item.value });
    }

    public void updateCalendar(ChangeItem item) {
        ContentValues values = new ContentValues();
        values.put("sync_id", item.name);
        values.put("md5", item.key);
        resolver.update(CalendarColumns.CONTENT_URI, values, "local_id=? and data_1=?",
                new String[] { String.valueOf(item.sourceId), item.value });
    }

    /**
     * Same keyed rewrite as updateContact, on the events table.
     */
    public void updateEvent(ChangeItem item) {
        ContentValues values = new ContentValues();
        values.put("sync_id", item.name);
        values.put("md5", item.key);
        resolver.update(EventColumns.CONTENT_URI, values, "local_id=? and data_1=?",
                new String[] { String.valueOf(item.sourceId), item.value });
    }

    /**
     * Reads every row of the given table URI whose data_1 equals type and returns them as
     * ChangeItems in provider order. An empty list comes back when none match, and rows read
     * before an exception are kept.
     */
    public ArrayList<ChangeItem> getSyncRecords(Uri uri, String type) {
        ArrayList<ChangeItem> result = new ArrayList<ChangeItem>();
        Cursor cursor = resolver.query(uri, null,
                "data_1=?", new String[] { type }, null);
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                int localId = cursor.getInt(cursor.getColumnIndex("local_id"));
                String syncId = cursor.getString(cursor.getColumnIndex("sync_id"));
                String syncMd5 = cursor.getString(cursor.getColumnIndex("md5"));

                // The type argument is passed as the last constructor value, so it equals the
                // data_1 value every returned row was filtered on.
                result.add(new ChangeItem(id, localId, syncId, syncMd5, type));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
