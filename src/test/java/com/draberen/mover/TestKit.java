package com.draberen.mover;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.draberen.accounts.AccountProfile;
import com.draberen.accounts.LocalAccountManager;
import com.draberen.mover.db.LogColumns;
import com.draberen.mover.selector.NoteSelector;
import com.draberen.mover.sync.TaskFactory;
import com.draberen.mover.sync.TaskManager;
import com.draberen.mover.util.CloudAvatarUtil;
import com.draberen.mover.util.CloudSyncCommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.device.DeviceProviders;

/**
 * Shared steps for the tests: a fresh app, the main looper and polling, the stand-in server (calls,
 * users, its test hooks), the app's account, the network type, and the device's data.
 */
public final class TestKit {
    /** The device account whose contacts and calendars are backed up. */
    public static final Account DEVICE = new Account("owner@device.example", "com.example.device");
    /** The stand-in server; a host it does not name reaches all of its routes. */
    public static final String SERVER = "http://127.0.0.1";

    private TestKit() {
    }

    /** A fresh process: the app's singletons are dropped and the device providers registered. */
    public static void resetApp() throws Exception {
        dropSingletons();
        DeviceProviders.register();
    }

    /** The app's singletons outlive a Robolectric test: the sync manager's tasks end, and all are dropped. */
    public static void dropSingletons() throws Exception {
        CloudSyncCommonUtil.getSyncManager().cancelAll();
        clear(CloudAvatarUtil.class, "cloudManager");
        clear(LocalAccountManager.class, "instance");
        clear(CloudSyncCommonUtil.class, "syncManager");
        clear(CloudSyncCommonUtil.class, "agreeTime");
        clear(NoteSelector.class, "instance");
        clear(NoteSelector.class, "notesCache");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on by millis, running what falls due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, failing after 30 s. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        await(what, 0, condition);
    }

    /** As await(what, condition), the looper's clock moving on by tick ms each round (for delayed page work). */
    public static void await(String what, long tick, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            if (tick > 0) {
                idleFor(tick);
            } else {
                idle();
            }
            if (condition.call()) {
                return;
            }
            Thread.sleep(Math.max(50, tick));
        }
        fail("timed out waiting for " + what);
    }

    /** Whether a thread other than this one is running the app's code. */
    public static boolean appThreadsBusy() {
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey() != Thread.currentThread()
                && Arrays.stream(e.getValue()).anyMatch(frame -> frame.getClassName().startsWith("com.draberen.")));
    }

    /** Idles the main looper until the app's background threads are done, then runs what they posted last. */
    public static void awaitThreads() throws Exception {
        await("the app's threads", () -> !appThreadsBusy());
        idle();
    }

    /**
     * Ends a test: the app's background threads (update check, requests, tasks) finish and what they
     * posted runs, then its singletons go, so none of it reaches the next test.
     */
    public static void settle() throws Exception {
        awaitThreads();
        dropSingletons();
    }

    /** A request to the stand-in server at SERVER + path; the JSON reply. */
    public static JSONObject call(String method, String path, JSONObject body, String ticket) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod(method);
        if (ticket != null) {
            c.setRequestProperty("Ticket", ticket);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** One of the stand-in's test hooks (/_stub/...). */
    public static JSONObject stub(String pathAndQuery) throws Exception {
        return call("GET", pathAndQuery, null, null);
    }

    /** The last code the stand-in "sent" to the phone. */
    public static String smsCode(String phone) throws Exception {
        return stub("/_stub/sms?to=" + phone).getString("code");
    }

    /** The stored user and records. */
    public static JSONObject serverUser(String uid) throws Exception {
        return stub("/_stub/user?uid=" + uid);
    }

    public static JSONObject serverUserByPhone(String phone) throws Exception {
        return stub("/_stub/user?cellphone=" + phone);
    }

    public static String freshPhone() {
        return "1380" + (1000000 + new Random().nextInt(9000000));
    }

    /** Registers a user straight on the stand-in (email may be empty), without a ticket. */
    public static void registerUser(String phone, String email, String password) throws Exception {
        register(phone, email, password, false);
    }

    /** Registers a new user (fresh phone) and returns {"user": ..., "ticket": ...}. */
    public static JSONObject registerUser() throws Exception {
        String phone = freshPhone();
        return register(phone, "u" + phone + "@example.com", "secret123", true);
    }

    private static JSONObject register(String phone, String email, String password, boolean login) throws Exception {
        JSONObject user = new JSONObject().put("cellphone", phone).put("password", password);
        JSONObject make = new JSONObject().put("cellphone", phone).put("action", "make");
        if (!email.isEmpty()) {
            user.put("email", email);
            make.put("email", email);
        }
        call("POST", "/v2/cellphone/", make, null);
        JSONObject reply = call("POST", "/v2/users/", new JSONObject().put("user", user)
                .put("ext", new JSONObject().put("cellphone_code", smsCode(phone)).put("login", login)), null);
        assertTrue(reply.toString(), reply.getInt("errno") == 0);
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
        return addContact(DEVICE, name, number);
    }

    public static long addContact(Account account, String name, String number) {
        ContentResolver resolver = context().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.ACCOUNT_NAME, account.name);
        values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type);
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
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, DEVICE.name);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, DEVICE.type);
        values.put(CalendarContract.Calendars.NAME, name);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xff3366cc);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, "UTC");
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

    /** Backs up the device account's data of that task type and waits for its end; what submitTask returned. */
    public static int backUp(int type) throws Exception {
        ArrayList<Account> accounts = new ArrayList<Account>();
        accounts.add(DEVICE);
        TaskManager manager = CloudSyncCommonUtil.getSyncManager();
        int submitted = manager.submitTask(TaskFactory.create(context(), type).setBackupAccounts(accounts));
        await("task " + type, () -> !manager.hasTask(type));
        awaitThreads();
        return submitted;
    }

    /** The result of the user's last logged backup. */
    public static String lastResult(String uid) {
        try (Cursor c = context().getContentResolver().query(LogColumns.CONTENT_URI,
                new String[]{"result"}, "uid=?", new String[]{uid}, "time DESC")) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
