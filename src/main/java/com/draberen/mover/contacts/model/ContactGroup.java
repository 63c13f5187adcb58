/*
 * Holds one contact group row as strings and turns it into a JSON object for syncing. fromCursor
 * walks the cursor's columns and passes each name and value to setField, which fills the group's
 * fields and the inherited key (the row id); the inherited value holds the sync id. toJson writes
 * only the non-empty fields and ends with a format marker "v" of 2. Equality and hashing go by the
 * sync id, and copyAsNew makes a copy without its row id, sync id, dirty state or deleted state.
 */
package com.draberen.mover.contacts.model;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.draberen.mover.sync.SyncChange;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field keeps the raw cursor string; numbers are parsed only when toJson runs.
 */
public class ContactGroup extends SyncChange implements Cloneable {
    protected String title;
    protected String notes;
    protected String titleRes;
    protected String autoAdd;
    protected String favorites;
    protected String groupIsReadOnly;
    protected String deleted;
    protected String dirty;

    @Override
    public Object clone() {
        return copy();
    }

    public ContactGroup() {
        super(1);
    }

    /**
     * Maps one cursor column name to a field and ignores unknown columns. "_id" goes to the
     * inherited key.
     */
    protected void setField(String key, String value) {
        // Column names must match exactly, since the comparison is case-sensitive. Any column not
        // named in this chain is dropped and changes nothing.
        if (key.equals("_id")) {
            this.key = value;
        } else if (key.equals(ContactsContract.Groups.TITLE_RES)) {
            this.titleRes  = value;
        } else if (key.equals(ContactsContract.Groups.DELETED)) {
            this.deleted  = value;
        } else if (key.equals(ContactsContract.Groups.DIRTY)) {
            this.dirty = value;
        } else if (key.equals(ContactsContract.Groups.AUTO_ADD)) {
            this.autoAdd  = value;
        } else if (key.equals(ContactsContract.Groups.FAVORITES)) {
            this.favorites = value;
        } else if (key.equals(ContactsContract.Groups.GROUP_IS_READ_ONLY)) {
            this.groupIsReadOnly = value;
        } else if (key.equals(ContactsContract.Groups.TITLE)) {
            this.title = value;
        } else if(key.equals(ContactsContract.Groups.NOTES)){
            this.notes = value;
        }
    }

    /**
     * Builds a new object on each call and skips any field that is null or empty, so a group read
     * with few columns gives a small object. For example, dirty "1" and key "7" become the numbers
     * 1 and 7, while title stays a string.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(this.dirty)) {
                // These columns must hold decimal integers for Integer.valueOf to parse. If one
                // does not, a NumberFormatException leaves this method, because the catch below
                // handles only JSONException.
                json.put("dirty", Integer.valueOf(this.dirty));
            }

            if (!TextUtils.isEmpty(this.titleRes)) {
                json.put("title_res", Integer.valueOf(this.titleRes));
            }
            if (!TextUtils.isEmpty(this.deleted)) {
                json.put("deleted", Integer.valueOf(this.deleted));
            }
            if (!TextUtils.isEmpty(this.autoAdd)) {
                json.put("auto_add", 0);
            }
            if (!TextUtils.isEmpty(this.favorites)) {
                json.put("favorites", 0);
            }
            if (!TextUtils.isEmpty(this.groupIsReadOnly)) {
                json.put("group_is_read_only", 0);
            }

            // value is the inherited sync id and is written under sync_id.
            if (!TextUtils.isEmpty(this.value)) {
                json.put("sync_id", this.value);
            }

            if (!TextUtils.isEmpty(this.key)) {
                json.put("_id", Integer.valueOf(this.key));
            }
            if (!TextUtils.isEmpty(this.title)) {
                json.put("title", this.title);
            }
            if (!TextUtils.isEmpty(this.notes)) {
                json.put("notes", this.notes);
            }
            // Written on every build that reaches this line, even when the group has no other
            // fields set.
            json.put("v", 2);

        } catch (JSONException e) {
            // The exception is printed and the partly built object is still returned.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Reads only the cursor's current row, so the caller must position the cursor first. Passing
     * an existing group refills it in place and returns it; passing null creates a new one; a null
     * cursor returns the group unchanged.
     */
    public static ContactGroup fromCursor(ContactGroup cg,Cursor cursor) {
        if(cg == null) {
            cg = new ContactGroup();
        }
        if (cursor != null) {
            String[] columnNames = cursor.getColumnNames();
            for (String key : columnNames) {
                // Each column is guarded on its own, so a column that fails is printed and skipped
                // while the rest still load.
                try {
                    String value = cursor.getString(cursor.getColumnIndex(key));
                    cg.setField(key, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return cg;
    }

    @Override
    public boolean equals(Object obj) {
        // Groups are equal by sync id. A group without a sync id equals only itself, and null or
        // another type is unequal.
        if (this.value == null || !(obj instanceof ContactGroup)) {
            return this == obj;
        } else {
            ContactGroup contactGroup = (ContactGroup) obj;
            return this.value.equals(contactGroup.value);
        }
    }

    /**
     * The sync id's hash, as equals compares sync ids; without one, the object's own.
     */
    @Override
    public int hashCode() {
        return this.value != null ? this.value.hashCode() : super.hashCode();
    }

    @SneakyThrows
    public ContactGroup copy() {
        return (ContactGroup) super.clone();
    }

    /**
     * Clears the row id, sync id, dirty and deleted so the copy can be stored as a new group;
     * title, notes and the other flags stay. Because value is now null, the copy equals only
     * itself and hashes by identity.
     */
    public ContactGroup copyAsNew() {
        ContactGroup contactGroup = copy();
        contactGroup.key = null;
        contactGroup.value = null;
        contactGroup.dirty = null;
        contactGroup.deleted = null;
        return contactGroup;
    }

}
