/*
 * Creates and upgrades the SQLite file sync.db at schema version 2. The schema holds a log table,
 * an authority table with linked apptables rows, and four same-shaped mapping tables for contacts,
 * groups, calendars and events. onCreate builds all seven tables and then seeds two note-database
 * authority rows. onUpgrade adds the mapping tables when coming from version 1; every other path
 * reaches dropTables, which deletes all tables and their data and reruns onCreate.
 */
package com.draberen.mover.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SyncDbHelper extends SQLiteOpenHelper {
    SyncDbHelper(Context context) {
        // SQLiteOpenHelper compares this version with the one stored in the file to choose between
        // onCreate, onUpgrade and onDowngrade.
        super(context, "sync.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createLogTable(db);
        createAuthorityTable(db);
        createAppTablesTable(db);
        createContactsTable(db);
        createGroupsTable(db);
        createCalendarsTable(db);
        createEventsTable(db);
        // Seeding runs last because each apptables row needs the id returned by inserting its
        // authority row.
        insertDefaultAuthorities(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Case 1 falls through into case 2 after raising oldVersion, so a version-1 file ends
            // at 2 and is kept. Any other starting version, or a SQLException while creating the
            // tables (which leaves oldVersion at 1), reaches the finally block with oldVersion not
            // 2, and the database is rebuilt.
            switch (oldVersion) {
                case 1:
                    createV2Tables(db);
                    oldVersion += 1;
                case 2:
                default:
                    break;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // rebuild from scratch when the stepwise upgrade did not reach version 2
            if (oldVersion != 2) {
                dropTables(db);
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The base implementation throws SQLiteException, so opening a file whose stored version
        // is above 2 fails.
        super.onDowngrade(db, oldVersion, newVersion);
    }

    /**
     * Dropping every table and then calling onCreate gives a fresh version-2 schema, including the
     * default authority rows.
     */
    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS log");
        db.execSQL("DROP TABLE IF EXISTS authority");
        db.execSQL("DROP TABLE IF EXISTS apptables");
        db.execSQL("DROP TABLE IF EXISTS contacts");
        db.execSQL("DROP TABLE IF EXISTS groups");
        db.execSQL("DROP TABLE IF EXISTS calendars");
        db.execSQL("DROP TABLE IF EXISTS events");

        onCreate(db);
    }

    /**
     * Creates only the four mapping tables; IF NOT EXISTS lets this run even if some of them are
     * already present.
     */
    private void createV2Tables(SQLiteDatabase db) {
        createContactsTable(db);
        createGroupsTable(db);
        createCalendarsTable(db);
        createEventsTable(db);
    }

    /**
     * data_1 is the key column SyncDao matches together with local_id; data_2 to data_4 are not
     * written by SyncDao's methods.
     */
    private void createContactsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,local_id INTEGER,sync_id TEXT,md5 TEXT,data_1 TEXT,data_2 TEXT,data_3 TEXT,data_4 TEXT );");
    }

    private void createGroupsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS groups (_id INTEGER PRIMARY KEY AUTOINCREMENT,local_id INTEGER,sync_id TEXT,md5 TEXT,data_1 TEXT,data_2 TEXT,data_3 TEXT,data_4 TEXT );");
    }

    private void createCalendarsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT,local_id INTEGER,sync_id TEXT,md5 TEXT,data_1 TEXT,data_2 TEXT,data_3 TEXT,data_4 TEXT );");
    }

    private void createEventsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY AUTOINCREMENT,local_id INTEGER,sync_id TEXT,md5 TEXT,data_1 TEXT,data_2 TEXT,data_3 TEXT,data_4 TEXT );");
    }

    private void createLogTable(SQLiteDatabase db) {
        // time is declared LONG, which SQLite gives numeric affinity, so getLong reads the stored
        // millisecond values back unchanged.
        db.execSQL("CREATE TABLE IF NOT EXISTS log (_id INTEGER PRIMARY KEY AUTOINCREMENT,task_type INTEGER,result TEXT,time LONG,version TEXT,uid TEXT,data1 TEXT,data2 TEXT );");
    }

    private void createAuthorityTable(SQLiteDatabase db) {
        // Rows with task_type 3 are the ones loadNoteTables reads.
        db.execSQL("CREATE TABLE IF NOT EXISTS authority (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,dir TEXT,root INTEGER,task_type INTEGER,db_name TEXT );");

    }

    private void createAppTablesTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS apptables (_id INTEGER PRIMARY KEY AUTOINCREMENT,aid INTEGER,name TEXT,title TEXT,detail TEXT,modify_time TEXT,favorite TEXT,data1 TEXT,data2 TEXT );");
    }

    /**
     * Each authority insert returns the new row id, which the following apptables row stores in
     * aid to link the two; a failed insert returns -1, and the linked row then gets aid -1.
     */
    private void insertDefaultAuthorities(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("name", "notes");
        values.put("root", 1);
        values.put("task_type", 3);
        values.put("dir", "/data/data/com.miui.notes/databases/note.db");
        values.put("db_name", "note.db");
        long id = db.insert("authority", null, values);

        // values is cleared between rows so that authority columns do not carry over into the
        // apptables row.
        values.clear();
        values.put("aid", id);
        values.put("name", "data");
        values.put("detail", "content");
        values.put("modify_time", "modified_date");
        db.insert("apptables", null, values);

        values.clear();
        values.put("name", "com.xiaomi.notes");
        values.put("root", 1);
        values.put("task_type", 3);
        values.put("dir", "/data/data/com.xiaomi.notes/databases/xiaomi_note_3.db");
        values.put("db_name", "xiaomi_note_3.db");
        id = db.insert("authority", null, values);

        values.clear();
        values.put("aid", id);
        values.put("name", "note_3");
        values.put("detail", "content");
        values.put("modify_time", "fixTime");
        db.insert("apptables", null, values);
    }
}
