package com.draberen.mover.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * This class defines the contract between a content provider and its client.
 */
public final class AppTableColumns implements BaseColumns{

    /**
     * Code 3 in the provider, served only by query. Insert and update reject it, and delete
     * returns 0.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.draberen.mover/apptables");
    public static final Uri CONTENT_URI_WITH_SLASH = Uri.parse("content://com.draberen.mover/apptables/");

}
