package com.draberen.accounts;

import static com.draberen.mover.TestKit.*;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The account tests' steps on MoverActivity's pages: start, find, type, click; the rest is TestKit's. */
final class AccountsKit {
    /** The ms a page's await moves the looper's clock on each round. */
    static final long TICK = 100;

    /** The lifecycle of the MoverActivity start() set up last. */
    static ActivityController<MoverActivity> controller;

    /** A fresh process, then MoverActivity is set up. */
    static MoverActivity start() throws Exception {
        resetApp();
        controller = Robolectric.buildActivity(MoverActivity.class).setup();
        MoverActivity activity = controller.get();
        idle();
        return activity;
    }

    static int page(MoverActivity activity) {
        return activity.fragmentStack.peek().getPageId();
    }

    static void awaitPage(MoverActivity activity, int id) throws Exception {
        await("page " + id, TICK, () -> page(activity) == id && activity.fragmentStack.peek().getView() != null);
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

    /** Agrees to the cloud terms on the user's behalf, through a ticket of its own. */
    static void agreeOnServer(String phone, String password) throws Exception {
        JSONObject data = call("POST", "/v2/tickets/", new JSONObject()
                .put("cellphone", phone).put("password", password), null).getJSONObject("data");
        String uid = data.getJSONObject("user").getString("uid");
        call("PUT", "/" + uid + ".json", null, data.getString("ticket"));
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
        Account[] all = AccountManager.get(context()).getAccountsByType("com.draberen.mover");
        return all.length == 0 ? null : all[0];
    }

    static String userData(String key) {
        return AccountManager.get(context()).getUserData(localAccount(), key);
    }

    private AccountsKit() {
    }
}
