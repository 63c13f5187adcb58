/*
 * Checks a fresh start from the package's launch intent. It must open MoverActivity, show the
 * notice page with its visible log-in and register buttons when no account exists, and start
 * MoverSyncService.
 */
package com.draberen.mover;

import static com.draberen.mover.TestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.draberen.accounts.MoverActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void settleTheApp() throws Exception {
        settle();
    }

    /** The launcher activity opens the notice page, with its log-in and register buttons, when no account exists. */
    @Test
    public void startsToNoticePageWithoutAccount() {
        Application app = context();
        assertTrue(app instanceof MoverApplication);
        // The launch intent comes from the package manager, so the test starts the activity the
        // launcher would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MoverActivity.class.getName(), launch.getComponent().getClassName());
        MoverActivity activity = Robolectric.buildActivity(MoverActivity.class, launch).setup().get();
        idle();

        View page = activity.getFragmentManager().findFragmentByTag("LoginOrRegisterFragment").getView();
        ArrayList<View> found = new ArrayList<>();
        page.findViewsWithText(found, activity.getString(R.string.loginText), View.FIND_VIEWS_WITH_TEXT);
        page.findViewsWithText(found, activity.getString(R.string.registerText), View.FIND_VIEWS_WITH_TEXT);
        // Both text lookups can also match hidden views or non-button views with the same text, so
        // only shown buttons are kept, and exactly two must remain.
        found.removeIf(view -> !(view instanceof Button) || !view.isShown());
        assertEquals(2, found.size());
        assertEquals("com.draberen.mover.services.MoverSyncService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
