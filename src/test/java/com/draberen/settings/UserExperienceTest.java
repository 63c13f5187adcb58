/*
 * Tests the user experience plan in three places: the switch on its settings screen, the plan page
 * that loads a locale-specific HTML asset, and the first-run dialog that MoverActivity shows on a
 * fresh start. Choices are stored through CloudSyncCommonUtil preferences and then reported over
 * the network; the tests read the resulting flags and find the report in the server's log through
 * TestKit.stub. Some tests change the default locale, so the @After method settles background work
 * and restores the locale.
 */
package com.draberen.settings;

import static com.draberen.mover.TestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.draberen.accounts.MoverActivity;
import com.draberen.mover.R;
import com.draberen.mover.util.CloudSyncCommonUtil;
import com.draberen.mover.util.UserAgreementDialogUtil;
import com.draberen.mover.widget.SwitchEx;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The user experience plan: its settings screen, its page, and the first-run dialog with the stats report. */
@RunWith(RobolectricTestRunner.class)
public class UserExperienceTest {
    private final Application app = context();
    /**
     * Captured when each test instance is created, before any test changes it, so restoreLocale
     * can put it back.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() throws Exception {
        settle();
        Locale.setDefault(locale);
    }

    /**
     * The flag defaults to false and stays unset until a report has gone through.
     */
    private static boolean uploaded(Application app) {
        return CloudSyncCommonUtil.getMoverPrefs(app).getBoolean("whether_user_choice_uploaded", false);
    }

    @Test
    public void switchShowsAndStoresThePlanAndTheBackButtonClosesTheScreen() {
        // Enabled before the screen is built, so the switch starts checked; the click must then
        // store false at once, with no extra step.
        CloudSyncCommonUtil.setPlanEnabled(app, true);
        UserExperienceActivity activity = Robolectric.buildActivity(UserExperienceActivity.class).setup().get();
        SwitchEx planSwitch = activity.findViewById(R.id.user_experience_switch);
        assertTrue(planSwitch.isChecked());
        planSwitch.performClick();
        assertFalse(CloudSyncCommonUtil.isPlanEnabled(app));

        activity.findViewById(R.id.setting_titlebar_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.right_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        // A new screen reads the stored value, showing the change outlived the first screen.
        activity = Robolectric.buildActivity(UserExperienceActivity.class).setup().get();
        assertFalse(((SwitchEx) activity.findViewById(R.id.user_experience_switch)).isChecked());
    }

    @Test
    public void planPagesShowTheHtmlAssetForTheLocalesCountry() {
        String[][] cases = {{"zh", "CN", "smartisan_experience_plan_content.html"},
                {"zh", "TW", "smartisan_experience_plan_content_tw.html"},
                {"en", "US", "smartisan_experience_plan_content_en.html"}};
        for (Class<? extends Activity> type : java.util.Arrays.asList(UserExperienceActivity.class,
                ExperiencePlanContentActivity.class)) {
            for (String[] c : cases) {
                // Set before the activity is built, because the page picks its asset when it is
                // created: CN gives the base file, TW the _tw file and US the _en file.
                Locale.setDefault(new Locale(c[0], c[1]));
                Activity activity = Robolectric.buildActivity(type).setup().get();
                WebView page = activity.findViewById(R.id.experience_plan_info);
                assertEquals("file:///android_asset/" + c[2], shadowOf(page).getLastLoadedUrl());
            }
        }
    }

    @Test
    public void firstRunDialogOpensThePlanPageThenStoresTheChoiceAndReportsIt() throws Exception {
        // Report times are compared in whole seconds, so one second is taken off. Starting at
        // 1000.9 s gives since = 999, and a report stamped 1000 still matches.
        long since = System.currentTimeMillis() / 1000 - 1;
        MoverActivity start = Robolectric.buildActivity(MoverActivity.class).setup().get();
        idle();
        // On a fresh start the first-run dialog is shown after idle, so it is the latest dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.user_experience_dialog_click_text).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(ExperiencePlanContentActivity.class.getName(), intent.getComponent().getClassName());
        ExperiencePlanContentActivity page = Robolectric.buildActivity(ExperiencePlanContentActivity.class, intent)
                .setup().get();
        assertEquals(View.GONE, page.findViewById(R.id.setting_titlebar_back).getVisibility());
        page.findViewById(R.id.setting_titlebar_confirm).performClick();
        assertTrue(page.isFinishing());
        assertEquals(R.anim.slide_down_out, shadowOf(page).getPendingTransitionExitAnimationResourceId());

        CheckBox join = dialog.findViewById(R.id.user_experience_dialog_checkbox);
        // The box starts checked; the click unchecks it, so the report found below must carry plan
        // 0.
        assertTrue(join.isChecked());
        join.performClick();
        ((ViewGroup) dialog.findViewById(R.id.custom_dialog_buttons)).getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(CloudSyncCommonUtil.isPlanEnabled(app));
        assertFalse(CloudSyncCommonUtil.isFirstEnter(app));
        await("the report sent", () -> uploaded(app));

        JSONObject mine = null;
        // Earlier tests can leave reports in the same log, so the loop keeps only one that matches
        // this run's time, package, version and plan value.
        JSONArray reports = stub("/_stub/reports").getJSONArray("reports");
        for (int i = 0; i < reports.length(); i++) {
            JSONObject r = reports.getJSONObject(i);
            if (r.getLong("time") >= since && r.getString("package").equals("com.draberen.mover")
                    && r.getString("version").equals("1.0") && r.getInt("plan") == 0) {
                mine = r;
            }
        }
        assertTrue("the stand-in got the report", mine != null);
    }

    @Test
    public void backOnTheFirstRunDialogGoesBackOnePage() {
        MoverActivity start = Robolectric.buildActivity(MoverActivity.class).setup().get();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The start screen is moved to another page first, so the back press has a page to go back
        // to.
        start.switchFragment(2178, 2177, null);
        idleFor(1000);
        // One press: the key goes down, then up. Back from the second page returns to the first.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleFor(1000);
        assertFalse(start.isFinishing());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aLaterStartReportsAgainWhileNoReportHasSucceeded() throws Exception {
        // A failed request is not counted as sent, so the flag stays unset.
        assertFalse(UserAgreementDialogUtil.sendJsonRequest("https://127.0.0.1:1/report.html?agreement"));
        // With the first start marked done no dialog appears, so the report can come only from a
        // later start while the flag is still unset.
        CloudSyncCommonUtil.markFirstEnterDone(app);
        CloudSyncCommonUtil.setPlanEnabled(app, true);
        Robolectric.buildActivity(MoverActivity.class).setup();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        await("the report sent", () -> uploaded(app));
    }
}
