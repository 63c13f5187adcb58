package com.draberen.mover;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.draberen.accounts.AccountProfile;
import com.draberen.mover.util.CloudAvatarUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.device.DeviceProviders;

/**
 * Shared set-up for the sync tests: a fresh user on the stand-in server saved as the app's
 * account, the device providers, device data, the network type, and polling.
 */
public final class SyncTestHelper {
    public static final String[] DEVICE = {"owner@device.example", "com.example.device"};
    public static final String ACCOUNT_HOST = "https://api-account.example";

    private SyncTestHelper() {
    }

    /** The app's singletons outlive a Robolectric test; each test starts without them. */
    public static void resetApp() throws Exception {
        clear("com.draberen.mover.util.CloudAvatarUtil", "cloudManager");
        clear("com.draberen.accounts.LocalAccountManager", "instance");
        clear("com.draberen.mover.util.CloudSyncCommonUtil", "syncManager");
        clear("com.draberen.mover.util.CloudSyncCommonUtil", "agreeTime");
        clear("com.draberen.mover.selector.NoteSelector", "instance");
        clear("com.draberen.mover.selector.NoteSelector", "notesCache");
        DeviceProviders.register();
    }

    private static void clear(String type, String field) throws Exception {
        java.lang.reflect.Field f = Class.forName(type).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Registers a new user (fresh 1390xxxxxxx phone) and returns {"user": ..., "ticket": ...}. */
    public static JSONObject registerUser() throws Exception {
        String phone = "1390" + String.format("%07d", new Random().nextInt(10000000));
        String email = "u" + phone + "@example.com";
        call("POST", "/v2/cellphone/", new JSONObject().put("cellphone", phone).put("email", email)
                .put("action", "make"), null);
        String code = call("GET", "/_stub/sms?to=" + phone, null, null).getString("code");
        JSONObject reply = call("POST", "/v2/users/", new JSONObject()
                .put("user", new JSONObject().put("cellphone", phone).put("email", email).put("password", "secret123"))
                .put("ext", new JSONObject().put("cellphone_code", code).put("login", true)), null);
        return reply.getJSONObject("data");
    }

    /** A new server user saved as the app's account, through LocalAccountManager.saveProfile. */
    public static AccountProfile signIn() throws Exception {
        JSONObject data = registerUser();
        AccountProfile profile = AccountProfile.fromJson(data.getJSONObject("user"));
        profile.setTicket(data.getString("ticket"));
        CloudAvatarUtil.getCloudAccountManager(context()).saveProfile(profile);
        return CloudAvatarUtil.getCloudAccount(context());
    }

    /** The stored user and records: GET /_stub/user?uid=. */
    public static JSONObject serverUser(String uid) throws Exception {
        return call("GET", "/_stub/user?uid=" + uid, null, null);
    }

    /** A request to the stand-in server at ACCOUNT_HOST + path; the JSON reply. */
    public static JSONObject call(String method, String path, JSONObject body, String ticket) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ACCOUNT_HOST + path).openConnection();
        c.setRequestMethod(method);
        if (ticket != null) {
            c.setRequestProperty("Ticket", ticket);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int n; (n = in.read()) >= 0; ) {
            bytes.write(n);
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** 0 none, 1 mobile, 2 wifi: the states getNetworkType reads. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                type == 2 ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, type == 2 ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                type == 1 ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, type == 1 ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** A raw contact of the device account with a name and a mobile number; returns its id. */
    public static long addContact(String name, String number) {
        ContentResolver resolver = context().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.ACCOUNT_NAME, DEVICE[0]);
        values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, DEVICE[1]);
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

    /** A calendar of the device account; returns its id. */
    public static long addCalendar(String name) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, DEVICE[0]);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, DEVICE[1]);
        values.put(CalendarContract.Calendars.NAME, name);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xff3366cc);
        return ContentUris.parseId(context().getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, values));
    }

    /** An hour-long event with a 10-minute reminder; returns its id. */
    public static long addEvent(long calendar, String title, long start) {
        ContentResolver resolver = context().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendar);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, start + 3600000);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        long id = ContentUris.parseId(resolver.insert(CalendarContract.Events.CONTENT_URI, values));
        values.clear();
        values.put(CalendarContract.Reminders.EVENT_ID, id);
        values.put(CalendarContract.Reminders.MINUTES, 10);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, values);
        return id;
    }

    /** Idles the main looper until the condition holds, failing after 30 s. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
