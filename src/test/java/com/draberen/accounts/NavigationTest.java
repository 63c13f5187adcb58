package com.draberen.accounts;

import static com.draberen.accounts.AccountsKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.draberen.mover.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void noticeButtonsOpenTheirPagesAndForgotPasswordOpensTheBrowser() throws Exception {
        MoverActivity activity = start();
        assertEquals(2178, page(activity));
        click(text(activity, "Create account"));
        awaitPage(activity, 2180);
        settle();
        click(view(activity, R.id.cancel));
        settle();
        assertEquals(2178, page(activity));
        click(text(activity, "Log in"));
        awaitPage(activity, 2177);

        click(view(activity, R.id.forget_pwd));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://account.vendor.example/#/forgotPassword", browser.getDataString());
    }

    @Test
    public void backAndSwitchKeepThePageStack() throws Exception {
        MoverActivity activity = start();
        activity.switchFragment(2178, 2180, null);
        settle();
        activity.switchFragment(2180, 2179, null);
        settle();
        activity.onBackPressed();
        settle();
        assertEquals("2179 goes back past 2180", 1, activity.fragmentStack.size());
        assertEquals(2178, page(activity));

        activity.switchFragment(2177, 2180, null);
        settle();
        assertEquals("a page not on top asks in vain", 2178, page(activity));

        activity.switchFragment(2178, 2177, null);
        settle();
        activity.switchFragment(2177, 2180, null);
        settle();
        activity.switchFragment(2180, 2177, null);
        settle();
        assertEquals("an open page is unwound to", 2, activity.fragmentStack.size());
        assertEquals(2177, page(activity));

        Bundle email = new Bundle();
        email.putString("modify_flag", "modify_email");
        activity.switchFragment(2177, 2183, email);
        settle();
        activity.onBackPressed();
        settle();
        assertEquals("2183 without an account goes back to the bottom", 2178, page(activity));
        assertEquals(1, activity.fragmentStack.size());

        activity.switchFragment(2178, 2181, null);
        settle();
        activity.onBackPressed();
        settle();
        assertEquals("the prompt page keeps back", 2181, page(activity));
        activity.switchFragment(-1, 2178, null);
        settle();
        assertEquals("2178 resets the stack", 1, activity.fragmentStack.size());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addAccountGivesTheIntentThatOpensMoverActivity() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(SmartisanAccountService.class).create().get()
                        .onBind(new Intent("android.accounts.AccountAuthenticator")));
        Bundle[] result = new Bundle[1];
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
        assertEquals(MoverActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        MoverActivity activity = Robolectric.buildActivity(MoverActivity.class, intent).setup().get();
        assertEquals(2178, page(activity));
        assertFalse(activity.isFinishing());
    }
}
