/*
 * Holds the content URI for the provider's authority table, with a trailing-slash form for
 * appending row ids.
 */
package com.draberen.mover.db;

import android.net.Uri;
import android.provider.BaseColumns;

public final class AuthorityColumns implements BaseColumns{

    public static final Uri CONTENT_URI = Uri.parse("content://com.draberen.mover/authority");
    public static final Uri CONTENT_URI_WITH_SLASH = Uri.parse("content://com.draberen.mover/authority/");
}
