/*
 * Holds the column list for querying ContactsContract.Data, where each row is one contact data
 * item. Each row gives its id, the raw contact's source id, its MIME type, a phone number and its
 * type, and several generic data and sync columns.
 */
package com.draberen.mover.sync;

import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

final class ContactsProjection {
    public static final Uri uri = ContactsContract.Data.CONTENT_URI;
    public static final String[] projection = new String[]{
            BaseColumns._ID,
            ContactsContract.RawContacts.SOURCE_ID,
            ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.Data.DATA3,
            ContactsContract.Data.DATA15,
            ContactsContract.Data.SYNC1,
            ContactsContract.Data.DATA5,
            ContactsContract.Data.DATA14,
            ContactsContract.Data.DATA6
    };
}
