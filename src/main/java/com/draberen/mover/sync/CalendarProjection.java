/*
 * Holds the content URI and column list for reading calendar rows through Android's
 * CalendarContract provider with a ContentResolver. The columns cover each event's sync flags
 * (deleted, dirty), timing and recurrence rules, access and guest settings, text fields, organizer
 * and time zones. The list ends with the owning calendar's id, display name and color. Both
 * members are public static and shared by every caller; the array itself is mutable, so writing to
 * it changes the projection for every later query.
 */
package com.draberen.mover.sync;

import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CalendarContract;

public class CalendarProjection {
    public static final Uri uri = CalendarContract.Reminders.CONTENT_URI;
    /**
     * A cursor returns its columns in this array's order, so moving or inserting an entry changes
     * the index of every column after it.
     */
    public static final String[] projection = new String[]{
            BaseColumns._ID,
            CalendarContract.Events.DELETED,
            CalendarContract.Events.DIRTY,

            CalendarContract.Events.EVENT_COLOR,
            CalendarContract.Events.STATUS,
            CalendarContract.Events.SELF_ATTENDEE_STATUS,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.ACCESS_LEVEL,
            CalendarContract.Events.LAST_DATE,
            CalendarContract.Events.HAS_ATTENDEE_DATA,
            CalendarContract.Events.GUESTS_CAN_MODIFY,
            CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS,
            CalendarContract.Events.GUESTS_CAN_SEE_GUESTS,
            CalendarContract.Events.DELETED,
            CalendarContract.Events.HAS_ALARM,
            CalendarContract.Events.AVAILABILITY,
            CalendarContract.Events.HAS_EXTENDED_PROPERTIES,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.EVENT_LOCATION,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.EVENT_TIMEZONE,
            CalendarContract.Events.DURATION,
            CalendarContract.Events.RRULE,
            CalendarContract.Events.RDATE,
            CalendarContract.Events.EXRULE,
            CalendarContract.Events.EXDATE,

            CalendarContract.Events.ORGANIZER,
            CalendarContract.Events.EVENT_END_TIMEZONE,
            CalendarContract.Events.SYNC_DATA5,

            CalendarContract.Events.CALENDAR_ID,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.CALENDAR_COLOR
    };
}
