/*
 * Carries one event row, including reminder and organizer fields, from a cursor into JSON and
 * makes detached copies of it. fromCursor passes every column of the current row to assignField,
 * which stores recognised names in string fields and keeps rrule only for supported frequencies.
 * toJson converts the numeric fields with Integer or Long and writes the rest as text, ending with
 * a fixed "v" of 1. copyBase backs both clone and copyForInsert, and equals compares syncId alone.
 */
package com.draberen.mover.calendar;

import android.database.Cursor;
import android.text.TextUtils;

import com.draberen.mover.sync.SyncChange;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event row carried between an events cursor and JSON. Equality uses syncId only.
 */
public class RawEvent extends SyncChange implements Cloneable{

	public String localId;
	public String syncId;
	protected String dirty;
	public String calendarId;
	/**
	 * assignField fills neither this field nor organizer, so both stay null unless assigned
	 * directly; toJson writes this one as calendar_sync_id.
	 */
	public String calendarSyncId;
	protected String minutes;
	protected String reminderMethod;
	protected String eventColor;
	protected String eventStatus;
	protected String dtStart;
	protected String dtEnd;
	protected String allDay;
	protected String accessLevel;
	protected String availability;
	protected String hasAlarm;
	protected String hasExtendedProperties;
	protected String lastDate;
	protected String hasAttendeeData;
	protected String guestsCanModify;
	protected String guestsCanInviteOthers;
	protected String guestsCanSeeGuests;
	protected String deleted;
	protected String eventColorIndex;
	protected String eventEndTimezone;
	/**
	 * Read from the sync_data5 column; copyForInsert clears it together with the ids.
	 */
	protected String syncData5;
	protected String eventTimezone;
	protected String title;
	protected String eventLocation;
	protected String description;
	protected String duration;
	protected String rrule;
	protected String rdate;
	protected String exrule;
	protected String exdate;
	public String isOrganizer;
	public String organizer;


	public RawEvent() {
		super(2);
	}

	/**
	 * Shallow copy through copyBase; the copy shares the same String instances as this one.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return copyBase();
	}

	protected RawEvent copyBase() throws CloneNotSupportedException{
		return (RawEvent)super.clone();
	}

	/**
	 * Clears the row id, sync id, sync_data5, both calendar links and the dirty and deleted flags,
	 * leaving only the event's content, timing, recurrence, reminder and organizer fields.
	 */
	public RawEvent copyForInsert()throws CloneNotSupportedException{
		RawEvent e=this.copyBase();
		e.localId=null;
		e.syncId=null;
		e.syncData5=null;
		e.calendarId= null;
		e.calendarSyncId=null;
		e.dirty=null;
		e.deleted=null;
		return e;
	}

