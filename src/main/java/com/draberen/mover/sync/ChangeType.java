package com.draberen.mover.sync;

/**
 * Different changing types:<br>
 * <p/>
 * DELETE DELETE a item
 * <p/>
 * ADD ADD to a item
 * <p/>
 * REPLACE REPLACE old value to new value<p/>
 * <p/>
 * CREATE NEW a item
 * <p/>
 * NA Not support
 */
public enum ChangeType {
    /**
     * NA is the starting value of SyncChange.changeType.
     */
    DELETE, ADD, REPLACE, CREATE, NA
}
