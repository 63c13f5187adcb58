/*
 * Walks the registration flow against the test server. The phone and email page (2180) asks for an
 * SMS code with a 60-second resend countdown and refuses a wrong code. A second code leads to the
 * password page (2179), which enforces the password rules. Done creates the user, saves its ticket
 * and opens the prompt page. The verificationBtn button both sends the code and goes on: its label
 * depends on whether a code has been typed and on the countdown.
 */
package com.draberen.accounts;

import static com.draberen.accounts.AccountsKit.*;
import static com.draberen.mover.TestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.draberen.mover.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @After
    public void settleTheApp() throws Exception {
        settle();
    }

    @Test
    public void registerWithCodeAndPasswordCreatesTheAccountAndSignsIn() throws Exception {
        MoverActivity activity = start();
        click(text(activity, "Create account"));
        awaitPage(activity, 2180);
        String phone = freshPhone();
        String email = "r" + phone + "@example.com";
        Button next = view(activity, R.id.verificationBtn);
        // With empty fields the button is off, and a second later no code request has been made on
        // its own.
        assertFalse(next.isEnabled());
        idleFor(1000);
        assertNull("nothing is asked without a phone", toast());
        // Malformed phone and email: each is marked on leaving its field, and no code can be asked.
        type(view(activity, R.id.editPhone), "12345");
        type(view(activity, R.id.editEmail), email);
        assertEquals(View.VISIBLE, view(activity, R.id.edit_phone_error).getVisibility());
        assertFalse(next.isEnabled());
        type(view(activity, R.id.editPhone), phone);
        type(view(activity, R.id.editEmail), "r" + phone + "@");
        // Typing into the code field moves focus off email, so the email error can show.
        type(view(activity, R.id.editVerificationCode), "");
        assertEquals(View.VISIBLE, view(activity, R.id.edit_email_error).getVisibility());
        assertFalse(next.isEnabled());
        type(view(activity, R.id.editEmail), email);
        click(next);
        // While the countdown runs, its label replaces the button's text and the button stays
        // disabled.
        await("countdown", TICK, () -> next.getText().toString().startsWith("Resend ("));
        assertFalse(next.isEnabled());
        String first = smsCode(phone);

        // A wrong code is refused by the server: its message, and the page stays.
        type(view(activity, R.id.editVerificationCode), "000000");
        // Once a code is typed the label is Next, and the running countdown must not overwrite it.
        assertEquals("Next", next.getText().toString());
        idleFor(2000);
        assertEquals("the countdown leaves a typed code's Next alone", "Next", next.getText().toString());
        click(next);
        await("wrong code message", TICK, () -> "Wrong verification code.".equals(toast()));
        assertEquals(2180, page(activity));
        // Focus returns to the code field for a retry, and the email error stays hidden because
        // the refusal concerns only the code.
        assertTrue(view(activity, R.id.editVerificationCode).isFocused());
        assertEquals("no email error for a wrong code", View.GONE, view(activity, R.id.edit_email_error).getVisibility());

        // After 60 s the code can be sent again.
        type(view(activity, R.id.editVerificationCode), "");
        // Clearing the code brings back the countdown label; after 60 simulated seconds it reads
        // Resend.
        idleFor(60000);
        assertEquals("Resend", next.getText().toString());
        click(next);
        // The wait polls through safeCode until the server holds a code different from the first.
        await("second code", TICK, () -> !first.equals(safeCode(phone)));
        type(view(activity, R.id.editVerificationCode), smsCode(phone));
        click(next);
        awaitPage(activity, 2179);

        // Password rules: too short (told on leaving the field), then two that differ, are refused.
        EditText password = view(activity, R.id.editPassword);
        EditText confirm = view(activity, R.id.editConfirmPassword);
        // The length message comes when focus leaves the password field, which typing in the
        // confirm field does.
        type(password, "abc");
        type(confirm, "abc");
        assertFalse(view(activity, R.id.doneBtn).isEnabled());
        assertEquals("The password must have 6 to 16 characters.", toast());
        type(password, "secret12");
        // Passwords of a valid length that differ also keep done off.
        type(confirm, "secret13");
        assertFalse(view(activity, R.id.doneBtn).isEnabled());
        type(confirm, "secret12");
        click(view(activity, R.id.doneBtn));

        // Created on the server, saved with its ticket, and the new user is asked about the cloud.
        awaitPage(activity, 2181);
        assertEquals(email, serverUserByPhone(phone).getJSONObject("user").getString("email"));
        assertEquals(serverUserByPhone(phone).getJSONObject("user").getString("uid"), userData("user_id"));
        // Exactly one ticket on the server shows that sign-up issued one, and no second log-in
        // happened.
        assertEquals(1, serverUserByPhone(phone).getInt("tickets"));
        assertNotEquals("", userData("ticket"));
    }

    /**
     * Any exception from smsCode yields null, so a polling caller treats it as "not ready yet"
     * instead of failing.
     */
    private static String safeCode(String phone) {
        try {
            return smsCode(phone);
        } catch (Exception e) {
            return null;
        }
    }
}
