/*
 * Holds the content URI for the provider's calendars table; insert appends new row ids to the
 * slash form.
 */
package com.draberen.mover.db;

import android.net.Uri;
import android.provider.BaseColumns;

public final class CalendarColumns implements BaseColumns{

	public static final Uri CONTENT_URI = Uri.parse("content://com.draberen.mover/calendars");
    public static final Uri CONTENT_URI_WITH_SLASH = Uri.parse("content://com.draberen.mover/calendars/");

}
