package com.draberen.mover.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * This class defines the contract between a content provider and its client.
 */
public final class LogColumns implements BaseColumns{

    public static final Uri CONTENT_URI = Uri.parse("content://com.draberen.mover/log");
    public static final Uri CONTENT_URI_WITH_SLASH = Uri.parse("content://com.draberen.mover/log/");

}