	/**
	 * Dispatches on the exact column name and ignores unknown ones; both eventColor and
	 * calendar_color feed eventColor, so whichever of the two comes later in the column order
	 * wins.
	 */
	protected void assignField(String key, String value){
		if(key.equals("_id")){
			localId=value;
		}else if (key.equals("dirty")) {
			dirty=value;
		}else if (key.equals("eventColor") ||key.equals("calendar_color")) {
			eventColor=value;
		}else if (key.equals("eventStatus")) {
			eventStatus=value;
		}else if (key.equals("dtstart")) {
			dtStart=value;
		}else if (key.equals("dtend")) {
			dtEnd=value;
		}else if (key.equals("allDay")) {
			allDay=value;
		}else if (key.equals("accessLevel")) {
			accessLevel=value;
		}else if (key.equals("lastDate")) {
			lastDate=value;
		}else if (key.equals("hasAttendeeData")) {
			hasAttendeeData=value;
		}else if (key.equals("guestsCanModify")) {
			guestsCanModify=value;
		}else if (key.equals("guestsCanInviteOthers")) {
			guestsCanInviteOthers=value;
		}else if (key.equals("guestsCanSeeGuests")) {
			guestsCanSeeGuests=value;
		}else if (key.equals("deleted")) {
			deleted=value;
		}else if (key.equals("minutes")) {
			minutes=value;
		}else if (key.equals("hasAlarm")) {
			hasAlarm=value;
		}else if (key.equals("availability")) {
			availability=value;
		}else if (key.equals("method")) {
			reminderMethod=value;
		}else if (key.equals("hasExtendedProperties")) {
			hasExtendedProperties=value;
		}else if (key.equals("_sync_id")) {
			syncId=value;
		}else if (key.equals("title")) {
			title=value;
		}else if (key.equals("eventLocation")) {
			eventLocation=value;
		}else if (key.equals("description")) {
			description=value;
		}else if (key.equals("eventColor_index")) {
			eventColorIndex=value;
		}else if (key.equals("eventTimezone")) {
			eventTimezone=value;
		}else if (key.equals("duration")) {
			duration=value;
		}else if (key.equals("rrule")) {
			// keep the recurrence rule only when its frequency is a supported one
			if(!TextUtils.isEmpty(value)){
				// Example: "FREQ=WEEKLY;BYDAY=MO" passes and is stored, while
				// "FREQ=HOURLY;COUNT=3" fails and rrule keeps its previous value; a rule with no
				// FREQ= part passes, and an empty value leaves rrule unchanged.
				String[] flags=value.split(";");
				boolean valid=true;
				for (String flag : flags) {
					if(flag.startsWith("FREQ=")){
						if(!flag.equals("FREQ=DAILY")&&!flag.equals("FREQ=WEEKLY")&&!flag.equals("FREQ=MONTHLY")&&!flag.equals("FREQ=YEARLY")){
							valid=false;
							break;
						}
					}
				}
				if(valid){
					rrule=value;
				}
			}
		}else if (key.equals("rdate")) {
			rdate=value;
		}else if (key.equals("exrule")) {
			exrule=value;
		}else if (key.equals("exdate")) {
			exdate=value;
		}else if (key.equals("eventEndTimezone")) {
			eventEndTimezone=value;
		}else if (key.equals("sync_data5")) {
			syncData5=value;
		}else if (key.equals("calendar_id")) {
			// Read from calendar_id but written by toJson under the key _calendar_id.
			calendarId=value;
		}else if (key.equals("isOrganizer")) {
			isOrganizer=value;
		}
	}

