/*
 * Holds one synced record as strings keyed by column name and converts it to the JSON sent for
 * sync. setField fills the fields from column names; key and value come from the parent
 * SyncChange. toJson turns numeric columns back into numbers, adds a title fallback and a fixed
 * "v" of 1. Two records are equal when the sync ids held in value are equal.
 */
package com.draberen.mover.model;

import android.text.TextUtils;

import com.draberen.mover.sync.SyncChange;

import org.json.JSONObject;

public class ContentRecord extends SyncChange{

    protected String title;
    /**
     * The "-1" and "0" defaults are written into the JSON unless replaced; weather has no default
     * and is left out until set.
     */
    protected String modifyTime = "-1";
    protected String pos = "-1";
    protected String weather = null;
    protected String favorite = "0";
    protected String dirty = "0";
    protected String deleted = "0";
    protected String location;
    protected String detail;
    protected String callInfo;
    protected String callSearchNumber;
    protected String callSearchName;

    public ContentRecord() {
        super(3);
    }

    /**
     * Each known column is cast to String, so any other value type throws ClassCastException;
     * unknown column names are ignored.
     */
    public void setField(String field, Object value) {
        if (field.equals("_id")) {
            this.key = (String)value;
        } else if (field.equals("modify_time")) {
            String time = (String)value;
            // E.g. 1400000000123 becomes 1400000000; times of any other length are kept as given.
            if (time.length() == 13) {
                // A 13-digit time is in milliseconds; keep the seconds part
                time = time.substring (0, 10);
            }
            this.modifyTime = time;
        } else if (field.equals("pos")) {
            this.pos = (String)value;
        } else if (field.equals("weather")) {
            this.weather = (String)value;
        } else if (field.equals("favorite")) {
            this.favorite = (String)value;
        } else if (field.equals("dirty")) {
            this.dirty = (String)value;
        } else if (field.equals("deleted")) {
            this.deleted = (String)value;
        } else if (field.equals("location")) {
            this.location = (String)value;
        } else if (field.equals("detail")) {
            this.detail = (String)value;
        } else if (field.equals("call_info")) {
            this.callInfo = (String)value;
        } else if (field.equals("call_search_number")) {
            this.callSearchNumber = (String)value;
        } else if (field.equals("call_search_name")) {
            this.callSearchName = (String)value;
        } else if (field.equals("source_id") || field.equals("sync_id")) {
            this.value = (String)value;
        } else if(field.equals("title")) {
            this.title = (String) value;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject o = new JSONObject();       
        // Numbers are parsed with Integer.valueOf or Long.valueOf. A non-numeric string throws,
        // the catch prints it, and the object is returned with only the fields put before that
        // point and without "v".
        try {            
            if (!TextUtils.isEmpty(key)) {
                o.put("_id", Integer.valueOf(key));
            }
            if (!TextUtils.isEmpty(modifyTime)) {
                o.put("modify_time", Long.valueOf(modifyTime));
            }
            if (!TextUtils.isEmpty(pos)) {
                o.put("pos", Integer.valueOf(pos));
            }
            if (!TextUtils.isEmpty(weather)) {
                o.put("weather", Integer.valueOf(weather));
            }          
            if (!TextUtils.isEmpty(favorite)) {
                o.put("favorite", Integer.valueOf(favorite));
            }            
            // dirty is not part of the output.
            if (!TextUtils.isEmpty(deleted)) {
                o.put("deleted", Integer.valueOf(deleted));
            }
            if (!TextUtils.isEmpty(location)) {
                o.put("location", location);
            }
            if (!TextUtils.isEmpty(detail)) {
                o.put("detail", detail);
            }
            if (!TextUtils.isEmpty(callInfo)) {
                o.put("call_info", callInfo);
            }
            if (!TextUtils.isEmpty(callSearchNumber)) {
                o.put("call_search_number", callSearchNumber);
            }
            if (!TextUtils.isEmpty(callSearchName)) {
                o.put("call_search_name", callSearchName);
            }
            if (!TextUtils.isEmpty(value)) {
                o.put("sync_id", value);
            }
            if(!TextUtils.isEmpty(title)) {
                o.put("title", title);
            } else if (detail != null) {
                // generate title from detail; a note with no detail either is sent without a title
                int count = detail.length() > 11 ? 11 : detail.length();
                // A detail of "Buy milk and eggs" gives the title "Buy milk an"; a shorter detail
                // is used whole.
                o.put("title", detail.substring(0, count));
            }
            o.put("v", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public boolean equals(Object o) {
        // A record whose value is null equals nothing, including itself; otherwise the cast
        // requires o to be a ContentRecord.
        if (this.value == null) {
            return false;
        }
        return this.value.equals(((ContentRecord)o).value);
    }

}
