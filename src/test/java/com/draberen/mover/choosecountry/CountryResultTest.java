/*
 * Drives the register page of MoverActivity through a country choice. The chooser is built
 * separately from the intent the page started, and its result is handed back by hand with
 * receiveResult. The test checks that the chosen country's name and code reach the page and enable
 * the verification button. It also checks that a back press or a cancelled result keeps the
 * earlier choice.
 */
package com.draberen.mover.choosecountry;

import static com.draberen.mover.TestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.draberen.accounts.MoverActivity;
import com.draberen.mover.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CountryResultTest {

    /** The app's singletons would keep this test's context for later tests. */
    @After
    public void forgetSingletons() throws Exception {
        settle();
    }

    @Test
    public void chosenCountryReachesTheRegisterPageAndBackKeepsIt() {
        MoverActivity page = Robolectric.buildActivity(MoverActivity.class).setup().get();
        page.switchFragment(2178, 2180, null);
        // Gives the page two seconds of looper time before its fields are read.
        idleFor(2000);
        TextView phone = page.findViewById(R.id.editPhone);
        ((TextView) page.findViewById(R.id.editEmail)).setText("ann@example.com");
        phone.setText("5551234");
        phone.requestFocus();
        // With email and phone typed, the button is still disabled before any country is chosen;
        // it is enabled after the choice.
        assertFalse(page.findViewById(R.id.verificationBtn).isEnabled());

        page.findViewById(R.id.country_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        ChooseCountryActivity choose = Robolectric.buildActivity(ChooseCountryActivity.class, started.intent).setup().get();
        ListView list = choose.findViewById(R.id.section_list_view);
        // Linear scan for United States; it throws past the end if the name is missing.
        int us = 0;
        while (!((Country) list.getItemAtPosition(us)).name.equals("United States")) {
            us++;
        }
        list.performItemClick(null, us, us);
        // Passes the chooser's own result code and intent back as if the platform had returned
        // them.
        shadowOf(page).receiveResult(started.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("United States", ((TextView) page.findViewById(R.id.txt_country)).getText().toString());
        // The code is shown with a trailing space.
        assertEquals("+1 ", ((TextView) page.findViewById(R.id.register_phone_state_code)).getText().toString());
        assertTrue(page.findViewById(R.id.verificationBtn).isEnabled());

        page.findViewById(R.id.country_layout).performClick();
        started = shadowOf(page).getNextStartedActivityForResult();
        choose = Robolectric.buildActivity(ChooseCountryActivity.class, started.intent).setup().get();
        // Back ends the chooser with whatever result it set; the page's country must stay United
        // States.
        choose.onBackPressed();
        shadowOf(page).receiveResult(started.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("United States", ((TextView) page.findViewById(R.id.txt_country)).getText().toString());

        // a chooser that ends without a result gives a cancelled one with no data
        page.findViewById(R.id.country_layout).performClick();
        started = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("United States", ((TextView) page.findViewById(R.id.txt_country)).getText().toString());
    }
}
