/*
 * Tests the More screen by building MoreActivity, and for the start-up update check MoverActivity,
 * under Robolectric, then clicking its rows and checking the dialogs, toasts and started intents
 * that result. Update checks run on a background thread and post their result back to the main
 * thread, so the tests wait with the TestKit helpers before asserting. updateServerAnswers
 * installs a JVM-wide ResponseCache that answers those requests with a chosen body and records
 * each lookup in the static asked and askedFor fields. The @After method settles pending work and
 * then removes that cache, so it never reaches a later test.
 */
package com.draberen.settings;

import static com.draberen.mover.TestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.draberen.accounts.MoverActivity;
import com.draberen.feedbackhelper.FeedbackActivity;
import com.draberen.moreapps.AppsView;
import com.draberen.mover.R;
import com.draberen.mover.util.CloudSyncCommonUtil;
import com.draberen.mover.widget.MenuDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.SecureCacheResponse;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The More screen's jobs, run through MoreActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
    /**
     * Built once per test, because JUnit creates a new instance for each test method.
     */
    private final Application app = context();
    /**
     * Written by the ResponseCache on whatever thread opens the connection and read by the test
     * thread, so volatile makes those writes visible to the test's await condition.
     */
    private static volatile boolean asked;
    private static volatile URI askedFor;

    /**
     * Pending work is settled first, so a late background request cannot reach the fake cache, or
     * find it gone, halfway through; only then is the default cleared.
     */
    @After
    public void noFakeReplies() throws Exception {
        settle();
        ResponseCache.setDefault(null);
    }

    /**
     * Plays the update server with this body for its GETs (the JDK asks the ResponseCache first,
     * and for https takes only a SecureCacheResponse).
     */
    static void updateServerAnswers(String body) {
        // ResponseCache.setDefault replaces the one process-wide cache, so every URLConnection
        // that uses caches consults this instance until noFakeReplies sets it back to null.
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                // A lookup is recorded before any answer is built, so a test can clear asked and
                // then wait for the next request even when it expects no visible result.
                asked = true;
                askedFor = uri;
                // The answer ignores the URI, the method and the request headers, so every lookup
                // made while this cache is installed gets the same body.
                return new SecureCacheResponse() {
                    @Override
                    public String getCipherSuite() {
                        return null;
                    }

                    @Override
                    public List<Certificate> getLocalCertificateChain() {
                        return null;
                    }

                    @Override
                    public List<Certificate> getServerCertificateChain() {
                        return null;
                    }

                    @Override
                    public Principal getPeerPrincipal() {
                        return null;
                    }

                    @Override
                    public Principal getLocalPrincipal() {
                        return null;
                    }

                    // HttpURLConnection keeps the status line under the null key. "HTTP/1.1 200
                    // OK" therefore gives response code 200, and 200 / 100 == 2 passes the status
                    // test in VersionChecker.fetch.
                    @Override
                    public Map<String, List<String>> getHeaders() {
                        return Collections.singletonMap(null, Collections.singletonList("HTTP/1.1 200 OK"));
                    }

                    @Override
                    public InputStream getBody() {
                        // A new stream is built on each call, so every request reads the whole
                        // body from its start. UTF-8 matches the charset that fetch uses to decode
                        // it.
                        return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
                    }
                };
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                // Returning null stores nothing, so real responses never enter the cache and each
                // later lookup is answered by get alone.
                return null;
            }
        });
    }

    /**
     * Robolectric records the pair passed to overridePendingTransition, so this checks both that
     * the screen is closing and which enter and exit animations went with it.
     */
    private static void assertClosedWithSlideDown(MoreActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.fake_anim, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_down_out, shadow.getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void showsVersionAndClosesWithSlideDownByTitleButtonOrBackKey() {
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.currentversion)).getText().toString());
        activity.findViewById(R.id.setting_titlebar_back).performClick();
        assertClosedWithSlideDown(activity);

        // A second activity is needed because the first is already finishing after the title-bar
        // click.
        activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        activity.onBackPressed();
        assertClosedWithSlideDown(activity);
    }

    @Test
    public void checkForUpdateShowsInlineProgressThenOffersTheNewerVersion() throws Exception {
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        View version = activity.findViewById(R.id.currentversion);
        View progress = activity.findViewById(R.id.update_progress_bar);
        // No fake reply is installed here, so the request goes out over the connection as usual.
        // The progress row is switched on synchronously, before the background thread starts,
        // which is why the checks directly after the click need no wait.
        activity.findViewById(R.id.more_check_upgradation).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, version.getVisibility());

        // The result is posted to the main thread only after the fetch ends, so the test waits for
        // the dialog. Once it exists, the progress has already been hidden, because hiding is done
        // before the dialog is built.
        await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, version.getVisibility());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertTrue(shadowOf(offer).getTitle().toString().contains("1.1")); // the stand-in's update_info.json
        // The positive button starts an ACTION_VIEW intent for the reply's url. idle lets the
        // click run before the started intent is read.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith(".apk"));
    }

    @Test
    public void checkForUpdateSaysUpToDateOrThatTheRequestFailed() throws Exception {
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // The reply's version_code, 6056047, is not greater than the app's own code, so showResult
        // takes the manual up-to-date branch: it shows a toast and builds no dialog.
        updateServerAnswers("{\"version_code\":6056047,\"version_name\":\"1.0\",\"url\":\"u\",\"description\":\"d\"}");
        activity.findViewById(R.id.more_check_upgradation).performClick();
        await("a toast", () -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("up to date"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Clearing the toasts makes the next await wait for the toast from the second check
        // instead of matching the first one at once.
        ShadowToast.reset();
        // This body is not JSON, so new JSONObject throws inside fetch. The error is caught, info
        // stays null, and a manual check shows the "Could not check" toast.
        updateServerAnswers("<html>busy</html>");
        activity.findViewById(R.id.more_check_upgradation).performClick();
        await("a toast", () -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Could not check"));
        // The version text is visible again, which shows the progress was hidden on the failure
        // path as well.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.currentversion).getVisibility());
    }

    @Test
    public void silentStartCheckSpeaksOnlyOfANewerVersion() throws Exception {
        CloudSyncCommonUtil.markFirstEnterDone(app); // no first-run dialog, and no report to send
        // Setting this flag up front means the start screen has no report to send, so the only
        // network work left is the update check.
        CloudSyncCommonUtil.getMoverPrefs(app).edit().putBoolean("whether_user_choice_uploaded", true).commit();
        // No fake reply is installed for this first start, so the automatic check finds a newer
        // version and, being automatic, still shows the dialog.
        ActivityController<MoverActivity> start = Robolectric.buildActivity(MoverActivity.class).setup();
        idleFor(1000);
        await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("is available"));
        start.pause().stop().destroy();

        // The dialog history is reset so that the assertNull below sees only what the second start
        // produces.
        ShadowAlertDialog.reset();
        updateServerAnswers("{\"version_code\":6056047,\"version_name\":\"1.0\",\"url\":\"u\",\"description\":\"d\"}");
        // Cleared just before the second start, so the await below waits for this start's own
        // request.
        asked = false;
        Robolectric.buildActivity(MoverActivity.class).setup();
        idleFor(1000);
        await("the update check", () -> asked);
        // The automatic check asks over https; for that scheme the JDK accepts only the
        // SecureCacheResponse built in updateServerAnswers.
        assertEquals("https", askedFor.getScheme());
        // Waiting for background threads lets the check's posted result run before asserting that
        // it stayed silent: an automatic check with a version that is not newer shows neither a
        // dialog nor a toast.
        awaitThreads();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void shareDialogSendsTheIntentToTheTargetsComponent() throws Exception {
        ComponentName moments = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        ComponentName chat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        for (ComponentName target : new ComponentName[] {moments, chat}) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/*");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
        }
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        activity.findViewById(R.id.setting_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
        for (int id : new int[] {R.id.share_weibo, R.id.share_weixin, R.id.share_twitter, R.id.share_qzone,
                R.id.share_weixin_timeline, R.id.share_facebook}) {
            assertTrue(dialog.findViewById(id).isShown());
        }
        // The share image is prepared asynchronously, so the test waits for its Uri before
        // clicking, because the timeline share sends that Uri as EXTRA_STREAM.
        await("the share image", () -> ((ShareDialog) dialog).getShareUri() != null);

        dialog.findViewById(R.id.share_weixin_timeline).performClick();
        assertFalse(dialog.isShowing());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(moments, sent.getComponent());
        assertEquals("image/*", sent.getType());
        assertEquals(activity.getString(R.string.share_msg), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.setting_share).performClick();
        dialog.findViewById(R.id.share_weixin).performClick();
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(chat, sent.getComponent());
        // The chat target is sent plain text, unlike the timeline share, which is sent an image.
        assertEquals("text/plain", sent.getType());
    }

    @Test
    public void rateAndSecondShareEntryShowOnlyForChannel101AndOpenTheStore() {
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.setting_grade).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.setting_google_share).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_share).getVisibility());

        // The value is written into the package info that Robolectric serves, and the screen reads
        // it when it is created, so a new activity is built afterwards to see it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("TD_CHANNEL_ID", 101);
        activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.setting_share).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_google_share).getVisibility());
        activity.findViewById(R.id.setting_google_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        // The rating row first targets the store app directly through an explicit package on its
        // market intent.
        activity.findViewById(R.id.setting_grade).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.draberen.mover", market.getDataString());
        assertEquals("com.android.vending", market.getComponent().getPackageName());

        // No store app: the web listing opens instead.
        shadowOf(app).checkActivities(true);
        // checkActivities(true) above makes startActivity throw when no activity resolves the
        // intent. The store intent therefore fails, and the browser registered here for https
        // ACTION_VIEW lets the web fallback resolve.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        activity.findViewById(R.id.setting_grade).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.draberen.mover",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackOpensTheFeedbackScreenWithExtrasAndItReturnsWithTheAnimation() {
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        activity.findViewById(R.id.setting_feedback).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Mover", intent.getStringExtra("app_name"));
        assertEquals("com.draberen.mover", intent.getStringExtra("package_name"));
        assertEquals("Settings", intent.getStringExtra("back_text"));
        assertEquals(R.anim.right_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        // FeedbackActivity labels its back button with the back_text extra, which is how the
        // button is found by the text "Settings" below.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        ArrayList<View> back = new ArrayList<>();
        feedback.getWindow().getDecorView().findViewsWithText(back, "Settings", View.FIND_VIEWS_WITH_TEXT);
        back.get(0).performClick();
        assertTrue(feedback.isFinishing());
        // FeedbackActivity.finish applies the two-entry animation array taken from its intent
        // extra, so these values show what MoreActivity put into that extra.
        assertEquals(R.anim.left_in, shadowOf(feedback).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.right_out, shadowOf(feedback).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void moreAppsViewIsShownAndReleasedOnDestroy() {
        ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class).setup();
        AppsView apps = controller.get().findViewById(R.id.setting_more_product);
        assertTrue(apps.isShown());
        controller.pause().stop().destroy();
        // AppsView.release sets the text to null, which a TextView shows as "", so empty text
        // proves the view was released while the activity was destroyed.
        assertEquals("", apps.getText().toString());
    }

    /**
     * Opens the follow dialog behind a row, checks that it is the MenuDialog with the expected
     * title, and then uses its copy entry.
     */
    private static void copyFromFollowDialog(MoreActivity activity, int row, int title) {
        activity.findViewById(row).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MenuDialog && dialog.isShowing());
        ArrayList<View> found = new ArrayList<>();
        View decor = dialog.getWindow().getDecorView();
        decor.findViewsWithText(found, activity.getString(title), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match for the title confirms that the dialog belongs to this row and not to
        // another follow row.
        assertEquals(1, found.size());
        found.clear();
        decor.findViewsWithText(found, activity.getString(R.string.follow_dialog_coyp_text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertFalse(dialog.isShowing());
        // The copy click must both dismiss the dialog and show the confirmation toast.
        assertEquals(activity.getString(R.string.follow_dialog_coyp_toast_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followRowsCopyTheAccountNamesAndTheWebsiteRowOpensTheBrowser() {
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        copyFromFollowDialog(activity, R.id.setting_follow_weixin, R.string.follow_dialog_weixin_title_text);
        // The clipboard holds the last copied text, so each check must follow the copy it belongs
        // to.
        assertEquals("MoverApp", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        copyFromFollowDialog(activity, R.id.setting_follow_weibo, R.string.follow_dialog_weibo_title_text);
        assertEquals("@MoverApp", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.setting_follow_website).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.company.example", web.getDataString());
    }
}
