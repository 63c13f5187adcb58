/*
 * Checks that the account-info task, type 7, copies the server's profile into the device account
 * and fetches the avatar only when it changed. A registered user is saved locally with a stale
 * email, nickname and phone-verify flag. The task runs through startSync, and the account's user
 * data is then compared with the server's record. A second run with the avatar's modified time
 * pinned must leave that time unchanged.
 */
package com.draberen.mover.sync;

import static com.draberen.mover.TestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.draberen.accounts.AccountProfile;
import com.draberen.mover.util.CloudAvatarUtil;
import com.draberen.mover.util.CloudSyncCommonUtil;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account-info task (7), as CloudSyncCommonUtil.startSync submits it. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoTaskTest {
    /**
     * Waiting until the manager no longer holds type 7, then for worker threads, means the task's
     * writes have landed before anything is read.
     */
    private static void runTask() throws Exception {
        CloudSyncCommonUtil.startSync(context());
        await("account info task", () -> !CloudSyncCommonUtil.getSyncManager().hasTask(7));
        awaitThreads();
    }

    @After
    public void settleTheApp() throws Exception {
        settle();
    }

    @Test
    public void profileAvatarAndAgreementReachTheAccountAndTheAvatarIsFetchedOnlyWhenChanged() throws Exception {
        resetApp();
        network(2);
        JSONObject data = registerUser();
        AccountProfile stale = AccountProfile.fromJson(data.getJSONObject("user"));
        stale.setTicket(data.getString("ticket"));
        stale.setEmail("old@example.com");
        stale.setNickname("Old name");
        stale.setPhoneVerify(false);
        CloudAvatarUtil.getCloudAccountManager(context()).saveProfile(stale);

        runTask();
        JSONObject server = serverUser(stale.getId()).getJSONObject("user");
        AccountManager am = AccountManager.get(context());
        Account account = am.getAccountsByType("com.draberen.mover")[0];
        assertEquals(server.getString("email"), am.getUserData(account, "email_addr"));
        // The stale nickname does not survive; the account ends up holding an empty string.
        assertEquals("", am.getUserData(account, "nickname"));
        assertEquals("true", am.getUserData(account, "phone_verify"));
        assertEquals(server.getString("avatar"), am.getUserData(account, "photo_uri"));
        File avatar = new File(context().getFilesDir(), "avatar.png");
        assertTrue(avatar.length() > 0);
        // The agreement time is positive on the server and lands in three places: the in-memory
        // value, agree_time in the config prefs, and a true agree flag on the account.
        assertTrue(server.getInt("agree") > 0);
        assertEquals(String.valueOf(server.getInt("agree")), CloudSyncCommonUtil.getAgreeTime());
        assertEquals(CloudSyncCommonUtil.getAgreeTime(),
                CloudSyncCommonUtil.getConfigPrefs(context()).getString("agree_time", null));
        assertEquals("true", am.getUserData(account, "agree"));

        // same avatar md5 on the server: the file is left as it is
        assertTrue(avatar.setLastModified(1000000000000L));
        runTask();
        // An unchanged modified time after the rerun shows the file was not rewritten.
        assertEquals(1000000000000L, avatar.lastModified());
    }
}
