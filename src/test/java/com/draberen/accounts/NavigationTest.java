/*
 * Checks how MoverActivity moves between its pages. This covers the notice page's buttons, the
 * forgot-password link, the fragment stack's rules under switchFragment and back presses, and the
 * intent the account authenticator's addAccount returns. switchFragment(from, to, args) acts only
 * when from is the page on top, except that the tests also use -1 as a source. A simulated second
 * passes after each switch and back press so the transaction is done before the stack is read.
 */
package com.draberen.accounts;

import static com.draberen.accounts.AccountsKit.*;
import static com.draberen.mover.TestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;

import com.draberen.mover.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @After
    public void settleTheApp() throws Exception {
        settle();
    }

    @Test
    public void noticeButtonsOpenTheirPagesAndForgotPasswordOpensTheBrowser() throws Exception {
        MoverActivity activity = start();
        assertEquals(2178, page(activity));
        click(text(activity, "Create account"));
        awaitPage(activity, 2180);
        // The clock moves a second so the register page settles before its cancel button is
        // clicked.
        idleFor(1000);
        click(view(activity, R.id.cancel));
        idleFor(1000);
        assertEquals(2178, page(activity));
        click(text(activity, "Log in"));
        awaitPage(activity, 2177);

        click(view(activity, R.id.forget_pwd));
        // The link leaves the app: the next started activity is a VIEW intent for the password
        // page.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://account.vendor.example/#/forgotPassword", browser.getDataString());
    }

    @Test
    public void backAndSwitchKeepThePageStack() throws Exception {
        MoverActivity activity = start();
        activity.switchFragment(2178, 2180, null);
        idleFor(1000);
        activity.switchFragment(2180, 2179, null);
        idleFor(1000);
        activity.onBackPressed();
        idleFor(1000);
        // Back from 2179 skips 2180 as well and returns to the notice page, leaving one page on
        // the stack.
        assertEquals("2179 goes back past 2180", 1, activity.fragmentStack.size());
        assertEquals(2178, page(activity));

        activity.switchFragment(2177, 2180, null);
        idleFor(1000);
        // A switch whose source page is not the one on top is ignored.
        assertEquals("a page not on top asks in vain", 2178, page(activity));

        activity.switchFragment(2178, 2177, null);
        idleFor(1000);
        activity.switchFragment(2177, 2180, null);
        idleFor(1000);
        activity.switchFragment(2180, 2177, null);
        idleFor(1000);
        // Switching to a page already on the stack pops back to it rather than pushing a copy.
        // Notice, 2177, 2180, then 2177 again leaves two pages.
        assertEquals("an open page is unwound to", 2, activity.fragmentStack.size());
        assertEquals(2177, page(activity));

        Bundle email = new Bundle();
        email.putString("modify_flag", "modify_email");
        // 2183 is opened with modify_flag set to modify_email; with no local account, back from it
        // returns to the notice page alone.
        activity.switchFragment(2177, 2183, email);
        idleFor(1000);
        activity.onBackPressed();
        idleFor(1000);
        assertEquals("2183 without an account goes back to the bottom", 2178, page(activity));
        assertEquals(1, activity.fragmentStack.size());

        activity.switchFragment(2178, 2181, null);
        idleFor(1000);
        activity.onBackPressed();
        idleFor(1000);
        // The prompt page (2181) ignores back. A switch from -1 to 2178 still goes through and
        // clears the stack to one page.
        assertEquals("the prompt page keeps back", 2181, page(activity));
        activity.switchFragment(-1, 2178, null);
        idleFor(1000);
        assertEquals("2178 resets the stack", 1, activity.fragmentStack.size());
        activity.onBackPressed();
        // Back on the lone notice page finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addAccountGivesTheIntentThatOpensMoverActivity() throws Exception {
        shadowOf(context()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // The service is created and bound with the authenticator action, and its binder is
        // wrapped as an IAccountAuthenticator so addAccount can be called directly.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(SmartisanAccountService.class).create().get()
                        .onBind(new Intent("android.accounts.AccountAuthenticator")));
        Bundle[] result = new Bundle[1];
        // The answer arrives through the response callback, and the one-element array lets the
        // anonymous class hand it out. Only onResult is recorded, so an error leaves result[0]
        // null and the next line fails.
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle value) {
                result[0] = value;
            }

            public void onRequestContinued() {
            }

            public void onError(int code, String message) {
            }
        }, "com.draberen.mover", null, null, new Bundle());
        Intent intent = result[0].getParcelable(AccountManager.KEY_INTENT);
        // The intent is resolved through the package manager to show it targets MoverActivity,
        // then launched to show it opens on the notice page without finishing.
        assertEquals(MoverActivity.class.getName(), context().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        MoverActivity activity = Robolectric.buildActivity(MoverActivity.class, intent).setup().get();
        assertEquals(2178, page(activity));
        assertFalse(activity.isFinishing());
    }
}
