// Stand-in for the device's calendar provider (authority com.android.calendar), which Robolectric
// lacks. It serves calendars, events, reminders and colors with the columns the app reads; queries
// on events read a view that adds the calendar's account_name, account_type, calendar_displayName,
// calendar_color, calendar_access_level and ownerAccount, so selections may name those columns and
// subqueries on calendars. As on the platform: an app's insert or update of a calendar or event
// sets dirty=1, its delete of an event only sets deleted=1 (a sync adapter's delete removes it),
// deleting a calendar removes its events and their reminders, and a reminder change marks its
// event dirty and sets hasAlarm. A new calendar defaults to owner access (700). Registered by tests
// and the start program through DeviceProviders.register().
package stubs.device;

import android.content.ContentValues;

import java.util.Arrays;
import java.util.List;

public class CalendarStubProvider extends StubProvider {
    @Override
    protected List<String> tables() {
        return Arrays.asList("calendars", "events", "reminders", "colors");
    }

    @Override
    protected String[] schema() {
        return new String[]{
                "CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " account_type TEXT, _sync_id TEXT, name TEXT, calendar_displayName TEXT,"
                        + " calendar_color INTEGER, calendar_color_index TEXT,"
                        + " calendar_access_level INTEGER NOT NULL DEFAULT 700, ownerAccount TEXT,"
                        + " sync_events INTEGER NOT NULL DEFAULT 0, visible INTEGER NOT NULL DEFAULT 1,"
                        + " calendar_location TEXT, calendar_timezone TEXT, isPrimary INTEGER,"
                        + " canOrganizerRespond INTEGER NOT NULL DEFAULT 1,"
                        + " canModifyTimeZone INTEGER NOT NULL DEFAULT 1,"
                        + " canPartiallyUpdate INTEGER NOT NULL DEFAULT 0, maxReminders INTEGER DEFAULT 5,"
                        + " allowedReminders TEXT DEFAULT '0,1', allowedAvailability TEXT DEFAULT '0,1',"
                        + " allowedAttendeeTypes TEXT DEFAULT '0,1,2', dirty INTEGER NOT NULL DEFAULT 0,"
                        + " deleted INTEGER NOT NULL DEFAULT 0)",
                "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL"
                        + " REFERENCES calendars(_id) ON DELETE CASCADE, _sync_id TEXT, title TEXT,"
                        + " eventLocation TEXT, description TEXT, eventColor INTEGER, eventColor_index TEXT,"
                        + " eventStatus INTEGER, selfAttendeeStatus INTEGER NOT NULL DEFAULT 0,"
                        + " dtstart INTEGER, dtend INTEGER, duration TEXT, eventTimezone TEXT,"
                        + " eventEndTimezone TEXT, allDay INTEGER NOT NULL DEFAULT 0,"
                        + " accessLevel INTEGER NOT NULL DEFAULT 0, availability INTEGER NOT NULL DEFAULT 0,"
                        + " hasAlarm INTEGER NOT NULL DEFAULT 0, hasExtendedProperties INTEGER NOT NULL DEFAULT 0,"
                        + " rrule TEXT, rdate TEXT, exrule TEXT, exdate TEXT, lastDate INTEGER,"
                        + " hasAttendeeData INTEGER NOT NULL DEFAULT 0,"
                        + " guestsCanModify INTEGER NOT NULL DEFAULT 0,"
                        + " guestsCanInviteOthers INTEGER NOT NULL DEFAULT 1,"
                        + " guestsCanSeeGuests INTEGER NOT NULL DEFAULT 1, organizer TEXT, sync_data5 TEXT,"
                        + " dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0)",
                "CREATE VIEW view_events AS SELECT events.*, calendars.account_name AS account_name,"
                        + " calendars.account_type AS account_type,"
                        + " calendars.calendar_displayName AS calendar_displayName,"
                        + " calendars.calendar_color AS calendar_color,"
                        + " calendars.calendar_access_level AS calendar_access_level,"
                        + " calendars.ownerAccount AS ownerAccount"
                        + " FROM events JOIN calendars ON events.calendar_id = calendars._id",
                "CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL"
                        + " REFERENCES events(_id) ON DELETE CASCADE, minutes INTEGER NOT NULL DEFAULT -1,"
                        + " method INTEGER NOT NULL DEFAULT 0)",
                "CREATE TABLE colors (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " account_type TEXT, color_type INTEGER NOT NULL DEFAULT 0, color_index TEXT,"
                        + " color INTEGER)"
        };
    }

    @Override
    protected boolean hasDirty(String table) {
        return table.equals("calendars") || table.equals("events");
    }

    @Override
    protected boolean softDelete(String table) {
        return table.equals("events");
    }

    @Override
    protected String readFrom(String table) {
        return table.equals("events") ? "view_events" : table;
    }

    @Override
    protected String[] parent(String table) {
        return table.equals("reminders") ? new String[]{"events", "event_id"} : null;
    }

    @Override
    protected String touch(String table, boolean syncAdapter) {
        String hasAlarm = "hasAlarm=(SELECT COUNT(*) > 0 FROM reminders WHERE event_id = events._id)";
        return syncAdapter ? hasAlarm : hasAlarm + ", dirty=1";
    }

    /** The platform keeps lastDate, the end of a one-off event, for range queries. */
    @Override
    protected void prepare(String table, ContentValues values) {
        if (table.equals("events") && values.containsKey("dtend") && !values.containsKey("lastDate")) {
            values.put("lastDate", values.getAsLong("dtend"));
        }
    }
}
