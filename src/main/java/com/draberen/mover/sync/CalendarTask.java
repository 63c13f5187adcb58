/*
 * Uploads the device's calendars and events for the chosen backup accounts to the sync server and
 * records which local rows have server ids. readLocalData loads the stored sync records;
 * scanCalendars and scanEvents then query the calendar provider, hash each row and queue it in the
 * dirty lists. Each queued row also gets an ADD or UPDATE ChangeItem, depending on whether a
 * server id is already stored. uploadData sends the dirty rows in JSON batches; applyServerIds
 * copies server ids from a reply into the ADD items, and after the last batch the ADD and UPDATE
 * items are written to the local database. scanCalendars must run before scanEvents, because
 * events of the calendars it rejected are dropped.
 */
package com.draberen.mover.sync;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.draberen.mover.db.CalendarColumns;
import com.draberen.mover.db.EventColumns;
import com.draberen.mover.sync2.ChangeItem;
import com.draberen.mover.sync2.ChangeType;
import com.draberen.mover.http.CommonHttpUtils;
import com.draberen.mover.calendar.RawCalendar;
import com.draberen.mover.calendar.RawEvent;
import com.draberen.mover.util.CloudSyncCommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CalenderTask
 *
 */
public class CalendarTask extends CloudSyncTask {
    /*
     * dirty data, need push to cloud
     */
    private List<RawEvent> dirtyEvents = new ArrayList<RawEvent>();
    /**
     * Holds every calendar that passes the access check, not only changed ones; each one is sent
     * in the upload.
     */
    private List<RawCalendar> dirtyCalendars = new ArrayList<RawCalendar>();

    /*
     * diff = deleted + inserted + updated
     */
    protected List<ChangeItem> localCalendars = new ArrayList<>();
    /**
     * Starts as the stored event records loaded in readLocalData; addEventDiff appends new ADD and
     * UPDATE items, and applyServerIds fills in server ids.
     */
    protected List<ChangeItem> localEvents = new ArrayList<>();
    protected long lastSyncTime = -1L;
    /**
     * Content URIs that the two scans query; they are protected, so a subclass can point them
     * elsewhere.
     */
    protected Uri eventsUri = CalendarContract.Events.CONTENT_URI;
    protected Uri calendarsUri = CalendarContract.Calendars.CONTENT_URI;
    /**
     * Local calendar ids rejected by scanCalendars; scanEvents drops events whose calendar_id is
     * in this list.
     */
    private List<String> skippedCalendarIds = new ArrayList<>();

    public CalendarTask(Context context) {
        super(context);

    }

    @Override
    protected void readLocalData() throws Exception {
        CloudSyncCommonUtil.logDebug("CalenderTask", "scanDiff()" + getTaskType());
        // These assignments replace both lists, so they must come before the scans, which append
        // to the same lists that the apply methods later walk.
        localCalendars = loadLocalCalendars();
        localEvents = loadLocalEvents();
        scanCalendars();
        scanEvents();
    }

    private String buildAccountSelection() throws Exception {
        // With no backup accounts there is nothing to select, so the scan stops by throwing an
        // Exception whose message is "OK".
        if (backupAccounts.size() == 0) {
            throw new Exception("OK");// backup nothing
        }

        String sb = "deleted=0  and (";
        // sqlEscapeString wraps each name and type in single quotes and doubles any quote inside
        // it.
        for (Account account : backupAccounts) {
            sb += " ( account_name=" + DatabaseUtils.sqlEscapeString(account.name) + " and account_type="
                    + DatabaseUtils.sqlEscapeString(account.type) + ") or ";
        }

        // Cuts the trailing "or " and closes the group. For one account a of type t, the result is
        // deleted=0 and ( ( account_name='a' and account_type='t') ), with extra spaces.
        sb = sb.substring(0, sb.length() - 3) + " ) ";
        return sb;
    }

