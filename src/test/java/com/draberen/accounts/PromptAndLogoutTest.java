/*
 * Covers what follows a log-in: the prompt page's enable and disable buttons, log-out from
 * settings, and an account error from the server. It also covers removal of the local account
 * after its page's activity is destroyed, and the listener that tells MoverActivity about accounts
 * saved or removed. Most tests register a fresh phone, log in through the UI, then check both the
 * local account and the server's ticket count. confirm() checks the showing dialog's message
 * against a string resource before pressing its positive button, so the wrong dialog cannot be
 * confirmed by mistake.
 */
package com.draberen.accounts;

import static com.draberen.accounts.AccountsKit.*;
import static com.draberen.mover.TestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.draberen.mover.R;
import com.draberen.mover.util.CloudAvatarUtil;
import com.draberen.mover.util.CloudSyncCommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromptAndLogoutTest {

    /**
     * The new user has not agreed to the cloud terms, so log-in stops on the prompt page (2181).
     */
    private MoverActivity signedInOnPrompt(String phone) throws Exception {
        registerUser(phone, "p" + phone + "@example.com", "right123");
        MoverActivity activity = start();
        logIn(activity, phone, "right123");
        awaitPage(activity, 2181);
        return activity;
    }

    private static void confirm(MoverActivity activity, int message) {
        assertTrue(activity.dialog.isShowing());
        assertEquals(activity.getString(message), shadowOf((AlertDialog) activity.dialog).getMessage().toString());
        click(((AlertDialog) activity.dialog).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @After
    public void settleTheApp() throws Exception {
        settle();
    }

    @Test
    public void enablingTheCloudTurnsSyncOnAgreesAndLogOutFromSettingsEndsTheTicket() throws Exception {
        String phone = freshPhone();
        MoverActivity activity = signedInOnPrompt(phone);
        click(view(activity, R.id.enableCloudService));
        awaitPage(activity, 2182);
        // Enabling the cloud turns on config flags 1 to 3.
        for (int flag = 1; flag <= 3; flag++) {
            assertTrue(CloudSyncCommonUtil.getConfigFlag(activity, flag));
        }
        // The agreement reaches the server from a background task, so its agree time is awaited
        // rather than read at once.
        await("agreement sent by task 7", TICK, () -> serverUserByPhone(phone).getJSONObject("user").getLong("agree") > 0);

        click(view(activity, R.id.exitLogin));
        confirm(activity, R.string.exit_notice_dialog);
        awaitPage(activity, 2178);
        assertNull(localAccount());
        // Log-out also ends the ticket on the server, and the stack is reset to the notice page
        // alone.
        assertEquals(0, serverUserByPhone(phone).getInt("tickets"));
        assertEquals(1, activity.fragmentStack.size());
    }

    @Test
    public void decliningTheCloudLogsOutAndCloses() throws Exception {
        String phone = freshPhone();
        MoverActivity activity = signedInOnPrompt(phone);
        click(view(activity, R.id.disableCloudService));
        confirm(activity, R.string.disableMoverDesc);
        // Removal and finishing both happen after the dialog closes, so they are awaited together.
        await("account removed", TICK, () -> localAccount() == null && activity.isFinishing());
        assertEquals(0, serverUserByPhone(phone).getInt("tickets"));
    }

    @Test
    public void aRemovalThatEndsAfterThePromptIsDestroyedStillTurnsSyncOff() throws Exception {
        MoverActivity activity = signedInOnPrompt(freshPhone());
        // The prompt page is kept so its callback can be used after its activity is destroyed.
        BaseFragment prompt = activity.fragmentStack.peek();
        // Sync is switched on with item 3 beforehand so the checks below can see the removal
        // switch it off.
        CloudSyncCommonUtil.setAllSyncEnabled(context(), true);
        CloudSyncCommonUtil.setEnabledSyncItem(context(), 3);
        activity.finish();
        // Finishing and destroying the activity first means the removal's callback belongs to a
        // page with no live activity.
        controller.pause().stop().destroy();
        // As message 0 starts it, with the destroyed page's callback.
        CloudAvatarUtil.getCloudAccountManager(context()).removeLocalAccount(prompt.callback, new Object[0]);
        // awaitThreads lets the removal's work on other threads finish before the account and
        // prefs are read.
        awaitThreads();
        assertNull(localAccount());
        SharedPreferences config = CloudSyncCommonUtil.getConfigPrefs(context());
        // Defaults opposite to the expected values (true and -1) make these checks fail if the
        // keys were never written.
        assertFalse(config.getBoolean("agree_to_sync", true));
        assertEquals(0, config.getInt("enabled_sync_item_temporarily", -1));
    }

    @Test
    public void anAccountErrorFromTheServerRemovesTheAccount() throws Exception {
        String phone = freshPhone();
        registerUser(phone, "a" + phone + "@example.com", "right123");
        agreeOnServer(phone, "right123");
        MoverActivity activity = start();
        logIn(activity, phone, "right123");
        awaitPage(activity, 2182);
        // The ticket ends elsewhere; the server then answers this one with an account error.
        call("DELETE", "/v2/tickets/", null, userData("ticket"));
        click(view(activity, R.id.exitLogin));
        confirm(activity, R.string.exit_notice_dialog);
        // The account error still removes the local account and returns to the notice page.
        await("account removed", TICK, () -> localAccount() == null && page(activity) == 2178);
    }

    @Test
    public void anAccountSavedOrRemovedWhileTheActivityIsOpenIsToldAsAddedOrRemoved() throws Exception {
        MoverActivity activity = start();
        LocalAccountManager accounts = CloudAvatarUtil.getCloudAccountManager(context());
        List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        accounts.addListener(new SyncAccountListener() {
            public void onAccountAdded(Account account) { heard.add("added"); }
            public void onAccountRemoved(Account account) { heard.add("removed"); }
            public void onFieldChanged(int key, String value) { }
        });
        // signIn saves a profile while the activity is open: the listener hears one add, and the
        // activity's accountInfo follows it.
        AccountProfile saved = signIn();
        assertEquals("[added]", heard.toString());
        assertEquals(saved.getId(), activity.accountInfo.getId());
        // A nickname change through the manager reaches the activity's accountInfo without any
        // wait.
        accounts.updateNickname("Ann");
        assertEquals("Ann", activity.accountInfo.getNickname());

        // The removal is given a null callback; the activity still hears it, clears accountInfo
        // and returns to the notice page.
        accounts.removeLocalAccount(null, new Object[0]);
        awaitThreads();
        assertEquals("[added, removed]", heard.toString());
        assertNull(activity.accountInfo);
        assertEquals(2178, page(activity));
    }
}
