package com.draberen.mover.sync;

import org.json.JSONObject;

/**
 * One field-level change to an item, found by id and key; changeType stays NA until set.
 */
public abstract class SyncChange {
    // change type
    public ChangeType changeType = ChangeType.NA;
    // change for item's id
    public int id;
    // change for item's key
    public String key;
    // key's value
    public String value;

    public SyncChange(int id) {
        this.id = id;
    }

    /**
     * The item as the sync server takes it.
     */
    public abstract JSONObject toJson();
}