    private void scanCalendars() throws Exception {
        CloudSyncCommonUtil.logDebug("CalenderTask", "scanCalendarDiff()" + getTaskType());
        String selection = buildAccountSelection();

        // The selection ends with a space, so the appended "and (...)" forms valid SQL; only
        // calendars with access level 700 or 600 are returned.
        Cursor calendarCursor = resolver.query(calendarsUri, null, selection
                + "and (calendar_access_level=700 or calendar_access_level=600)", null, null);
        RawCalendar rawCalendar;
        try {
            while (calendarCursor.moveToNext()) {
                checkCancelled();

                calendarCursor.getInt(calendarCursor
                        .getColumnIndex(CalendarContract.Calendars._ID));
                rawCalendar = RawCalendar.fromCursor(null, calendarCursor);

                // if access level is freebusy, ignore
                if (!rawCalendar.accessLevel.equals("600")
                        && !rawCalendar.accessLevel.equals("700")) {
                    skippedCalendarIds.add(rawCalendar.localId);
                    continue;
                }

                // if calendar color is null, find it in table Colors
                fillCalendarColor(rawCalendar);

                // The account email is stored as the calendar name before hashing, so the hash and
                // the uploaded JSON both carry it.
                rawCalendar.calendarName = accountHelper.getEmail();
                RawCalendar calendarCopy = rawCalendar.copyForInsert();

                // The hash covers copyForInsert of the calendar; addCalendarDiff stores it in the
                // ChangeItem.
                String crc32 = changeHash(calendarCopy);
                addCalendarDiff(rawCalendar, crc32);
                dirtyCalendars.add(rawCalendar);
            }
        } catch (Exception e) {
            // Any failure inside the loop, including a parse error on localId in addCalendarDiff,
            // is rethrown as a plain Exception with a fixed message after finally has closed the
            // cursor.
            e.printStackTrace();
            throw new Exception("scan calendars diff error");
        } finally {
            if (calendarCursor != null)
                calendarCursor.close();
        }

        CloudSyncCommonUtil.logDebug("CalenderTask", "local dirty calendars size = " + dirtyCalendars.size());

    }

