/*
 * Checks SyncDao against a freshly reset app: the sync log, the per-type sync-id records and the
 * seeded note tables. The first test writes log rows for two task types and two users, reads back
 * last times by flag and user, and clears them. It then stores one change item in each of the four
 * id tables and updates it there. The second test checks that an event record read back equals and
 * hashes like the item that was stored.
 */
package com.draberen.mover.db;

import static com.draberen.mover.TestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draberen.mover.selector.NoteTableFile;
import com.draberen.mover.sync2.ChangeItem;

import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SyncDao through MoverProvider (com.draberen.mover): the reads and writes the tasks make. */
@RunWith(RobolectricTestRunner.class)
public class SyncDaoTest {
    @Test
    public void logIdRecordsAndNoteTablesGoThroughTheProvider() throws Exception {
        resetApp();
        SyncDao dao = new SyncDao(context());
        // Four rows: type 1 for u1 at 1000 (OK) and 3000 (an error), type 1 for u2 at 2000, and
        // type 2 for u1 at 4000.
        dao.insertLog(1, "OK", "v1", 1000, "u1");
        dao.insertLog(1, "sync contacts error;500", null, 3000, "u1");
        dao.insertLog(1, "OK", null, 2000, "u2");
        dao.insertLog(2, "OK", null, 4000, "u1");
        // With the flag set, u1 gets 1000, its OK row, even though a later u1 row exists; the
        // false flag gives that error row's 3000, and u2's row stays apart.
        assertEquals(1000, dao.getLastLogTime(1, true, "u1"));
        assertEquals(3000, dao.getLastLogTime(1, false, "u1"));
        assertEquals(2000, dao.getLastLogTime(1, true, "u2"));
        // clearLog reports the four deleted rows, so the type 2 lookup falls from 4000 to 0.
        assertEquals(4, dao.clearLog());
        assertEquals(0, dao.getLastLogTime(2, false, "u1"));

        ChangeItem item = ChangeItem.add(5, "s5", "md5-a", "u1");
        dao.insertContact(item);
        dao.insertGroup(item);
        dao.insertCalendar(item);
        dao.insertEvent(item);
        assertEquals("s5|s5|s5|s5", ids(dao, "u1"));
        // Source id 5 stored for u1 has no record for u2, so lookups are scoped by user.
        assertNull(dao.getContactSyncId(5, "u2"));
        // After the updates each table still reads the new sync id, and the event table holds one
        // record carrying md5-b, so update rewrites the existing row.
        item.name = "s6";
        item.key = "md5-b";
        dao.updateContact(item);
        dao.updateGroup(item);
        dao.updateCalendar(item);
        dao.updateEvent(item);
        assertEquals("s6|s6|s6|s6", ids(dao, "u1"));
        ArrayList<ChangeItem> stored = dao.getSyncRecords(EventColumns.CONTENT_URI, "u1");
        assertEquals(1, stored.size());
        assertEquals(5, stored.get(0).sourceId);
        assertEquals("md5-b", stored.get(0).key);

        ArrayList<NoteTableFile> notes = dao.loadNoteTables();
        assertEquals(2, notes.size());
        assertEquals("com.xiaomi.notes", notes.get(1).authority);
        assertEquals(1, notes.get(1).root);
        assertEquals("note_3", notes.get(1).name);
        assertEquals("fixTime", notes.get(1).date);
    }

    @Test
    public void aStoredRecordIsFoundInAHashSetByItsItem() throws Exception {
        resetApp();
        SyncDao dao = new SyncDao(context());
        ChangeItem item = ChangeItem.add(5, "s5", "md5-a", "u1");
        dao.insertEvent(item);
        // Finding the original item in a HashSet built from the read-back list needs equals and
        // hashCode to agree between stored and in-memory items.
        assertTrue(new HashSet<ChangeItem>(dao.getSyncRecords(EventColumns.CONTENT_URI, "u1")).contains(item));
        assertFalse(item.equals("md5-a"));
    }

    /**
     * Joins source 5's sync ids from the contact, group, calendar and event tables, so one string
     * compares all four.
     */
    private static String ids(SyncDao dao, String uid) {
        return dao.getContactSyncId(5, uid) + "|" + dao.getGroupSyncId(5, uid) + "|"
                + dao.getCalendarSyncId(5, uid) + "|" + dao.getEventSyncId(5, uid);
    }
}
