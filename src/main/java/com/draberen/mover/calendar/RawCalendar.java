/*
 * Carries one calendar row from a cursor into JSON and makes detached copies of it. fromCursor
 * reads the cursor's current row, keeps only the columns named in its own list and hands each
 * usable value to assignColumn, which stores it in the matching string field. toJson then writes
 * the non-empty fields under their column names, followed by a fixed "v" of 1. clone and
 * copyForInsert share one shallow field copy through copyBase, and equals and hashCode both key on
 * syncId alone.
 */
package com.draberen.mover.calendar;

import android.database.Cursor;
import android.text.TextUtils;

import com.draberen.mover.sync.SyncChange;
import com.draberen.mover.util.CloudSyncCommonUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Calendar row carried between a calendar cursor and JSON. Equality and hashing depend only on
 * syncId; a calendar without one equals only itself.
 */
public class RawCalendar extends SyncChange implements Cloneable {
	/**
	 * Row id held as text; toJson parses it with Integer.valueOf, so it has to be a decimal int
	 * for the JSON to get any fields at all.
	 */
	public String localId;
	/**
	 * The identity used by equals and hashCode; fromCursor never fills it because "sync_id" is not
	 * in its column list, so it is set only through assignColumn or by direct assignment.
	 */
	public String syncId;
	public String calendarName;
	public String displayName;
	public String color;
	/**
	 * Read from the cursor but not written by toJson, which also leaves out dirty and deleted.
	 */
	public String colorIndex;
	public String accessLevel;
	protected String syncEvents;
	protected String location;
	protected String timezone;
	protected String isPrimary;
	protected String canOrganizerRespond;
	protected String canModifyTimeZone;
	protected String canPartiallyUpdate;
	protected String maxReminders;
	protected String allowedReminders;
	protected String allowedAvailability;
	protected String allowedAttendeeTypes;
	protected String visible;
	protected String deleted;
	protected String dirty;
	/**
	 * Used by toJson only to look up a label that is appended to the display name; it is not
	 * written as a key of its own.
	 */
	protected String accountType;
	/**
	 * Routes Object.clone through copyBase; the copy shares the same String instances as this one.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return copyBase();
	}

	public RawCalendar() {
		super(2);
	}

	/**
	 * Compares the column name against each known name in turn and stores the value in the first
	 * matching field; an unknown name, or null, matches nothing and changes nothing.
	 */
	public void assignColumn(String columnName, String value) {
		if (TextUtils.equals(columnName, "_id"))
			localId = value;
		else if (TextUtils.equals(columnName, "sync_id"))
			syncId = value;
		else if (TextUtils.equals(columnName, "name"))
			calendarName = value;
		else if (TextUtils.equals(columnName,
				"calendar_displayName"))
			displayName = value;
		else if (TextUtils.equals(columnName, "calendar_color"))
			color = value;
		else if (TextUtils.equals(columnName,
				"calendar_color_index"))
			colorIndex = value;
		else if (TextUtils.equals(columnName,
				"calendar_access_level"))
			accessLevel = value;
		else if (TextUtils.equals(columnName, "sync_events"))
			syncEvents = value;
		else if (TextUtils.equals(columnName,
				"calendar_location"))
			location = value;
		else if (TextUtils.equals(columnName, "calendar_timezone"))
			timezone = value;
		else if (TextUtils
				.equals(columnName, "isPrimary"))
			isPrimary = value;
		else if (TextUtils.equals(columnName,
				"canOrganizerRespond"))
			canOrganizerRespond = value;
		else if (TextUtils.equals(columnName,
				"canModifyTimeZone"))
			canModifyTimeZone = value;
		else if (TextUtils.equals(columnName,
				"canPartiallyUpdate"))
			canPartiallyUpdate = value;
		else if (TextUtils.equals(columnName,
				"maxReminders"))
			maxReminders = value;
		else if (TextUtils.equals(columnName,
				"allowedReminders"))
			allowedReminders = value;
		else if (TextUtils.equals(columnName,
				"allowedAvailability"))
			allowedAvailability = value;
		else if (TextUtils.equals(columnName,
				"allowedAttendeeTypes"))
			allowedAttendeeTypes = value;
		else if (TextUtils.equals(columnName, "visible"))
			visible = value;
		else if (TextUtils.equals(columnName, "deleted"))
			deleted = value;
		else if (TextUtils.equals(columnName, "dirty"))
			dirty = value;
		else if (TextUtils.equals(columnName, "account_type"))
			accountType = value;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// _id is put first, so a non-numeric localId makes Integer.valueOf throw before any
			// other put, and the catch below returns an empty object without even "v".
			if (!TextUtils.isEmpty(localId)) {
				json.put("_id", Integer.valueOf(localId));
			}
			if (!TextUtils.isEmpty(syncId)) {
				json.put("sync_id", syncId);
			}
			if (!TextUtils.isEmpty(calendarName)) {
				json.put("name", calendarName);
			}
			if (!TextUtils.isEmpty(displayName)) {
				// append the account's label to the display name when one is known
				String accountLabel = CloudSyncCommonUtil.getAppLabel(accountType);
				if (!TextUtils.isEmpty(accountLabel)) {
					json.put("calendar_displayName", displayName + "(" + accountLabel + ")");
				} else {
					json.put("calendar_displayName", displayName);
				}
			}
			if (!TextUtils.isEmpty(color)) {
				json.put("calendar_color", color);
			}
			if (!TextUtils.isEmpty(accessLevel)) {
				json.put("calendar_access_level", accessLevel);
			}
			if (!TextUtils.isEmpty(syncEvents)) {
				json.put("sync_events", syncEvents);
			}
			if (!TextUtils.isEmpty(location)) {
				json.put("calendar_location", location);
			}
			if (!TextUtils.isEmpty(timezone)) {
				json.put("calendar_timezone", timezone);
			}
			if (!TextUtils.isEmpty(isPrimary)) {
				json.put("isPrimary", isPrimary);
			}
			if (!TextUtils.isEmpty(canOrganizerRespond)) {
				json.put("canOrganizerRespond", canOrganizerRespond);
			}
			if (!TextUtils.isEmpty(canModifyTimeZone)) {
				json.put("canModifyTimeZone", canModifyTimeZone);
			}
			if (!TextUtils.isEmpty(canPartiallyUpdate)) {
				json.put("canPartiallyUpdate", canPartiallyUpdate);
			}
			if (!TextUtils.isEmpty(maxReminders)) {
				json.put("maxReminders", maxReminders);
			}
			if (!TextUtils.isEmpty(allowedReminders)) {
				json.put("allowedReminders", allowedReminders);
			}
			if (!TextUtils.isEmpty(allowedAvailability)) {
				json.put("allowedAvailability", allowedAvailability);
			}
			if (!TextUtils.isEmpty(allowedAttendeeTypes)) {
				json.put("allowedAttendeeTypes", allowedAttendeeTypes);
			}
			if (!TextUtils.isEmpty(visible)) {
				json.put("visible", visible);
			}
			// "v" is reached only when every earlier put succeeded, so its presence shows the
			// object was filled to the end.
			json.put("v", 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Fills cal when one is given, so any field it already holds survives where the row has no
	 * usable value; a null cursor returns cal, or a fresh empty calendar, untouched.
	 */
	public static RawCalendar fromCursor(RawCalendar cal, Cursor c) {
		if (cal == null) {
			cal = new RawCalendar();
		}
		if (c != null) {
			String[] names = c.getColumnNames();
			String[] usefulColumns = { "_id",
					"name",
					"dirty",
					"deleted",
					"allowedAttendeeTypes",
					"allowedAvailability",
					"calendar_color_index",
					"isPrimary",
					"allowedReminders",
					"calendar_access_level",
					"calendar_color",
					"calendar_displayName",
					"calendar_timezone",
					"canModifyTimeZone",
					"canOrganizerRespond",
					"canPartiallyUpdate",
					"maxReminders",
					"sync_events",
					"visible",
					"calendar_location",
					"account_type"};
			List<String> columnList = Arrays.asList(usefulColumns);
			for (String columnName : names) {
				// Columns outside the list, sync_id among them, are skipped before any value is
				// read.
				if (!columnList.contains(columnName))
					continue;
				try {
					// Empty values and the literal text "null" never overwrite a field, and a
					// failed read of one column is logged while the loop goes on with the next.
					String value = c.getString(c.getColumnIndex(columnName));
					if (!TextUtils.isEmpty(value) && !value.equals("null")) {
						cal.assignColumn(columnName, value);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CloudSyncCommonUtil.logDebug("rawCalendar", "parse error,key is "+columnName);
				}
			}
		}
		return cal;
	}

	@Override
	public boolean equals(Object o) {
		// An empty or null syncId makes this false for every other object.
		boolean valid = this == o;
		if (!TextUtils.isEmpty(syncId)) {
			if (o != null) {
				if (o instanceof RawCalendar) {
					RawCalendar calendar = (RawCalendar) o;
					valid = syncId.equals(calendar.syncId);
				}
			}
		}
		return valid;
	}

	@Override
	public int hashCode() {
		// 0 for a null syncId. It stays consistent with equals, which compares syncId alone.
		return syncId == null ? 0 : syncId.hashCode();
	}

	protected RawCalendar copyBase() throws CloneNotSupportedException {
		return (RawCalendar) super.clone();
	}

	/**
	 * Clears the row id, the sync id and the dirty and deleted flags, so the copy keeps only the
	 * calendar's settings; toJson then omits _id and sync_id, and equals matches the copy only to
	 * itself.
	 */
	public RawCalendar copyForInsert() throws CloneNotSupportedException {
		RawCalendar copy = copyBase();
		copy.localId = null;
		copy.syncId = null;
		copy.dirty = null;
		copy.deleted = null;
		return copy;
	}
}
