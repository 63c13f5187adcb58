/*
 * Exercises the settings page (2182) under native graphics so bitmaps have real pixels. It checks
 * the signed-in user's name and downloaded avatar, the contacts and calendar switches with their
 * last-backup times and counts, and the backup button. Each test resets the app, sets network(2),
 * signs in or saves a profile, builds MoverActivity, and goes through open() before touching the
 * page. The backup test walks the dialogs shown with no ticket, with network(0) and with
 * network(1), then checks the records the server holds and the sync ids and logs kept by SyncDao.
 */
package com.draberen.mover;

import static com.draberen.mover.TestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.draberen.accounts.AccountProfile;
import com.draberen.accounts.MoverActivity;
import com.draberen.mover.db.SyncDao;
import com.draberen.mover.util.CloudAvatarUtil;
import com.draberen.mover.util.CloudSyncCommonUtil;

import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings page (2182): what it shows and keeps (job 1) and the backup button (job 2). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingFragmentTest {
    @Before
    public void setUp() throws Exception {
        resetApp();
        network(2);
    }

    @After
    public void settleTheApp() throws Exception {
        settle();
    }

    private static SettingFragment open(ActivityController<MoverActivity> c) throws Exception {
        SettingFragment page = (SettingFragment) c.get().getFragmentManager().findFragmentByTag("SettingFragment");
        // the account-info task the page starts on a first open keeps the button off while it runs
        await("account info task", () -> CloudSyncCommonUtil.getSyncManager().taskCount() == 0);
        // awaitThreads then lets the page's other background loads finish before any view is read.
        awaitThreads();
        return page;
    }

    private static String text(View item, int id) {
        // Reads one TextView inside a switch row, such as its summary or count.
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void pageShowsUserKeepsSwitchesAndRefreshesCounts() throws Exception {
        AccountProfile user = signIn();
        CloudSyncCommonUtil.saveConfigFlag(context(), 1, true);
        long last = System.currentTimeMillis() - 60000;
        // A log for item 1, stamped a minute ago, gives the contacts switch a summary time to
        // show.
        new SyncDao(context()).insertLog(1, "OK", null, last, user.getId());
        addContact("Ann Lee", "555-0101");
        ActivityController<MoverActivity> c = Robolectric.buildActivity(MoverActivity.class).setup();
        SettingFragment page = open(c);
        MoverActivity activity = c.get();

        assertEquals(user.getEmail(), ((TextView) activity.findViewById(R.id.username)).getText().toString());
        byte[] rgb = MessageDigest.getInstance("MD5").digest(user.getId().getBytes());
        // The expected avatar colour is the first three bytes of the user id's MD5, packed as
        // opaque RGB. For example, bytes 0x12, 0x34 and 0x56 give 0xff123456. The centre pixel is
        // then polled until the downloaded image shows it.
        int avatar = 0xff000000 | (rgb[0] & 0xff) << 16 | (rgb[1] & 0xff) << 8 | rgb[2] & 0xff;
        await("the downloaded avatar", () -> {
            Bitmap b = ((BitmapDrawable) activity.findViewById(R.id.header).getBackground()).getBitmap();
            return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == avatar;
        });

        assertTrue(page.contactsSwitch.isChecked());
        assertFalse(page.calendarSwitch.isChecked());
        assertEquals(CloudSyncCommonUtil.formatTime(context(), last), text(page.contactsSwitch, R.id.item_summary));
        // Calendar has no log, so its summary is empty.
        assertEquals("", text(page.calendarSwitch, R.id.item_summary));
        View backup = activity.findViewById(R.id.backUpBtn_layout);
        assertTrue(backup.isEnabled());

        // Turning contacts off leaves no item on, which disables backup; turning calendar on
        // enables it again.
        page.contactsSwitch.findViewById(R.id.item_switch).performClick();
        assertFalse(CloudSyncCommonUtil.getConfigFlag(context(), 1));
        assertFalse(backup.isEnabled());
        page.calendarSwitch.findViewById(R.id.item_switch).performClick();
        assertTrue(CloudSyncCommonUtil.getConfigFlag(context(), 2));
        assertTrue(backup.isEnabled());

        addContact("Bob Roe", "555-0102");
        // The pause and resume lead to a refreshed count, so the added second contact shows as 2
        // contacts.
        c.pause().resume();
        await("the refreshed count", () -> text(page.contactsSwitch, R.id.item_count).equals("2 contacts"));

        activity.findViewById(R.id.more_button).performClick();
        assertEquals("com.draberen.settings.MoreActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageWorksAgainWhenItsViewIsRebuilt() throws Exception {
        signIn();
        ActivityController<MoverActivity> c = Robolectric.buildActivity(MoverActivity.class).setup();
        SettingFragment page = open(c);
        // Detaching and attaching rebuilds the page's view, and the switches and backup button
        // must still work on the new views.
        c.get().getFragmentManager().beginTransaction().detach(page).commitNow();
        c.get().getFragmentManager().beginTransaction().attach(page).commitNow();
        awaitThreads();

        page.contactsSwitch.findViewById(R.id.item_switch).performClick();
        assertTrue(CloudSyncCommonUtil.getConfigFlag(context(), 1));
        addContact("Ann Lee", "555-0101");
        c.pause().resume();
        await("the refreshed count", () -> text(page.contactsSwitch, R.id.item_count).equals("1 contact"));
        network(0);
        // With network(0), a backup click shows the dialog with id 0 instead of starting a backup.
        c.get().findViewById(R.id.backUpBtn_layout).performClick();
        idle();
        assertEquals(Integer.valueOf(0), shadowOf(c.get()).getLastShownDialogId());
    }

    @Test
    public void backupAsksForSignInAndNetworkThenBacksUpTheSwitchedOnItems() throws Exception {
        JSONObject server = registerUser();
        // Only the server's user object is saved locally, without its ticket, so the page starts
        // out treating the user as not signed in.
        AccountProfile local = AccountProfile.fromJson(server.getJSONObject("user"));
        CloudAvatarUtil.getCloudAccountManager(context()).saveProfile(local);
        CloudSyncCommonUtil.saveConfigFlag(context(), 1, true);
        // An agree time of 1 with contacts on makes the page start as agreed, with one item
        // selected.
        CloudSyncCommonUtil.saveAgreeTime(context(), 1);
        long ann = addContact("Ann Lee", "555-0101");
        addEvent(addCalendar("Personal"), "Dentist", 1700000000000L);
        ActivityController<MoverActivity> c = Robolectric.buildActivity(MoverActivity.class).setup();
        SettingFragment page = open(c);
        View backup = c.get().findViewById(R.id.backUpBtn_layout);

        // not signed in: the sign-in dialog comes first, and a switch turned on goes back off
        network(0);
        backup.performClick();
        idle();
        assertEquals(Integer.valueOf(1), shadowOf(c.get()).getLastShownDialogId());
        // The switch goes back off only after a delay, so the clock moves 300 ms before it is
        // checked.
        idleFor(300);
        assertFalse(page.contactsSwitch.isChecked());

        // a ticket arriving later reaches the page's profile through the account listener
        CloudAvatarUtil.getCloudAccountManager(context()).updateTicket(server.getString("ticket"));
        // With the ticket known, both switches now stay on, and the next backup stops only at the
        // network check.
        page.contactsSwitch.findViewById(R.id.item_switch).performClick();
        page.calendarSwitch.findViewById(R.id.item_switch).performClick();
        idleFor(300);
        assertTrue(page.contactsSwitch.isChecked() && page.calendarSwitch.isChecked());
        backup.performClick();
        idle();
        assertEquals(Integer.valueOf(0), shadowOf(c.get()).getLastShownDialogId());

        network(1);
        backup.performClick();
        // With network(1) the data-flow notice appears, and its positive button starts the backup.
        AlertDialog flow = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context().getString(R.string.data_flow_notice), shadowOf(flow).getTitle().toString());
        flow.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SyncDao dao = new SyncDao(context());
        // The two items finish separately, so the wait ends only when each has a successful log
        // and neither switch still shows syncing.
        await("both results", () -> dao.getLastLogTime(1, true, local.getId()) > 0
                && dao.getLastLogTime(2, true, local.getId()) > 0
                && !page.contactsSwitch.isSyncing() && !page.calendarSwitch.isSyncing());
        assertEquals("1 contact", text(page.contactsSwitch, R.id.item_count));
        assertEquals("1 event", text(page.calendarSwitch, R.id.item_count));
        JSONObject records = serverUser(local.getId()).getJSONObject("records");
        assertEquals("Ann Lee", records.getJSONArray("contact").getJSONObject(0).getString("full_name"));
        assertEquals("Dentist", records.getJSONArray("event").getJSONObject(0).getString("title"));
        // The contact's sync id on the server must equal the one stored locally for its row id and
        // this user.
        assertEquals(records.getJSONArray("contact").getJSONObject(0).getString("sync_id"),
                dao.getContactSyncId((int) ann, local.getId()));
        String time = CloudSyncCommonUtil.formatTime(context(), dao.getLastLogTime(2, true, local.getId()));
        assertEquals(time, text(page.calendarSwitch, R.id.item_summary));
        // One completion toast per item, each naming that item, and backup is enabled again
        // afterward.
        assertTrue(ShadowToast.showedToast(context().getString(R.string.backup_over, context().getString(R.string.contacts))));
        assertTrue(ShadowToast.showedToast(context().getString(R.string.backup_over, context().getString(R.string.calender))));
        assertTrue(backup.isEnabled());
    }
}
