/*
 * Routes content-resolver calls to SQLite tables that share the URI path names, using the database
 * from the SyncDbHelper created in onCreate, so onCreate must run before any other call. Each
 * method matches the URI to one of seven codes and uses that code to pick the table. Query accepts
 * all seven tables. Insert, update and delete accept log, contacts, groups, calendars and events.
 * For authority and apptables, insert throws SQLException, update throws IllegalArgumentException
 * and delete returns 0. Only insert sends a change notification.
 */
package com.draberen.mover.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Serves tables under authority com.draberen.mover. Codes are log 1, authority 2, apptables 3,
 * contacts 4, groups 5, calendars 6 and events 7.
 */
public class MoverProvider extends ContentProvider {

    /**
     * Only the exact paths registered below match. A row path such as log/12 gets NO_MATCH (-1),
     * which every switch sends to its default branch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Assigned once in onCreate. Every query, insert, update and delete call dereferences it.
     */
    private SyncDbHelper dbHelper;
    
    static {
        uriMatcher.addURI("com.draberen.mover", "log", 1);
        uriMatcher.addURI("com.draberen.mover", "authority", 2);
        uriMatcher.addURI("com.draberen.mover", "apptables", 3);
		uriMatcher.addURI("com.draberen.mover", "contacts", 4);
		uriMatcher.addURI("com.draberen.mover", "groups", 5);
		uriMatcher.addURI("com.draberen.mover", "calendars", 6);
		uriMatcher.addURI("com.draberen.mover", "events", 7);
    }

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
	    // Stays 0 for codes 2 and 3 and for unmatched URIs, so those deletes return 0 quietly
	    // instead of throwing as update does.
	    int nDeletedItems = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int nMatchUri = uriMatcher.match(uri);
        switch (nMatchUri) {
        case 1:
            nDeletedItems = db.delete("log", selection, selectionArgs);
            break;
        case 4:
            nDeletedItems = db.delete("contacts", selection, selectionArgs);
            break;
        case 5:
            nDeletedItems = db.delete("groups", selection, selectionArgs);
            break;
        case 6:
            nDeletedItems = db.delete("calendars", selection, selectionArgs);
            break;
        case 7:
            nDeletedItems = db.delete("events", selection, selectionArgs);
            break;

        default:
            break;
        }
        return nDeletedItems;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		 SQLiteDatabase db = dbHelper.getWritableDatabase();
	     int nMatchUri = uriMatcher.match(uri);
	     Uri retUri = null;
	     switch (nMatchUri) {
         case 1:
	         // SQLiteDatabase.insert returns -1 on failure. The check > 0 treats -1 and 0 alike as
	         // failures.
	         long logRowId = db.insert("log", null, values);
	         if (logRowId > 0) {
	             retUri = Uri.withAppendedPath(LogColumns.CONTENT_URI_WITH_SLASH, String.valueOf(logRowId));
	             // Notifies observers of the row URI. Observers registered on the table URI with
	             // descendants enabled also receive it.
	             getContext().getContentResolver().notifyChange(retUri, null);
	             return retUri;
	         } else {
	             // Insert failures reach the caller as SQLException rather than as a null return.
	             throw new SQLException("Failed to insert row into " + uri);
	         }
	     case 4:
            long contactRowId = db.insert("contacts", null, values);
            if (contactRowId > 0) {
                retUri = Uri.withAppendedPath(ContactColumns.CONTENT_URI_WITH_SLASH, String.valueOf(contactRowId));
                getContext().getContentResolver().notifyChange(retUri, null);
                return retUri;
            } else {
                throw new SQLException("Failed to insert row into " + uri);
            }
	     case 5:
             long groupRowId = db.insert("groups", null, values);
             if (groupRowId > 0) {
                 retUri = Uri.withAppendedPath(GroupColumns.CONTENT_URI_WITH_SLASH, String.valueOf(groupRowId));
                 getContext().getContentResolver().notifyChange(retUri, null);
                 return retUri;
             } else {
                 throw new SQLException("Failed to insert row into " + uri);
             }
         case 6:
             long calendarRowId = db.insert("calendars", null, values);
             if (calendarRowId > 0) {
                 retUri = Uri.withAppendedPath(CalendarColumns.CONTENT_URI_WITH_SLASH, String.valueOf(calendarRowId));
                 getContext().getContentResolver().notifyChange(retUri, null);
                 return retUri;
             } else {
                 throw new SQLException("Failed to insert row into " + uri);
             }
         case 7:
             long eventRowId = db.insert("events", null, values);
             if (eventRowId > 0) {
                 retUri = Uri.withAppendedPath(EventColumns.CONTENT_URI_WITH_SLASH, String.valueOf(eventRowId));
                 getContext().getContentResolver().notifyChange(retUri, null);
                 return retUri;
             } else {
                 throw new SQLException("Failed to insert row into " + uri);
             }
        // Codes 2 and 3 and unmatched URIs fall through to the throw below, so rows cannot be
        // inserted into authority or apptables through this provider.
        default:
            break;
	     }
	     throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
	    // Only constructs the helper. Each later call opens the database through
	    // getWritableDatabase.
	    dbHelper = new SyncDbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
	    // The query path also takes the writable database.
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c;
        // All seven codes can be queried. groupBy and having are always null, so callers can only
        // filter, project and sort.
        switch (uriMatcher.match(uri)) {
        case 1:
            c = db.query("log", projection, selection, selectionArgs, null, null,
                    sortOrder);
            break;
        case 2:
            c = db.query("authority", projection, selection, selectionArgs, null,
                    null, sortOrder);
            break;
        case 3:
            c = db.query("apptables", projection, selection, selectionArgs, null,
                    null, sortOrder);
            break;    
        case 4:
            c = db.query("contacts", projection, selection, selectionArgs, null,
                    null, sortOrder);
            break;    
        case 5:
            c = db.query("groups", projection, selection, selectionArgs, null,
                    null, sortOrder);
            break;    
        case 6:
            c = db.query("calendars", projection, selection, selectionArgs, null,
                    null, sortOrder);
            break;    
        case 7:
            c = db.query("events", projection, selection, selectionArgs, null,
                    null, sortOrder);
            break;    
        default:
            // Unlike delete, an unknown URI here throws instead of returning an empty result.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The cursor gets no notification URI here, so insert's notifyChange does not refresh it
        // on its own.
        return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int nUpdatedItems = 0;
	     SQLiteDatabase db = dbHelper.getWritableDatabase();
	     int nMatchUri = uriMatcher.match(uri);

	     switch (nMatchUri) {
         case 1:
	         nUpdatedItems = db.update("log", values, selection, selectionArgs);
	         break;
         case 4:
             nUpdatedItems = db.update("contacts", values, selection, selectionArgs);
             break;
         case 5:
             nUpdatedItems = db.update("groups", values, selection, selectionArgs);
             break;
         case 6:
             nUpdatedItems = db.update("calendars", values, selection, selectionArgs);
             break;
         case 7:
             nUpdatedItems = db.update("events", values, selection, selectionArgs);
             break;
	     default:
	         // Codes 2 and 3 land here too, so updates to authority and apptables throw, while
	         // deletes on them return 0.
	         throw new IllegalArgumentException("Unknown URI " + uri);
	     }
	     return nUpdatedItems;
	}

}
