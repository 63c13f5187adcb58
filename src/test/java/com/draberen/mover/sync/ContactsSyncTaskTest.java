/*
 * Tests ContactsSyncTask both offline, by calling readLocalData and handleResponse directly, and
 * end to end through backUp(1). Offline, two contacts of a phone account scan as two ADD changes;
 * feeding back a reply that maps their ids clears the changes, and a new scan finds nothing dirty.
 * Online, a group, its member and both contacts reach the server, and their sync ids are stored in
 * SyncDao. After one phone number changes, the next backup updates that contact under its old id
 * and leaves the other contact's updated value as it was. Two more tests cover a backup with no
 * account and RawContact equality.
 */
package com.draberen.mover.sync;

import static com.draberen.mover.TestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.draberen.accounts.AccountProfile;
import com.draberen.mover.contacts.model.ContactGroup;
import com.draberen.mover.contacts.model.RawContact;
import com.draberen.mover.db.MoverProvider;
import com.draberen.mover.db.SyncDao;
import com.draberen.mover.sync2.ChangeItem;
import com.draberen.mover.sync2.ChangeType;
import com.draberen.mover.util.CloudSyncCommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTaskTest {
    /**
     * The account handed to setBackupAccounts in scan(), so only its contacts are read there.
     */
    private final Account phone = new Account("alice@example.com", "com.example.phone");

    @After
    public void settleTheApp() throws Exception {
        settle();
    }

    @Test
    public void newContactsAreAddedThenNothingIsLeftOnceTheyHaveIds() throws Exception {
        Context context = context();
        resetApp();
        // No signIn or network here: the provider and a mover account for u1 with ticket t1 are
        // set up by hand, and handleResponse is fed a built reply instead of a server answer.
        Robolectric.setupContentProvider(MoverProvider.class, "com.draberen.mover");
        Bundle user = new Bundle();
        user.putString("user_id", "u1");
        user.putString("ticket", "t1");
        AccountManager.get(context).addAccountExplicitly(
                new Account("u1@example.com", "com.draberen.mover"), "t1", user);
        long ann = addContact(phone, "Ann Lee", "555-0101");
        long bob = addContact(phone, "Bob Roe", "555-0102");

        ContactsSyncTask first = scan(context);
        assertEquals(2, first.contactChanges.size());
        for (ChangeItem item : first.contactChanges) {
            assertEquals(ChangeType.ADD, item.type);
        }
        // The first dirty contact serialises its number as the first entry of the cell_phone
        // array.
        assertEquals("555-0101", first.dirtyContacts.get(0).toJson().getJSONArray("cell_phone").get(0));

        // A reply shaped as data.contact.syncid, which maps each local raw contact id, as a
        // string, to a server id, plus an empty group object; handling it must empty
        // contactChanges.
        first.handleResponse(new JSONObject().put("data", new JSONObject()
                .put("contact", new JSONObject().put("syncid", new JSONObject()
                        .put(String.valueOf(ann), "s-ann").put(String.valueOf(bob), "s-bob")))
                .put("group", new JSONObject())));
        assertTrue(first.contactChanges.isEmpty());

        // A fresh task scanning the same contacts after the ids were stored sees neither dirty
        // contacts nor changes.
        ContactsSyncTask second = scan(context);
        assertTrue(second.dirtyContacts.isEmpty());
        assertTrue(second.contactChanges.isEmpty());
    }

    @Test
    public void backupStoresTheServerIdsAndSendsAChangedContactUnderItsId() throws Exception {
        resetApp();
        network(2);
        AccountProfile user = signIn();
        Context context = context();
        // A Friends group on the device account, plus a membership row that puts only Ann in it.
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.ACCOUNT_NAME, DEVICE.name);
        values.put(ContactsContract.Groups.ACCOUNT_TYPE, DEVICE.type);
        values.put(ContactsContract.Groups.TITLE, "Friends");
        long friends = ContentUris.parseId(context.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, values));
        long ann = addContact("Ann Lee", "555-0101");
        long bob = addContact("Bob Roe", "555-0102");
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, ann);
        values.put(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        values.put(GroupMembership.GROUP_ROW_ID, friends);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        assertEquals(0, backUp(1));
        SyncDao dao = new SyncDao(context);
        JSONObject records = serverUser(user.getId()).getJSONObject("records");
        JSONObject group = records.getJSONArray("group").getJSONObject(0);
        assertEquals("Friends", group.getString("title"));
        assertEquals(group.getString("sync_id"), dao.getGroupSyncId((int) friends, user.getId()));
        JSONObject annRecord = contact(records, ann);
        // Ann's record has a group object keyed by the group's local id, with the group's title as
        // its value.
        assertEquals("Friends", annRecord.getJSONObject("group").getString(String.valueOf(friends)));
        assertEquals(annRecord.getString("sync_id"), dao.getContactSyncId((int) ann, user.getId()));
        assertEquals("OK", lastResult(user.getId()));
        // getCount for type 1 reports the two contacts as the string "2".
        assertEquals("2", CloudSyncCommonUtil.getCount(context, 1));

        values.clear();
        values.put(Phone.NUMBER, "555-0199");
        context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
                ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{String.valueOf(bob), Phone.CONTENT_ITEM_TYPE});
        // The pause puts over a second between the backups, so Ann's updated value staying equal
        // below means she was not sent again.
        Thread.sleep(1100);
        assertEquals(0, backUp(1));
        JSONObject after = serverUser(user.getId()).getJSONObject("records");
        // Still two contacts on the server: Bob's change replaced his record under the same sync
        // id instead of adding one.
        assertEquals(2, after.getJSONArray("contact").length());
        assertEquals("555-0199", contact(after, bob).getJSONArray("cell_phone").get(0));
        assertEquals(contact(records, bob).getString("sync_id"), contact(after, bob).getString("sync_id"));
        assertEquals(annRecord.getLong("updated"), contact(after, ann).getLong("updated"));
    }

    @Test
    public void aBackupStartedWithNoAccountSignedInEnds() throws Exception {
        resetApp();
        network(2);
        // With no account signed in, the backup still ends and returns 0.
        assertEquals(0, backUp(1));
    }

    @Test
    public void aScannedContactIsFoundInItsListAndUnequalToNullOrAGroup() throws Exception {
        resetApp();
        signIn();
        addContact(phone, "Ann Lee", "555-0101");
        ContactsSyncTask task = scan(context());
        RawContact ann = task.dirtyContacts.get(0);
        // remove finds the contact through equals; its value is then set to a sync id before the
        // equality checks.
        assertTrue(task.dirtyContacts.remove(ann));
        ann.value = "s-ann";
        assertFalse(ann.equals(null));
        ContactGroup group = new ContactGroup();
        group.value = "s-friends";
        // A group holding a sync id is unequal to a contact in both directions, so equality does
        // not rest on the value alone.
        assertFalse(ann.equals(group));
        assertFalse(group.equals(ann));
        // A copy must be found in a set holding the original, so copy keeps whatever equals and
        // hashCode read.
        assertTrue(new HashSet<RawContact>(Arrays.asList(ann)).contains(ann.copy()));
    }

    /**
     * Finds the server record whose _id equals the local id as a string, and fails the test if
     * none matches.
     */
    private static JSONObject contact(JSONObject records, long localId) throws Exception {
        JSONArray contacts = records.getJSONArray("contact");
        for (int i = 0; i < contacts.length(); i++) {
            if (contacts.getJSONObject(i).getString("_id").equals(String.valueOf(localId))) {
                return contacts.getJSONObject(i);
            }
        }
        throw new AssertionError("no server record for contact " + localId);
    }

    /**
     * Builds a task limited to the phone account and runs only its local scan, so nothing is
     * uploaded.
     */
    private ContactsSyncTask scan(Context context) throws Exception {
        ContactsSyncTask task = new ContactsSyncTask(context);
        ArrayList<Account> accounts = new ArrayList<Account>();
        accounts.add(phone);
        task.setBackupAccounts(accounts);
        task.readLocalData();
        return task;
    }
}