    private void scanEvents() throws Exception {
        // Events are limited to the backup accounts and, through a subquery on the calendars
        // table, to calendars with access level 700 or 600; the skip list from scanCalendars is
        // applied per row below.
        Cursor cur = resolver.query(eventsUri, null, buildAccountSelection()
                + " and calendar_id in (select _id from calendars where calendar_access_level=700 or calendar_access_level=600)",
                null, null);
        RawEvent event;

        int eventId;
        try {
            while (cur.moveToNext()) {
                // Cancelled events are skipped before any extra query or ChangeItem is made.
                if (cur.getInt(cur.getColumnIndex("eventStatus")) == CalendarContract.Events.STATUS_CANCELED) {
                    continue;
                }

                eventId = cur.getInt(cur
                        .getColumnIndex(CalendarContract.Events._ID));
                // Runs one extra query per event, by event_id. When a row exists, its fields are
                // read into temp first, and the event row is then read onto the same object.
                Cursor propertyCursor = resolver.query(CalendarProjection.uri,
                        null, "event_id=?", new String[]{String.valueOf(eventId)}, null);
                RawEvent temp = new RawEvent();
                if (propertyCursor.moveToFirst()) {
                    temp = RawEvent.fromCursor(temp, propertyCursor);
                }
                propertyCursor.close();

                event = RawEvent.fromCursor(temp, cur);
                // An empty isOrganizer defaults to "1", and organizer is set to the signed-in
                // account id.
                event.isOrganizer = TextUtils.isEmpty(event.isOrganizer) ? "1"
                        : event.isOrganizer;
                event.organizer = accountHelper.getId();
                // calendarId must be numeric; otherwise parseInt throws, and the catch turns that
                // into the generic scan error.
                event.calendarSyncId = database.getCalendarSyncId(
                        Integer.parseInt(event.calendarId),
                        accountHelper.getId());

                if (skippedCalendarIds
                        .contains(cur.getString(cur
                                .getColumnIndex(CalendarContract.Events.CALENDAR_ID)))) {
                    continue;
                }
                // 计算某条event的crc值
                String crc32 = changeHash(event.copyForInsert());
                // The hash is taken before syncId is cleared. Events whose account type is not the
                // app's own lose their syncId and so always go through addEventDiff. Events of the
                // app's own type that already carry a syncId get no ChangeItem but are still
                // uploaded.
                if (!TextUtils.equals(cur.getString(cur
                        .getColumnIndex("account_type")),
                        "com.draberen")) {
                    event.syncId = null;
                }
                if (TextUtils.isEmpty(event.syncId)) {
                    // 看这条event是update还是add
                    addEventDiff(event, crc32);// 保存各种uid等数据到本地
                }
                dirtyEvents.add(event);// 将event加入dirtyEvents
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("scan events diff error");
        } finally {
            if (cur != null)
                cur.close();
        }

        CloudSyncCommonUtil.logDebug("CalenderTask", "local dirty events size = " + dirtyEvents.size());
    }

    @Override
    protected void uploadData() throws Exception {
        CloudSyncCommonUtil.logDebug("CalenderTask", "uploadDiff()" + getTaskType());
        // With nothing queued, the task reports full progress (1 of 1) and returns without writing
        // any local records.
        if (dirtyEvents.size() == 0 && dirtyCalendars.size() == 0) {
            if (listener != null) {
                listener.onProgress(getTaskType(), 1L, 1L);
            }
            return;// 日历创建者没有任何变化
        }

        // calculate total size
        total = calculateUploadSize();

        // total was measured with the same batching, so the byte counts that uploadJson adds to
        // progress add up to it.
        JSONObject json = new JSONObject();
        JSONArray calendarsArr = new JSONArray();
        for (RawCalendar calendar : dirtyCalendars) {
            calendarsArr.put(calendar.toJson());
            // A batch is sent once an array holds 501 items. Example: 1200 events and 10 calendars
            // send the 10 calendars with events 1 to 501, then events 502 to 1002, then the
            // remaining 198 in the final block below.
            if (calendarsArr.length() > 500) {
                CloudSyncCommonUtil.logDebug("CalenderTask",
                        "UPLOAD The calendar json length is larger than 500 !!!");
                json.put("calendar", calendarsArr);
                json.put("event", new JSONArray());
                uploadJson(json);
                calendarsArr = new JSONArray();
                json = new JSONObject();
            }
        }
        JSONArray eventsArr = new JSONArray();
        for (RawEvent event : dirtyEvents) {
            eventsArr.put(event.toJson());
            if (eventsArr.length() > 500) {
                CloudSyncCommonUtil.logDebug("CalenderTask",
                        "UPLOAD The event json length is larger than 500 !!!");
                json.put("calendar", calendarsArr);
                json.put("event", eventsArr);
                uploadJson(json);
                calendarsArr = new JSONArray();
                eventsArr = new JSONArray();
                json = new JSONObject();
            }
        }
        // The final batch carries whatever is left in either array; it is not sent when both are
        // empty.
        if (calendarsArr.length() > 0 || eventsArr.length() > 0) {
            CloudSyncCommonUtil.logDebug("CalenderTask", "UPLOAD The left json !!!");
            json.put("calendar", calendarsArr);
            json.put("event", eventsArr);
            uploadJson(json);
        }
        // The server ids of every batch are in place now; each record is written once.
        applyCalendarChanges();
        applyEventChanges();
    }

    /**
     * Repeats uploadData's batching and adds the same _options object to each batch before
     * measuring, so each size matches the body that uploadJson posts; returns the summed byte
     * lengths.
     */
    private int calculateUploadSize() throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject options = new JSONObject();
        options.put("_id1", syncVersion);
        JSONArray calendarsArr = new JSONArray();
        int size = 0;
        for (RawCalendar calendar : dirtyCalendars) {
            calendarsArr.put(calendar.toJson());
            if (calendarsArr.length() > 500) {
                json.put("calendar", calendarsArr);
                json.put("event", new JSONArray());
                json.put("_options", options);
                size += json.toString().getBytes().length;
                calendarsArr = new JSONArray();
                json = new JSONObject();
            }
        }
        JSONArray eventsArr = new JSONArray();
        for (RawEvent event : dirtyEvents) {
            eventsArr.put(event.toJson());
            if (eventsArr.length() > 500) {
                json.put("calendar", calendarsArr);
                json.put("event", eventsArr);
                json.put("_options", options);
                size += json.toString().getBytes().length;
                calendarsArr = new JSONArray();
                eventsArr = new JSONArray();
                json = new JSONObject();
            }
        }
        if (calendarsArr.length() > 0 || eventsArr.length() > 0) {
            CloudSyncCommonUtil.logDebug("CalenderTask", "UPLOAD The left json !!!");
            json.put("calendar", calendarsArr);
            json.put("event", eventsArr);
            json.put("_options", options);
            size += json.toString().getBytes().length;
        }
        return size;
    }

