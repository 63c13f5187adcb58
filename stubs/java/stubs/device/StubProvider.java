// Shared part of the stand-ins for the device's contacts and calendar providers, which Robolectric
// lacks: one SQLite database behind content://<authority>/<table>[/<id>]. Selection, arguments and
// sort go to SQLite as given. Changes an app makes (not a sync adapter, which adds
// caller_is_syncadapter=true to the URI) set dirty, and its deletes of soft-deleted tables only set
// deleted=1, as the platform does.
package stubs.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract class StubProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    /** Table names served under the authority. */
    protected abstract List<String> tables();

    /** CREATE statements, run in order when the database is made. */
    protected abstract String[] schema();

    /** Tables with a dirty column. */
    protected abstract boolean hasDirty(String table);

    /** Tables an app's delete only marks deleted=1 (and dirty=1). */
    protected abstract boolean softDelete(String table);

    /** Where a query on the table reads from: the table or a view joining its parent's columns. */
    protected String readFrom(String table) {
        return table;
    }

    /** {parent table, foreign key column} for rows whose changes touch a parent row, else null. */
    protected String[] parent(String table) {
        return null;
    }

    /** SET clause applied to the touched parent rows, or null for none. */
    protected String touch(String table, boolean syncAdapter) {
        return null;
    }

    /** Fills values the platform computes on insert or update. */
    protected void prepare(String table, ContentValues values) {
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), getClass().getSimpleName() + ".db", null, 1) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : schema()) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Table, where clause and arguments of a URI; a trailing id adds "_id=?". */
    private static final class Target {
        String table;
        String where;
        String[] args;
    }

    private Target target(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 1 || segments.size() > 2 || !tables().contains(segments.get(0))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Target t = new Target();
        t.table = segments.get(0);
        t.where = selection;
        t.args = selectionArgs;
        if (segments.size() == 2) {
            long id = Long.parseLong(segments.get(1));
            t.where = TextUtils.isEmpty(selection) ? "_id=?" : "(" + selection + ") AND _id=?";
            List<String> args = new ArrayList<String>();
            if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
            args.add(String.valueOf(id));
            t.args = args.toArray(new String[0]);
        }
        return t;
    }

    private static boolean isSyncAdapter(Uri uri) {
        return uri.getBooleanQueryParameter("caller_is_syncadapter", false);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Target t = target(uri, selection, selectionArgs);
        Cursor c = helper.getReadableDatabase().query(readFrom(t.table), projection, t.where, t.args,
                null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri, null, null);
        if (uri.getPathSegments().size() != 1) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        markDirty(t.table, uri, v);
        prepare(t.table, v);
        long id = helper.getWritableDatabase().insertOrThrow(t.table, null, v);
        String[] parent = parent(t.table);
        if (parent != null && v.getAsLong(parent[1]) != null) {
            touchParents(t.table, uri, Arrays.asList(v.getAsLong(parent[1])));
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri, selection, selectionArgs);
        ContentValues v = new ContentValues(values);
        markDirty(t.table, uri, v);
        prepare(t.table, v);
        List<Long> parents = parentIds(t);
        int n = helper.getWritableDatabase().update(t.table, v, t.where, t.args);
        touchParents(t.table, uri, parents);
        notifyChange(uri);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri, selection, selectionArgs);
        List<Long> parents = parentIds(t);
        int n;
        if (softDelete(t.table) && !isSyncAdapter(uri)) {
            ContentValues v = new ContentValues();
            v.put("deleted", 1);
            markDirty(t.table, uri, v);
            n = helper.getWritableDatabase().update(t.table, v, t.where, t.args);
        } else {
            // Child rows go with their parent through ON DELETE CASCADE.
            n = helper.getWritableDatabase().delete(t.table, t.where, t.args);
        }
        touchParents(t.table, uri, parents);
        notifyChange(uri);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void markDirty(String table, Uri uri, ContentValues v) {
        if (hasDirty(table) && !isSyncAdapter(uri) && !v.containsKey("dirty")) {
            v.put("dirty", 1);
        }
    }

    private List<Long> parentIds(Target t) {
        List<Long> ids = new ArrayList<Long>();
        String[] parent = parent(t.table);
        if (parent == null) return ids;
        Cursor c = helper.getReadableDatabase().query(true, t.table, new String[]{parent[1]}, t.where,
                t.args, null, null, null, null);
        try {
            while (c.moveToNext()) ids.add(c.getLong(0));
        } finally {
            c.close();
        }
        return ids;
    }

    private void touchParents(String table, Uri uri, List<Long> ids) {
        String set = touch(table, isSyncAdapter(uri));
        if (set == null) return;
        for (Long id : ids) {
            helper.getWritableDatabase().execSQL("UPDATE " + parent(table)[0] + " SET " + set
                    + " WHERE _id=?", new Object[]{id});
        }
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
