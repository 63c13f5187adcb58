package com.draberen.mover.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.draberen.mover.db.MoverProvider;
import com.draberen.mover.sync2.ChangeItem;
import com.draberen.mover.sync2.ChangeType;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.device.DeviceProviders;

@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTaskTest {
    private final Account phone = new Account("alice@example.com", "com.example.phone");

    @Test
    public void newContactsAreAddedThenNothingIsLeftOnceTheyHaveIds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DeviceProviders.register();
        Robolectric.setupContentProvider(MoverProvider.class, "com.draberen.mover");
        Bundle user = new Bundle();
        user.putString("user_id", "u1");
        user.putString("ticket", "t1");
        AccountManager.get(context).addAccountExplicitly(
                new Account("u1@example.com", "com.draberen.mover"), "t1", user);
        long ann = seed(context.getContentResolver(), "Ann Lee", "555-0101");
        long bob = seed(context.getContentResolver(), "Bob Roe", "555-0102");

        ContactsSyncTask first = scan(context);
        assertEquals(2, first.contactChanges.size());
        for (ChangeItem item : first.contactChanges) {
            assertEquals(ChangeType.ADD, item.type);
        }
        assertEquals("555-0101", first.dirtyContacts.get(0).toJson().getJSONArray("cell_phone").get(0));

        first.handleResponse(new JSONObject().put("data", new JSONObject()
                .put("contact", new JSONObject().put("syncid", new JSONObject()
                        .put(String.valueOf(ann), "s-ann").put(String.valueOf(bob), "s-bob")))
                .put("group", new JSONObject())));
        assertTrue(first.contactChanges.isEmpty());

        ContactsSyncTask second = scan(context);
        assertTrue(second.dirtyContacts.isEmpty());
        assertTrue(second.contactChanges.isEmpty());
    }

    private ContactsSyncTask scan(Context context) throws Exception {
        ContactsSyncTask task = new ContactsSyncTask(context);
        ArrayList<Account> accounts = new ArrayList<Account>();
        accounts.add(phone);
        task.setBackupAccounts(accounts);
        task.readLocalData();
        return task;
    }

    private long seed(ContentResolver resolver, String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.ACCOUNT_NAME, phone.name);
        values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, phone.type);
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values));
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        values.put(Phone.TYPE, Phone.TYPE_MOBILE);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        return id;
    }
}
