/*
 * Reads the non-deleted groups and raw contacts of each backup account from the contacts provider,
 * picks for each item whether it goes out as an addition or an update, and posts the changed items
 * to the server in JSON batches. readLocalData must run before uploadData, because it fills the
 * dirty model lists, their change records and the photo map that uploadData reads. For each batch,
 * sending holds the posted JSON while the blocking post calls back into handleResponse.
 * handleResponse takes server ids from the reply and records finished items in the local database.
 * Contacts with a photo wait in pendingAvatars until uploadAvatars has sent the photo.
 */
package com.draberen.mover.sync;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.TextUtils;

import com.draberen.mover.contacts.model.ContactGroup;
import com.draberen.mover.contacts.model.RawContact;
import com.draberen.mover.db.ContactColumns;
import com.draberen.mover.db.GroupColumns;
import com.draberen.mover.http.CommonHttpUtils;
import com.draberen.mover.sync2.ChangeItem;
import com.draberen.mover.sync2.ChangeType;
import com.draberen.mover.util.CloudSyncCommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backs up the raw contacts and groups of the chosen accounts. Only items that are new, or whose
 * hash differs from the stored record, are posted; the reply's sync ids are stored per local id.
 */
public class ContactsSyncTask extends CloudSyncTask {
    /**
     * Base of every endpoint this task calls; the account id and the endpoint path are appended to
     * it.
     */
    private static final String HOST = "https://api-sync-cloud.vendor.example/v2/";

    /*
     * items to push: the models and their change records (ADD or UPDATE) waiting for a reply
     */
    protected List<RawContact> dirtyContacts = new ArrayList<RawContact>();
    /**
     * Kept index-aligned in spirit with groupChanges: an item is added to both lists together in
     * scanGroups, and the list is only read when batches are built.
     */
    protected List<ContactGroup> dirtyGroups = new ArrayList<ContactGroup>();
    /**
     * Change records still waiting for a server id. They live across all batches of one run:
     * applyServerIds removes an item once it is recorded or queued for its photo, and anything
     * left over is simply not recorded.
     */
    protected List<ChangeItem> contactChanges = new ArrayList<ChangeItem>();
    protected List<ChangeItem> groupChanges = new ArrayList<ChangeItem>();
    /** Stored records, used for their md5 only. */
    private List<ChangeItem> storedContacts;
    /**
     * Matched by diff on local id and hash to tell an unchanged item from an update.
     */
    private List<ChangeItem> storedGroups;
    /** Photo bytes of dirty contacts by local id; uploaded once the contact has a sync id. */
    private HashMap<Integer, byte[]> photos = new HashMap<Integer, byte[]>();
    /**
     * Contact changes that already have their server id but whose photo must be uploaded before
     * the record is saved; filled by applyServerIds and emptied by uploadAvatars after each batch.
     */
    private List<ChangeItem> pendingAvatars = new ArrayList<ChangeItem>();
    /** The batch being posted, so its changed items can be recorded from the reply. */
    private JSONObject sending;

    public ContactsSyncTask(Context context) {
        super(context);
    }

    /**
     * Groups are read first so each contact's group membership can carry the group title. An
     * empty account list ends the task with "OK", as CalendarTask does.
     */
    @Override
    protected void readLocalData() throws Exception {
        CloudSyncCommonUtil.logDebug("ContactsSyncTask", "readLocalData()");
        // No accounts chosen means nothing to read; the exception message serves as the task's
        // result text.
        if (backupAccounts.size() == 0) {
            throw new Exception("OK");
        }
        storedContacts = database.getSyncRecords(ContactColumns.CONTENT_URI, accountHelper.getId());
        storedGroups = database.getSyncRecords(GroupColumns.CONTENT_URI, accountHelper.getId());
        // Filled with the title of every group of the chosen accounts, dirty or not, so
        // memberships in unchanged groups still carry a title.
        HashMap<Integer, String> groupTitles = new HashMap<Integer, String>();
        for (Account account : backupAccounts) {
            scanGroups(account, groupTitles);
        }
        for (Account account : backupAccounts) {
            scanContacts(account, groupTitles);
        }
        CloudSyncCommonUtil.logDebug("ContactsSyncTask", "dirty contacts = " + dirtyContacts.size()
                + ", dirty groups = " + dirtyGroups.size());
    }

