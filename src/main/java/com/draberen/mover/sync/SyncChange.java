package com.draberen.mover.sync;

/**
 * One field-level change to an item, found by id and key; changeType stays NA until set.
 */
public class SyncChange {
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
}