	/**
	 * Numeric fields go through Integer.valueOf or Long.valueOf; a non-numeric or out-of-range
	 * value throws NumberFormatException, which the JSONException catch does not handle, so it
	 * propagates out of toJson.
	 */
	public JSONObject toJson(){
		JSONObject obj=new JSONObject();
		try {
			if(!TextUtils.isEmpty(localId)){
				obj.put("_id", Integer.valueOf(localId));
			}
			if(!TextUtils.isEmpty(eventColor)){
				// A signed value such as "-1" parses, but a value beyond int range throws.
				obj.put("eventColor", Integer.valueOf(eventColor));
			}
			if(!TextUtils.isEmpty(eventStatus)){
				obj.put("eventStatus", Integer.valueOf(eventStatus));
			}
			if(!TextUtils.isEmpty(dtStart)){
				obj.put("dtstart", Long.valueOf(dtStart));
			}
			if(!TextUtils.isEmpty(dtEnd)){
				obj.put("dtend", Long.valueOf(dtEnd));
			}
			if(!TextUtils.isEmpty(allDay)){
				obj.put("allDay", Integer.valueOf(allDay));
			}
			if(!TextUtils.isEmpty(accessLevel)){
				obj.put("accessLevel", Integer.valueOf(accessLevel));
			}
			if(!TextUtils.isEmpty(lastDate)){
				obj.put("lastDate", Long.valueOf(lastDate));
			}
			if(!TextUtils.isEmpty(hasAttendeeData)){
				obj.put("hasAttendeeData", Integer.valueOf(hasAttendeeData));
			}
			if(!TextUtils.isEmpty(guestsCanModify)){
				obj.put("guestsCanModify", Integer.valueOf(guestsCanModify));
			}
			if(!TextUtils.isEmpty(guestsCanInviteOthers)){
				obj.put("guestsCanInviteOthers", Integer.valueOf(guestsCanInviteOthers));
			}
			if(!TextUtils.isEmpty(guestsCanSeeGuests)){
				obj.put("guestsCanSeeGuests", Integer.valueOf(guestsCanSeeGuests));
			}
			if(!TextUtils.isEmpty(isOrganizer)){
				obj.put("isOrganizer", Integer.valueOf(isOrganizer));
			}
			if(!TextUtils.isEmpty(deleted)){
				obj.put("deleted", Integer.valueOf(deleted));
			}
			if(!TextUtils.isEmpty(minutes)){
				obj.put("minutes", Integer.valueOf(minutes));
			}
			if(!TextUtils.isEmpty(reminderMethod)){
				obj.put("method", Integer.valueOf(reminderMethod));
			}
			if(!TextUtils.isEmpty(hasAlarm)){
				obj.put("hasAlarm", Integer.valueOf(hasAlarm));
			}
			if(!TextUtils.isEmpty(availability)){
				obj.put("availability", Integer.valueOf(availability));
			}
			if(!TextUtils.isEmpty(syncId)){
				obj.put("sync_id", syncId);
			}
			if(!TextUtils.isEmpty(title)){
				obj.put("title", title);
			}
			if(!TextUtils.isEmpty(eventLocation)){
				obj.put("eventLocation", eventLocation);
			}
			if(!TextUtils.isEmpty(description)){
				obj.put("description", description);
			}
			if(!TextUtils.isEmpty(eventColorIndex)){
				obj.put("eventColor_index", eventColorIndex);
			}
			if(!TextUtils.isEmpty(eventTimezone)){
				obj.put("eventTimezone", eventTimezone);
			}
			if(!TextUtils.isEmpty(duration)){
				obj.put("duration", duration);
			}
			if(!TextUtils.isEmpty(rrule)){
				obj.put("rrule", rrule);
			}
			if(!TextUtils.isEmpty(rdate)){
				obj.put("rdate", rdate);
			}
			if(!TextUtils.isEmpty(exrule)){
				obj.put("exrule", exrule);
			}
			if(!TextUtils.isEmpty(exdate)){
				obj.put("exdate", exdate);
			}
			if(!TextUtils.isEmpty(organizer)){
				obj.put("organizer", organizer);
			}
			if(!TextUtils.isEmpty(eventEndTimezone)){
				obj.put("eventEndTimezone", eventEndTimezone);
			}
			if(!TextUtils.isEmpty(syncData5)){
				obj.put("sync_data5", syncData5);
			}
			if(!TextUtils.isEmpty(calendarId)){
				obj.put("_calendar_id", calendarId);
			}
			if(!TextUtils.isEmpty(calendarSyncId)){
				obj.put("calendar_sync_id", calendarSyncId);
			}
			// "v" is reached only after every parse and put above has succeeded.
			obj.put("v", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Reads every column of the cursor's current row into re, or into a fresh event when re is
	 * null; a null cursor returns that event unchanged.
	 */
	public static RawEvent fromCursor(RawEvent re,Cursor c){
		if(re==null){
			re=new RawEvent();
		}
		if(c!=null){
			for (String columnName : c.getColumnNames()) {
				try {
			String value= c.getString(c.getColumnIndex(columnName));
			// A null value makes value.equals throw and the empty catch skips that column; the
			// literal text "null" is skipped too, but an empty string is passed on and, for every
			// key except rrule, overwrites the field.
			if(!value.equals("null")){
			re.assignField(columnName, value);
			}
				} catch (Exception e) {
				}
			}
		}
		return re;
	}

	/**
	 * Unlike RawCalendar, an empty but non-null syncId still matches another event whose syncId is
	 * also empty.
	 */
	@Override
	public boolean equals(Object o) {
		// A null syncId makes this false for every object, this one included.
		return (syncId==null || !(o instanceof RawEvent))?false:(syncId.equals(((RawEvent)o).syncId));
	}
}
