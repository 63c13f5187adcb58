package com.draberen.accounts;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import java.util.Random;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.device.DeviceProviders;

/** Shared steps for the account tests: start, poll, find, type, click, and the stand-in server. */
final class AccountsKit {
    static final String STUB = "http://127.0.0.1";

    /** A fresh process: the app's singletons are dropped, then MoverActivity is set up. */
    static MoverActivity start() throws Exception {
        if (CloudSyncCommonUtil.getSyncManager() != null) {
            CloudSyncCommonUtil.getSyncManager().cancelAll();
        }
        clearStatic(LocalAccountManager.class, "instance");
        clearStatic(CloudAvatarUtil.class, "cloudManager");
        clearStatic(CloudSyncCommonUtil.class, "syncManager");
        DeviceProviders.register();
        MoverActivity activity = Robolectric.buildActivity(MoverActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper and lets the request threads run until the condition holds. */
    interface Check {
        boolean holds() throws Exception;
    }

    static void await(String what, Check done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.holds()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what);
    }

    static int page(MoverActivity activity) {
        return activity.fragmentStack.peek().getPageId();
    }

    static void awaitPage(MoverActivity activity, int id) throws Exception {
        await("page " + id, () -> page(activity) == id && activity.fragmentStack.peek().getView() != null);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(MoverActivity activity, int id) {
        View root = activity.fragmentStack.peek().getView();
        assertTrue("no view " + id + " on page " + page(activity), root.findViewById(id) != null);
        return (T) root.findViewById(id);
    }

    /** The shown view of the top page whose text is the given one. */
    static View text(MoverActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.fragmentStack.peek().getView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown() && ((TextView) v).getText().toString().equals(text)) {
                return v;
            }
        }
        throw new AssertionError("no view with text " + text);
    }

    /** As a user does: focus moves to the field, then the text changes. */
    static void type(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        idle();
    }

    static void click(View view) {
        assertTrue("disabled: " + view, view.isEnabled());
        view.performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String freshPhone() {
        return "1380" + (1000000 + new Random().nextInt(9000000));
    }

    static String http(String method, String url, String body) throws Exception {
        return http(method, url, body, null);
    }

    static String http(String method, String url, String body, String ticket) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (ticket != null) {
            c.setRequestProperty("Ticket", ticket);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString("UTF-8");
    }

    static JSONObject stub(String pathAndQuery) throws Exception {
        return new JSONObject(http("GET", STUB + pathAndQuery, null));
    }

    /** The last code the stand-in "sent" to the phone. */
    static String smsCode(String phone) throws Exception {
        return stub("/_stub/sms?to=" + phone).getString("code");
    }

    static JSONObject serverUser(String phone) throws Exception {
        return stub("/_stub/user?cellphone=" + phone);
    }

    /** Registers a user straight on the stand-in (email may be empty), for the log-in tests. */
    static void createUser(String phone, String email, String password) throws Exception {
        http("POST", STUB + "/v2/cellphone/", new JSONObject().put("cellphone", phone).put("action", "make").toString());
        JSONObject user = new JSONObject().put("cellphone", phone).put("password", password);
        if (!email.isEmpty()) {
            user.put("email", email);
        }
        String reply = http("POST", STUB + "/v2/users/", new JSONObject().put("user", user)
                .put("ext", new JSONObject().put("cellphone_code", smsCode(phone))).toString());
        assertTrue(reply, new JSONObject(reply).getInt("errno") == 0);
    }

    /** Agrees to the cloud terms on the user's behalf, through a ticket of its own. */
    static void agreeOnServer(String phone, String password) throws Exception {
        JSONObject data = new JSONObject(http("POST", STUB + "/v2/tickets/", new JSONObject()
                .put("cellphone", phone).put("password", password).toString())).getJSONObject("data");
        String uid = data.getJSONObject("user").getString("uid");
        http("PUT", STUB + "/" + uid + ".json", null, data.getString("ticket"));
    }

    /** Logs in by phone through the log-in page, from the notice page. */
    static void logIn(MoverActivity activity, String phone, String password) throws Exception {
        click(text(activity, "Log in"));
        awaitPage(activity, 2177);
        type(view(activity, com.draberen.mover.R.id.account_name), phone);
        type(view(activity, com.draberen.mover.R.id.account_password), password);
        click(view(activity, com.draberen.mover.R.id.loginButton));
    }

    static Account localAccount() {
        Account[] all = AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.draberen.mover");
        return all.length == 0 ? null : all[0];
    }

    static String userData(String key) {
        return AccountManager.get(RuntimeEnvironment.getApplication()).getUserData(localAccount(), key);
    }

    private AccountsKit() {
    }
}