    private String[] accountArgs(Account account) {
        return new String[]{account.name, account.type};
    }

    private void scanGroups(Account account, HashMap<Integer, String> titles) throws Exception {
        Cursor cursor = resolver.query(ContactsContract.Groups.CONTENT_URI, null,
                "deleted=0 and account_name=? and account_type=?", accountArgs(account), null);
        // A null cursor skips this account's groups without failing the task.
        if (cursor == null) return;
        try {
            while (cursor.moveToNext()) {
                // Checked once per row, so a cancel takes effect between rows rather than only
                // between accounts.
                checkCancelled();
                int localId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Groups._ID));
                titles.put(localId, cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE)));
                // The hash is taken before group.value is set, so the stored sync id never feeds
                // into it.
                ContactGroup group = ContactGroup.fromCursor(null, cursor);
                String syncId = database.getGroupSyncId(localId, accountHelper.getId());
                // An unchanged group gives null and is neither sent nor recorded.
                ChangeItem change = diff(storedGroups, localId, syncId, changeHash(group));
                if (change != null) {
                    group.value = syncId;
                    groupChanges.add(change);
                    dirtyGroups.add(group);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private void scanContacts(Account account, HashMap<Integer, String> groupTitles) throws Exception {
        // Only the raw contact ids come from this query; each contact's data rows are read
        // separately by readRows.
        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, IdProjection.projection,
                "deleted=0 and account_name=? and account_type=?", accountArgs(account), null);
        if (cursor == null) return;
        try {
            while (cursor.moveToNext()) {
                checkCancelled();
                int localId = cursor.getInt(0);
                ContactRows rows = readRows(localId, groupTitles);
                // Hashed without the sync id, so storing the id does not change the hash.
                RawContact contact = rows.toContact(account, localId);
                String syncId = database.getContactSyncId(localId, accountHelper.getId());
                ChangeItem change = diff(storedContacts, localId, syncId, changeHash(contact));
                if (change != null) {
                    contact.value = syncId;
                    contactChanges.add(change);
                    dirtyContacts.add(contact);
                    // Photos are kept only for contacts that will be sent, so the upload size in
                    // uploadData counts just those.
                    if (rows.photo != null) photos.put(localId, rows.photo);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * ADD when there is no sync id yet, UPDATE when the hash differs from the stored md5, and null
     * when the item is unchanged.
     */
    private ChangeItem diff(List<ChangeItem> stored, int localId, String syncId, String crc32) {
        // No stored sync id means the server has never seen this item, so it is an addition
        // whatever the stored records hold.
        if (TextUtils.isEmpty(syncId)) {
            return ChangeItem.add(localId, null, crc32, accountHelper.getId());
        }
        // An item with a sync id is unchanged only if a stored record has both the same local id
        // and the same hash. Example: local id 7 with sync id present, stored record (7, h1), new
        // hash h2 gives an UPDATE; new hash h1 gives null.
        for (ChangeItem item : stored) {
            if (item.sourceId == localId && TextUtils.equals(item.key, crc32)) {
                return null;
            }
        }
        return ChangeItem.update(localId, syncId, crc32, accountHelper.getId());
    }

    private ContactRows readRows(int rawContactId, HashMap<Integer, String> groupTitles) throws JSONException {
        ContactRows rows = new ContactRows();
        // Rows are ordered by data row id, so values land in each list in the same order on every
        // run.
        Cursor c = resolver.query(ContactsProjection.uri, ContactsProjection.projection,
                ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[]{String.valueOf(rawContactId)},
                ContactsContract.Data._ID);
        // A null cursor yields an empty ContactRows, which still becomes a contact with no fields.
        if (c == null) return rows;
        try {
            while (c.moveToNext()) {
                rows.add(c, groupTitles);
            }
        } finally {
            c.close();
        }
        return rows;
    }

    @Override
    protected void uploadData() throws Exception {
        CloudSyncCommonUtil.logDebug("ContactsSyncTask", "uploadData()");
        // Nothing changed: progress is reported as complete, one of one, and no request is made.
        if (dirtyContacts.size() == 0 && dirtyGroups.size() == 0) {
            if (listener != null) {
                listener.onProgress(getTaskType(), 1L, 1L);
            }
            return;
        }
        List<JSONObject> batches = buildBatches();
        // Progress is measured in bytes: the string length of every batch plus every photo,
        // matching the amounts added to progress after each post and each avatar upload.
        total = 0;
        for (JSONObject batch : batches) {
            total += batch.toString().getBytes().length;
        }
        for (byte[] photo : photos.values()) {
            total += photo.length;
        }
        for (JSONObject batch : batches) {
            checkCancelled();
            // Set before the post so applyServerIds, running inside the blocking call, can see
            // which ids this batch carried; cleared again once the post returns.
            sending = batch;
            CloudSyncCommonUtil.logDebug("ContactsSyncTask", " data" + batch);
            // Blocking: the reply reaches handleResponse before this returns.
            CommonHttpUtils.postJson(HOST + accountHelper.getId() + "/m/contacts/sync/", batch,
                    new ContactsCallback(this), accountHelper.getTicket(), null);
            progress += batch.toString().getBytes().length;
            sending = null;
            // Photos are sent only after the batch reply has given their contacts a server id,
            // which is needed in the avatar URL.
            uploadAvatars();
        }
    }

    /**
     * Groups go first, then contacts; a batch is closed when it holds 500 items.
     */
    private List<JSONObject> buildBatches() throws JSONException {
        List<JSONObject> batches = new ArrayList<JSONObject>();
        JSONArray groupsArr = new JSONArray();
        JSONArray contactsArr = new JSONArray();
        // Groups are placed before contacts, so the first batches fill with groups. Example: 300
        // dirty groups and 900 dirty contacts give three batches: 300 groups with 200 contacts,
        // then 500 contacts, then 200 contacts.
        List<SyncChange> items = new ArrayList<SyncChange>(dirtyGroups);
        items.addAll(dirtyContacts);
        for (SyncChange item : items) {
            (item instanceof ContactGroup ? groupsArr : contactsArr).put(item.toJson());
            // The limit counts groups and contacts together; both arrays are replaced after the
            // batch is taken.
            if (groupsArr.length() + contactsArr.length() >= 500) {
                batches.add(batch(contactsArr, groupsArr));
                groupsArr = new JSONArray();
                contactsArr = new JSONArray();
            }
        }
        // The last, partly filled batch is added only if it holds at least one item, so no empty
        // batch is ever posted.
        if (groupsArr.length() + contactsArr.length() > 0) {
            batches.add(batch(contactsArr, groupsArr));
        }
        return batches;
    }

    private JSONObject batch(JSONArray contacts, JSONArray groups) throws JSONException {
        JSONObject options = new JSONObject();
        // Every batch carries the same syncVersion in its options.
        options.put("_id1", syncVersion);
        JSONObject json = new JSONObject();
        json.put("contact", contacts);
        json.put("group", groups);
        json.put("_options", options);
        return json;
    }

    /**
     * Called by ContactsCallback with the reply to one batch: data.contact.syncid and
     * data.group.syncid map local ids to server ids. Items are recorded once they have an id;
     * contacts with a photo are recorded after their photo is uploaded.
     */
    void handleResponse(JSONObject response) throws JSONException {
        // A reply without a data object throws JSONException; groups are handled before contacts.
        JSONObject data = response.getJSONObject("data");
        applyServerIds(groupChanges, data.optJSONObject("group"), "group", false);
        applyServerIds(contactChanges, data.optJSONObject("contact"), "contact", true);
    }

    /**
     * A changed item sent in this batch keeps its sync id when the reply does not list it. A new
     * item the reply does not list stays unrecorded, so the next backup sends it again.
     */
    private void applyServerIds(List<ChangeItem> changes, JSONObject reply, String part, boolean contacts) {
        // A missing part or missing syncid object leaves ids null, so only sent updates are
        // recorded for that part.
        JSONObject ids = reply == null ? null : reply.optJSONObject("syncid");
        HashSet<String> sent = new HashSet<String>();
        // Collects the _id values of this part's items in the current batch; updates from other
        // batches are not in this set and so are left for their own reply.
        JSONArray sentItems = sending == null ? null : sending.optJSONArray(part);
        for (int i = 0; sentItems != null && i < sentItems.length(); i++) {
            sent.add(sentItems.optJSONObject(i).optString("_id"));
        }
        Iterator<ChangeItem> it = changes.iterator();
        while (it.hasNext()) {
            ChangeItem item = it.next();
            String localId = String.valueOf(item.sourceId);
            // The reply is keyed by local id as a string, e.g. "42" maps to the new server id for
            // local id 42.
            String syncId = ids == null ? null : ids.optString(localId, null);
            if (!TextUtils.isEmpty(syncId)) {
                item.name = syncId;
            } else if (!(item.type.equals(ChangeType.UPDATE) && sent.contains(localId))) {
                // Additions without a server id and updates not sent in this batch stay in the
                // list.
                continue;
            }
            // Removing the item here means it is recorded at most once, even though later replies
            // walk the same list.
            it.remove();
            // A contact with a photo is not saved yet; its record is written only after the avatar
            // upload, so a failed upload leaves it unrecorded.
            if (contacts && photos.containsKey(item.sourceId)) {
                pendingAvatars.add(item);
            } else {
                saveRecord(item, contacts);
            }
        }
    }

    private void saveRecord(ChangeItem item, boolean contact) {
        // Additions insert a new record, updates rewrite the existing one; any other change type
        // writes nothing.
        if (item.type.equals(ChangeType.ADD)) {
            if (contact) database.insertContact(item); else database.insertGroup(item);
        } else if (item.type.equals(ChangeType.UPDATE)) {
            if (contact) database.updateContact(item); else database.updateGroup(item);
        }
    }

    /**
     * PUT .../v2/{uid}/m/contacts/avatar/{syncid}/ with the photo bytes, blocking.
     */
    private void uploadAvatars() throws Exception {
        for (ChangeItem item : pendingAvatars) {
            checkCancelled();
            byte[] photo = photos.get(item.sourceId);
            // Photos shorter than 8 bytes are not inspected and are sent as png.
            String type = photo.length >= 8 ? CloudSyncCommonUtil.getImageType(photo) : "png";
            // The URL uses item.name, which applyServerIds set from the reply when the reply held
            // an id for this contact.
            CommonHttpUtils.uploadImage(HOST + accountHelper.getId() + "/m/contacts/avatar/" + item.name + "/",
                    photo, new AvatarCallback(this), accountHelper.getTicket(), null,
                    CloudSyncCommonUtil.md5Hex(photo), true, type);
            progress += photo.length;
            // Progress and the record are updated only after uploadImage returns; an exception
            // leaves the contact unrecorded.
            saveRecord(item, true);
        }
        pendingAvatars.clear();
    }

    @Override
    public int getTaskType() {
        // 1 is the contacts key, the same one recordResult passes to saveCount.
        return 1;
    }

    @Override
    protected void recordResult(String msg) {
        database.insertLog(getTaskType(), msg, extraInfo, System.currentTimeMillis(),
                accountHelper.getId());
        // The stored count is a fresh query of the provider, not the number of items sent.
        CloudSyncCommonUtil.saveCount(context, 1, "" + CloudSyncCommonUtil.countContacts(context));
    }

    @Override
    protected void release() {
        // Every list field is null afterwards and nothing here rebuilds them.
        dirtyContacts = null;
        dirtyGroups = null;
        contactChanges = null;
        groupChanges = null;
        storedContacts = null;
        storedGroups = null;
        photos = null;
        pendingAvatars = null;
        sending = null;
    }

    /**
     * The data rows of one raw contact, sorted into the lists RawContact takes. Lists are keyed
     * by their JSON name and made on first use; custom types go into label -> values objects.
     */
    private static class ContactRows {
        /**
         * Lists for each JSON key, such as home_phone or office_email, created when their first
         * value arrives.
         */
        HashMap<String, ArrayList<String>> lists = new HashMap<String, ArrayList<String>>();
        /**
         * Custom-typed values by kind (phones, emails, ims, address, dates, relations), each a
         * JSON object of label to value array.
         */
        HashMap<String, JSONObject> custom = new HashMap<String, JSONObject>();
        /**
         * Single-valued fields; a later row of the same kind overwrites an earlier one, and
         * sourceId is rewritten by every row.
         */
        String fullName, firstName, lastName, middleName, nickname, organization, sip, birthday, sourceId;
        byte[] photo;
        /**
         * Titles of only those groups this contact belongs to and that were read in scanGroups.
         */
        HashMap<Integer, String> groupTitles = new HashMap<Integer, String>();
        ArrayList<String> groups = new ArrayList<String>();
        ArrayList<Integer> groupRowIds = new ArrayList<Integer>();

        void add(Cursor c, HashMap<Integer, String> titles) throws JSONException {
            // Columns are read by position in ContactsProjection.projection: 1 source id, 2 mime
            // type, 3 data1, 4 type, 5 label.
            String mime = c.getString(2);
            String data1 = c.getString(3);
            int type = c.getInt(4);
            String label = c.getString(5);
            sourceId = c.getString(1);
            if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                fullName = data1;
                firstName = c.getString(4);
                lastName = label;
                middleName = c.getString(8);
            } else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                // Phone types not matched here go to other_phone.
                String key = type == Phone.TYPE_HOME ? "home_phone" : type == Phone.TYPE_MOBILE ? "cell_phone"
                        : type == Phone.TYPE_WORK ? "office_phone" : type == Phone.TYPE_FAX_WORK ? "work_fax"
                        : type == Phone.TYPE_FAX_HOME ? "home_fax" : type == Phone.TYPE_PAGER ? "pager"
                        : type == Phone.TYPE_COMPANY_MAIN ? "center_phone" : "other_phone";
                // A custom phone with a label goes to custom phones under that label; one with an
                // empty label falls back to other_phone.
                put(key, "phones", type == Phone.TYPE_CUSTOM ? label : null, data1);
            } else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
                String key = type == Email.TYPE_HOME ? "home_email" : type == Email.TYPE_WORK ? "office_email"
                        : type == Email.TYPE_MOBILE ? "phone_email" : "other_email";
                put(key, "emails", type == Email.TYPE_CUSTOM ? label : null, data1);
            } else if (Im.CONTENT_ITEM_TYPE.equals(mime)) {
                // A null protocol column is treated as a custom protocol.
                int protocol = c.isNull(8) ? Im.PROTOCOL_CUSTOM : c.getInt(8);
                String key = protocol == Im.PROTOCOL_AIM ? "aim" : protocol == Im.PROTOCOL_MSN ? "windowsLive"
                        : protocol == Im.PROTOCOL_YAHOO ? "yahoo" : protocol == Im.PROTOCOL_SKYPE ? "skype"
                        : protocol == Im.PROTOCOL_QQ ? "qq" : protocol == Im.PROTOCOL_GOOGLE_TALK ? "google"
                        : protocol == Im.PROTOCOL_ICQ ? "icq" : protocol == Im.PROTOCOL_JABBER ? "jabber" : null;
                // An unknown or custom protocol has no key, so the value is kept only if the
                // custom protocol name in column 10 is non-empty.
                put(key, "ims", key == null ? c.getString(10) : null, data1);
            } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
                String key = type == StructuredPostal.TYPE_HOME ? "home_address"
                        : type == StructuredPostal.TYPE_WORK ? "work_address" : "other_address";
                put(key, "address", type == StructuredPostal.TYPE_CUSTOM ? label : null, data1);
            } else if (Event.CONTENT_ITEM_TYPE.equals(mime)) {
                // Birthday is a single field; anniversaries and other events go to lists or, if
                // custom, to custom dates.
                if (type == Event.TYPE_BIRTHDAY) birthday = data1;
                else put(type == Event.TYPE_ANNIVERSARY ? "anniversary" : "other_dates", "dates",
                        type == Event.TYPE_CUSTOM ? label : null, data1);
            } else if (Relation.CONTENT_ITEM_TYPE.equals(mime)) {
                // Indexed by the relation type; index 0 is null, so a custom relation or a type
                // beyond the array has no list key and is kept only under its label.
                String[] keys = {null, "assistant", "brothers", "children", "domesticPartener", "father", "friend",
                        "manager", "mother", "parents", "partener", "introducer", "relatives", "sisters", "spouse"};
                put(type > 0 && type < keys.length ? keys[type] : null, "relations",
                        type == Relation.TYPE_CUSTOM ? label : null, data1);
            } else if (Website.CONTENT_ITEM_TYPE.equals(mime)) {
                // Websites have no kind, so they always go to the website list whatever their type
                // or label.
                put("website", null, null, data1);
            } else if (Nickname.CONTENT_ITEM_TYPE.equals(mime)) {
                nickname = data1;
            } else if (Organization.CONTENT_ITEM_TYPE.equals(mime)) {
                organization = data1;
            } else if (SipAddress.CONTENT_ITEM_TYPE.equals(mime)) {
                sip = data1;
            } else if (Photo.CONTENT_ITEM_TYPE.equals(mime)) {
                // The photo bytes come from column 6; a second photo row would replace the first.
                photo = c.getBlob(6);
            } else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mime) && data1 != null) {
                // data1 of a membership row is the group's row id; a non-numeric value throws
                // NumberFormatException out of add.
                int groupId = Integer.parseInt(data1);
                // Every membership id is kept, even for groups whose title was not read.
                groupRowIds.add(groupId);
                if (titles.containsKey(groupId)) {
                    groupTitles.put(groupId, titles.get(groupId));
                    groups.add(titles.get(groupId));
                }
            }
        }

        /**
         * A custom label (or no list key) files the value under custom[kind][label]; otherwise it
         * goes to the named list.
         */
        private void put(String key, String kind, String customLabel, String value) throws JSONException {
            // Empty or null values are dropped.
            if (TextUtils.isEmpty(value)) return;
            // Example: a custom email labelled Club with value a@b ends up as custom emails
            // {"Club": ["a@b"]}.
            if (kind != null && (key == null || !TextUtils.isEmpty(customLabel))) {
                // A value with no list key and no label has nowhere to go and is dropped.
                if (TextUtils.isEmpty(customLabel)) return;
                if (!custom.containsKey(kind)) custom.put(kind, new JSONObject());
                JSONObject obj = custom.get(kind);
                if (obj.optJSONArray(customLabel) == null) obj.put(customLabel, new JSONArray());
                obj.getJSONArray(customLabel).put(value);
                return;
            }
            // A plain value goes to its key's list, creating the list on first use.
            if (!lists.containsKey(key)) lists.put(key, new ArrayList<String>());
            lists.get(key).add(value);
        }

        /**
         * Null for a key with no values, so RawContact gets null rather than an empty list.
         */
        private ArrayList<String> list(String key) {
            return lists.get(key);
        }

        /**
         * The photo's md5 goes in header_icon, so a new photo changes the contact's hash. The sync
         * id is left out here and set after hashing.
         */
        RawContact toContact(Account account, long rowId) {
            // Null when the contact has no photo row.
            String headerIcon = photo == null ? null : CloudSyncCommonUtil.md5Hex(photo);
            return new RawContact(com.draberen.mover.sync.ChangeType.NA, fullName, firstName, middleName,
                    lastName, list("cell_phone"), list("office_phone"), list("home_phone"), list("center_phone"),
                    list("other_phone"), list("home_fax"), list("work_fax"), list("pager"), list("home_email"),
                    list("office_email"), list("phone_email"), list("other_email"), list("aim"), list("qq"), list("yahoo"),
                    list("skype"), list("windowsLive"), list("icq"), list("google"), list("jabber"), list("home_address"),
                    list("work_address"), list("other_address"), list("website"), sip, null, account.type,
                    account.name, false, null, rowId, -1L, true, nickname, organization, headerIcon,
                    photo, sourceId, null, birthday, list("anniversary"), list("other_dates"), list("assistant"),
                    list("children"), list("mother"), list("father"), list("partener"), list("introducer"),
                    list("sisters"), list("spouse"), list("domesticPartener"), list("manager"), list("relatives"),
                    list("parents"), list("friend"), list("brothers"), groupTitles, groups, groupRowIds, sourceId,
                    custom.get("ims"), custom.get("phones"), custom.get("emails"), custom.get("dates"),
                    custom.get("relations"), custom.get("address"));
        }
    }
}