    /**
     * Adds _options with syncVersion to the batch and posts it with a CalendarCallback for this
     * task. Only after postJson returns does the body's byte length go into progress.
     */
    private void uploadJson(JSONObject data) throws Exception {
        JSONObject options = new JSONObject();
        options.put("_id1", syncVersion);
        data.put("_options", options);
        CloudSyncCommonUtil.logDebug("CalenderTask", " data" + data);
        CommonHttpUtils.postJson("https://api-sync-cloud.vendor.example/v2/" + accountHelper.getId()
                        + "/m/calendar/sync/", data, new CalendarCallback(this),
                accountHelper.getTicket(),
                null);

        progress += data.toString().getBytes().length;

    }

    @Override
    public int getTaskType() {
        return 2;
    }

    protected String getSyncTag() {
        return extraInfo;
    }

    @Override
    protected void recordResult(String msg) {
        // Logs the result under task type 2 and the account id, then saves the current event count
        // under the same number 2 that getTaskType returns.
        database.insertLog(getTaskType(), msg, getSyncTag(),
                System.currentTimeMillis(),
                accountHelper.getId());
        CloudSyncCommonUtil.saveCount(context, 2, "" + CloudSyncCommonUtil.countCalendarEvents(context));

    }

    @Override
    protected void release() {
        // The lists are cleared and then set to null, so release must be the last call on this
        // task; a scan or upload afterwards would hit a null list.
        dirtyEvents.clear();
        dirtyCalendars.clear();
        localCalendars.clear();
        localEvents.clear();
        dirtyEvents = null;
        dirtyCalendars = null;
        localCalendars = null;
        localEvents = null;

    }

