/*
 * Backs up 600 events across two device calendars as task 2 and checks what the server and the
 * local event table hold. One calendar gets its colour through a colour key, and its server record
 * must carry the looked-up colour value. Each event must end with one local row whose sync id
 * matches the server record for its local id. A second backup must leave two calendars and 600
 * events on the server with the same mapping. A smaller test checks that a RawCalendar built from
 * a provider cursor can go into a HashSet.
 */
package com.draberen.mover.sync;

import static com.draberen.mover.TestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.draberen.accounts.AccountProfile;
import com.draberen.mover.calendar.RawCalendar;
import com.draberen.mover.db.EventColumns;
import com.draberen.mover.db.SyncDao;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calendar backup (task 2): batches, server ids, colour lookup and a second run. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTaskTest {
    @After
    public void settleTheApp() throws Exception {
        settle();
    }

    @Test
    public void eventsGoInBatchesAndEachGetsOneStoredServerId() throws Exception {
        resetApp();
        network(2);
        AccountProfile user = signIn();
        long personal = addCalendar("Personal");
        ContentValues values = new ContentValues();
        // A colour row with index 7; the Work calendar below names key 7 rather than a colour, so
        // the backup has to look the colour up.
        values.put("color_index", "7");
        values.put("color", 0xff112233);
        context().getContentResolver().insert(Uri.parse("content://com.android.calendar/colors"), values);
        values.clear();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, DEVICE.name);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, DEVICE.type);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Work");
        values.put(CalendarContract.Calendars.CALENDAR_COLOR_KEY, "7");
        long work = Long.parseLong(context().getContentResolver()
                .insert(CalendarContract.Calendars.CONTENT_URI, values).getLastPathSegment());
        // Even i goes to Personal and odd i to Work, 300 each, one hour apart from a fixed start.
        for (int i = 0; i < 600; i++) {
            addEvent(i % 2 == 0 ? personal : work, "Event " + i, 1700000000000L + i * 3600000L);
        }

        assertEquals(0, backUp(2));
        SyncDao dao = new SyncDao(context());
        assertEquals("OK", lastResult(user.getId()));
        JSONObject records = serverUser(user.getId()).getJSONObject("records");
        HashMap<String, JSONObject> calendars = byLocalId(records.getJSONArray("calendar"));
        // The server holds the colour as the decimal string of the int 0xff112233, which is
        // negative because the top bit is set.
        assertEquals(String.valueOf(0xff112233), calendars.get(String.valueOf(work)).getString("calendar_color"));
        assertEquals(calendars.get(String.valueOf(work)).getString("sync_id"), dao.getCalendarSyncId((int) work, user.getId()));
        HashMap<String, JSONObject> events = byLocalId(records.getJSONArray("event"));
        assertEquals(600, events.size());
        assertEquals(10, events.get("1").getInt("minutes"));
        // All 600 server events map to distinct stored sync ids.
        assertEquals(600, storedEventIds(user.getId(), events).size());

        // a second run sends the stored ids, so the server keeps its records and no row is added
        assertEquals(0, backUp(2));
        records = serverUser(user.getId()).getJSONObject("records");
        // Still two calendars and 600 events after the rerun, so nothing was posted twice.
        assertEquals(2, records.getJSONArray("calendar").length());
        assertEquals(600, records.getJSONArray("event").length());
        assertEquals(600, storedEventIds(user.getId(), byLocalId(records.getJSONArray("event"))).size());
    }

    @Test
    public void aCalendarReadFromTheProviderGoesIntoAHashSet() throws Exception {
        resetApp();
        addCalendar("Personal");
        try (Cursor c = context().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // add returning true on an empty set shows that hashing a calendar built from a real
            // cursor row works.
            assertTrue(new HashSet<RawCalendar>().add(RawCalendar.fromCursor(null, c)));
        }
    }

    /**
     * Indexes server records by _id, the local row id as a string; a repeated _id would keep only
     * the last record.
     */
    private static HashMap<String, JSONObject> byLocalId(JSONArray items) throws Exception {
        HashMap<String, JSONObject> map = new HashMap<String, JSONObject>();
        for (int i = 0; i < items.length(); i++) {
            map.put(items.getJSONObject(i).getString("_id"), items.getJSONObject(i));
        }
        return map;
    }

    /** The event rows stored for the user; each must carry the server's id for its event. */
    private static HashSet<String> storedEventIds(String uid, HashMap<String, JSONObject> server) throws Exception {
        HashSet<String> ids = new HashSet<String>();
        // Rows are selected by data_1 equal to the user id.
        try (Cursor c = context().getContentResolver().query(EventColumns.CONTENT_URI,
                new String[]{"local_id", "sync_id"}, "data_1=?", new String[]{uid}, null)) {
            // The row count must equal the server's record count, and each row's local_id must
            // name a server record whose sync_id it matches.
            assertEquals(server.size(), c.getCount());
            while (c.moveToNext()) {
                JSONObject record = server.get(c.getString(0));
                assertNotNull(record);
                assertEquals(record.getString("sync_id"), c.getString(1));
                ids.add(c.getString(1));
            }
        }
        return ids;
    }
}
