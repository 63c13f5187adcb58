/*
 * Projection that selects only the _ID column, for queries that need row ids.
 */
package com.draberen.mover.sync;

import android.provider.BaseColumns;

public class IdProjection {
    public static final String[] projection = new String[]{
            BaseColumns._ID
    };
}