    private void fillCalendarColor(RawCalendar calendar) {
        // Only a calendar with no color but a color index is looked up in the provider's colors
        // table. If no row matches, the color stays empty, and query errors are printed and
        // swallowed.
        if (TextUtils.isEmpty(calendar.color) && !TextUtils.isEmpty(calendar.colorIndex)) {
            Uri uri = Uri.parse("content://com.android.calendar/colors");

            Cursor cursor = resolver
                    .query(uri, new String[]{"color"},
                            "color_index=?",
                            new String[]{calendar.colorIndex}, null);
            try {
                if (null != cursor && cursor.moveToFirst()) {
                    calendar.color = cursor.getString(cursor.getColumnIndex("color"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    /**
     * Stored sync records for the signed-in account's calendars; readLocalData replaces
     * localCalendars with this list.
     */
    private ArrayList<ChangeItem> loadLocalCalendars() {
        return database.getSyncRecords(
                CalendarColumns.CONTENT_URI,
                accountHelper.getId());
    }

    private ArrayList<ChangeItem> loadLocalEvents() {
        return database.getSyncRecords(
                EventColumns.CONTENT_URI,
                accountHelper.getId());
    }

    /**
     * "syncid" maps local ids, as string keys, to server sync ids. The calendar map may be absent,
     * but a missing event map throws. Ids are matched only against ADD records, and the first
     * match wins. uploadData writes the records after the last batch.
     */
    void applyServerIds(String result) throws JSONException {
        // Both data.calendar and data.event must exist, or getJSONObject throws. Example: an event
        // syncid of {"42":"s1"} sets name to "s1" on the ADD item whose sourceId is 42. A key that
        // is not a number throws NumberFormatException.
        JSONObject jsonRsp = new JSONObject(result);

        JSONObject calendarSyncIds = jsonRsp.getJSONObject("data")
                .getJSONObject("calendar").optJSONObject("syncid");// 获取calendar的syncId
        JSONObject eventSyncIds = jsonRsp.getJSONObject("data")
                .getJSONObject("event").getJSONObject("syncid");// 获取event的syncId
        if (!(calendarSyncIds == null || calendarSyncIds.length() <= 0)) {
            Iterator it = calendarSyncIds.keys();
            while (it.hasNext()) {
                int localId = Integer.parseInt((String) it.next());
                for (ChangeItem calendar : localCalendars) {
                    if (calendar.type.equals(ChangeType.ADD)
                            && calendar.sourceId == localId) {
                        calendar.name = calendarSyncIds.getString(String
                                .valueOf(localId));
                        break;
                    }
                }
            }
        }

        if (!(eventSyncIds == null || eventSyncIds.length() <= 0)) {
            Iterator it = eventSyncIds.keys();
            while (it.hasNext()) {
                int localId = Integer.parseInt((String) it.next());
                for (ChangeItem event : localEvents) {
                    if (event.type.equals(ChangeType.ADD)
                            && event.sourceId == localId) {
                        event.name = eventSyncIds.getString(String
                                .valueOf(localId));
                        break;
                    }
                }
            }
        }
    }

    private void addCalendarDiff(RawCalendar rawCalendar, String crc32) {
        // localId must parse as an int. A stored server id yields an UPDATE item and is copied
        // onto rawCalendar.syncId before the calendar is queued for upload; otherwise an ADD item
        // is made with the empty lookup result.
        int localId = Integer.parseInt(rawCalendar.localId);
        String syncId = database.getCalendarSyncId(localId,
                accountHelper.getId());
        ChangeItem calendar;
        if (!TextUtils.isEmpty(syncId)) {
            rawCalendar.syncId = syncId;
            calendar = ChangeItem.update(localId, syncId, crc32,
                    accountHelper.getId());
            localCalendars.add(calendar);
        } else {
            calendar = ChangeItem.add(localId, syncId, crc32,
                    accountHelper.getId());
            localCalendars.add(calendar);
        }
    }

    private void addEventDiff(RawEvent rawEvent, String crc32) {
        // Follows the same rule as addCalendarDiff, using the event sync-id lookup: a stored id
        // yields UPDATE and sets rawEvent.syncId, and no id yields ADD.
        int localId = Integer.parseInt(rawEvent.localId);
        String syncId = database.getEventSyncId(localId,
                accountHelper.getId());
        ChangeItem event;
        if (!TextUtils.isEmpty(syncId)) {
            rawEvent.syncId = syncId;
            event = ChangeItem.update(localId, syncId, crc32,
                    accountHelper.getId());
            localEvents.add(event);
        } else {
            event = ChangeItem.add(localId, syncId, crc32, accountHelper.getId());
            localEvents.add(event);
        }
    }

    /**
     * Runs once after all batches: ADD items are inserted carrying any server id that
     * applyServerIds set, UPDATE items are updated, and items of other types are left as they are.
     */
    private void applyCalendarChanges() {
        for (ChangeItem calendar : localCalendars) {
            if (calendar.type.equals(ChangeType.ADD)) {
                database.insertCalendar(calendar);
                CloudSyncCommonUtil.logDebug("CalenderTask", "insert mover's calendar local_id is : " + calendar.sourceId);
            } else if (calendar.type.equals(ChangeType.UPDATE)) {
                database.updateCalendar(calendar);
                CloudSyncCommonUtil.logDebug("CalenderTask", "update mover's calendar local_id is : " + calendar.sourceId);
            }
        }
    }

    /**
     * Handles event items the same way.
     */
    private void applyEventChanges() {
        for (ChangeItem event : localEvents) {
            if (event.type.equals(ChangeType.ADD)) {
                database.insertEvent(event);
                CloudSyncCommonUtil.logDebug("CalenderTask", "insert mover's event local_id is : " + event.sourceId);
            } else if (event.type.equals(ChangeType.UPDATE)) {
                database.updateEvent(event);
                CloudSyncCommonUtil.logDebug("CalenderTask", "update mover's event local_id is : " + event.sourceId);
            }
        }
    }

}
