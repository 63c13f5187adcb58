/*
 * Tests the notes backup, task 3, end to end. The first test builds a notes database and registers
 * it in sync.db as a non-root table of an installed package, through one authority row and one
 * apptables row. It then presses the backup button on MoverActivity with every task enabled and
 * waits for both the notes and the contacts log. The assertions check which source column fills
 * each uploaded field, including how a missing title is derived. The second test submits a
 * NoteSyncTask for a xiaomi-style table directly and expects both notes to arrive, including one
 * with no text.
 */
package com.draberen.mover.sync;

import static com.draberen.mover.TestKit.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.sqlite.SQLiteDatabase;

import com.draberen.accounts.AccountProfile;
import com.draberen.accounts.MoverActivity;
import com.draberen.mover.R;
import com.draberen.mover.db.SyncDao;
import com.draberen.mover.selector.NoteTableFile;
import com.draberen.mover.util.CloudSyncCommonUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Notes backup (task 3) as the settings page submits it: a note table that needs no root, of an
 * installed notes app. Calendar is switched on without any device calendar, so the contacts task
 * must still go out.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteSyncTaskTest {
    @After
    public void settleTheApp() throws Exception {
        settle();
    }

    /** A notes app's database in the app's database folder, made by these statements. */
    private static File notesDatabase(String name, String... statements) {
        File notes = context().getDatabasePath(name);
        // openOrCreateDatabase needs the folder to exist, which a freshly reset app may not have.
        notes.getParentFile().mkdirs();
        SQLiteDatabase source = SQLiteDatabase.openOrCreateDatabase(notes, null);
        for (String statement : statements) {
            source.execSQL(statement);
        }
        source.close();
        return notes;
    }

    @Test
    public void backupUploadsTheNotesOfTheFirstAvailableTable() throws Exception {
        resetApp();
        network(2);
        AccountProfile user = signIn();
        File notes = notesDatabase("notes-source.db",
                "CREATE TABLE memo (_id INTEGER PRIMARY KEY, body TEXT, changed TEXT, star TEXT, head TEXT)",
                "INSERT INTO memo VALUES (1, 'Buy milk and bread', '1700000000123', '1', 'Shopping')",
                "INSERT INTO memo VALUES (2, 'Call the plumber today', '1700000100', '0', NULL)",
                "INSERT INTO memo VALUES (3, NULL, '1700000200', '0', NULL)");

        new SyncDao(context()).loadNoteTables(); // makes sync.db with its seeded (rooted) tables
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("sync.db").getPath(), null, 0);
        ContentValues values = new ContentValues();
        values.put("name", "com.example.notes");
        values.put("root", 0);
        values.put("task_type", 3);
        values.put("dir", notes.getPath());
        values.put("db_name", "notes-source.db");
        // The authority row's new id is stored as aid; removing the authority columns afterwards
        // leaves only aid to carry into the apptables row.
        values.put("aid", db.insert("authority", null, values));
        for (String key : new String[]{"name", "root", "task_type", "dir", "db_name"}) {
            values.remove(key);
        }
        // Maps each note field to a memo column: title from head, detail from body, modify_time
        // from changed and favorite from star.
        values.put("name", "memo");
        values.put("title", "head");
        values.put("detail", "body");
        values.put("modify_time", "changed");
        values.put("favorite", "star");
        db.insert("apptables", null, values);
        db.close();
        // Installs a package with a provider on the same authority, so the authority row matches
        // an installed app.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.notes";
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.example.notes";
        provider.packageName = app.packageName;
        provider.name = "com.example.notes.NotesProvider";
        app.providers = new ProviderInfo[]{provider};
        shadowOf(context().getPackageManager()).installPackage(app);

        // An agreement time is saved before the backup button is pressed.
        CloudSyncCommonUtil.setAllSyncEnabled(context(), true);
        CloudSyncCommonUtil.saveAgreeTime(context(), 1);
        addContact("Ann Lee", "555-0101");
        MoverActivity activity = Robolectric.buildActivity(MoverActivity.class).setup().get();
        activity.findViewById(R.id.backUpBtn_layout).performClick();
        SyncDao dao = new SyncDao(context());
        // Both the notes and the contacts log must show a time for this user, with the flag set,
        // before the server is read.
        await("notes and contacts", () -> dao.getLastLogTime(3, true, user.getId()) > 0
                && dao.getLastLogTime(1, true, user.getId()) > 0);

        JSONObject records = serverUser(user.getId()).getJSONObject("records");
        assertEquals(1, records.getJSONArray("contact").length());
        JSONArray uploaded = records.getJSONArray("notes");
        assertEquals(3, uploaded.length());
        // Slots 1 to 3 hold the uploaded rows by their _id, so the checks do not depend on upload
        // order.
        JSONObject[] byId = new JSONObject[4];
        for (int i = 0; i < uploaded.length(); i++) {
            byId[uploaded.getJSONObject(i).getInt("_id")] = uploaded.getJSONObject(i);
        }
        JSONObject first = byId[1];
        JSONObject second = byId[2];
        assertEquals("Shopping", first.getString("title"));
        assertEquals("Buy milk and bread", first.getString("detail"));
        // The stored 1700000000123 is in milliseconds; the upload carries 1700000000, the whole
        // seconds.
        assertEquals(1700000000L, first.getLong("modify_time"));
        assertEquals(1, first.getInt("favorite"));
        // With no head, the title is the body's first 11 characters: "Call the plumber today"
        // becomes "Call the pl".
        assertEquals("Call the pl", second.getString("title"));
        // A note with neither title nor text still carries its format version.
        assertEquals(1, byId[3].getInt("v"));
    }

    @Test
    public void aXiaomiNoteWithNoTextIsUploadedWithTheOthers() throws Exception {
        resetApp();
        network(2);
        AccountProfile user = signIn();
        File notes = notesDatabase("xiaomi-notes.db",
                "CREATE TABLE note (_id INTEGER PRIMARY KEY, snippet TEXT, head TEXT)",
                "INSERT INTO note VALUES (1, ' Buy milk', 'Shopping')",
                "INSERT INTO note VALUES (2, NULL, 'Empty')");
        NoteTableFile table = new NoteTableFile();
        table.authority = "com.xiaomi.notes";
        table.name = "note";
        table.path = notes.getPath();
        table.detail = "snippet";
        table.title = "head";

        TaskManager manager = CloudSyncCommonUtil.getSyncManager();
        // setNoteFile returns the task, so it can be submitted in the same statement; 0 means the
        // manager accepted it.
        assertEquals(0, manager.submitTask(((NoteSyncTask) TaskFactory.create(context(), 3)).setNoteFile(table)));
        await("notes", () -> !manager.hasTask(3));
        awaitThreads();
        assertEquals("OK", lastResult(user.getId()));
        JSONArray uploaded = serverUser(user.getId()).getJSONObject("records").getJSONArray("notes");
        // Both rows arrive, including note 2 with a NULL snippet.
        assertEquals(2, uploaded.length());
    }
}
