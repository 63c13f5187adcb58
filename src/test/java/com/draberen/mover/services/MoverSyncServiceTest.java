/*
 * Drives MoverSyncService through a contacts backup and then a forced auth failure, watching
 * notification id 1 and the app's state. The service is built from the intent the app started
 * after network(2), and a silent listener records the notification title at each start and
 * progress event. A first backup must show the uploading title first and last and end on the
 * success title. After the server drops the ticket, the next backup must show the re-login toast
 * and remove the account, all notifications, the avatar file, config flag 1 and the user's log.
 */
package com.draberen.mover.services;

import static com.draberen.mover.TestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.draberen.accounts.AccountProfile;
import com.draberen.mover.R;
import com.draberen.mover.db.SyncDao;
import com.draberen.mover.sync.TaskListener;
import com.draberen.mover.util.CloudSyncCommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** MoverSyncService: notifications per task, the re-login toast, clean-up when the account goes. */
@RunWith(RobolectricTestRunner.class)
public class MoverSyncServiceTest {
    /**
     * Titles captured by the listener, in event order.
     */
    private final List<String> seen = new ArrayList<String>();

    /**
     * Reads the title extra of notification id 1, or null while none is posted.
     */
    private static String title(NotificationManager nm) {
        Notification n = shadowOf(nm).getNotification(1);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    @After
    public void settleTheApp() throws Exception {
        settle();
    }

    @Test
    public void notifiesEachTaskToastsOnAuthErrorAndCleansUpWhenTheAccountGoes() throws Exception {
        resetApp();
        network(2);
        // The app itself asked to start the service; building the service from that same intent
        // runs it as the app launched it.
        Intent started = shadowOf(context()).getNextStartedService();
        assertEquals(MoverSyncService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MoverSyncService.class, started).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // the service is the first listener, so this one sees its notification of the same event
        CloudSyncCommonUtil.getSyncManager().addSilentListener(new TaskListener() {
            public void onStart(int taskId) { seen.add(title(nm)); }
            public void onProgress(int taskId, long progress, long max) { seen.add(title(nm)); }
            public void onCancel(int taskId) { }
            public void onError(int taskId, int errorCode) { }
            public void onSuccess(int taskId) { }
            public void onAuthError(int taskId) { }
        });
        AccountProfile user = signIn();
        addContact("Ann Lee", "555-0101");

        backUp(1);
        String contacts = context().getString(R.string.contacts);
        assertEquals(context().getString(R.string.uploadingData, contacts), seen.get(0));
        // The last captured title equals the first, so progress events keep the uploading title;
        // the success title appears only once the task has ended.
        assertTrue(seen.size() > 1 && seen.get(seen.size() - 1).equals(seen.get(0)));
        assertEquals(context().getString(R.string.uploadingSuccess, contacts), title(nm));

        // the server forgets the ticket: the next upload meets an auth error and the account goes
        call("DELETE", "/v2/tickets/", null, user.getTicket());
        // Config flag 1 and an avatar file are set up so the clean-up after the auth error has
        // something to remove; both are checked at the end.
        CloudSyncCommonUtil.saveConfigFlag(context(), 1, true);
        File avatar = new File(context().getFilesDir(), "avatar.png");
        assertTrue(avatar.createNewFile());
        addContact("Bob Roe", "555-0102");
        backUp(1);
        // Polls until all four hold together: the re-login toast, no account, no notifications and
        // no avatar file.
        await("re-login toast and clean-up", () -> ShadowToast.showedToast(context().getString(R.string.relogin_mover))
                && !CloudSyncCommonUtil.hasAccount(context()) && shadowOf(nm).size() == 0 && !avatar.exists());
        assertFalse(CloudSyncCommonUtil.getConfigFlag(context(), 1));
        // The old user's contacts log reads 0, so its rows went with the account.
        assertEquals(0, new SyncDao(context()).getLastLogTime(1, true, user.getId()));
    }
}
