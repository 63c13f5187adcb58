/*
 * Robolectric test of signing in to an account registered with an empty email. After login the app
 * stays on page 2183 until an email is entered and confirmed with the code sent by SMS to the
 * account's phone; then it moves to page 2181 and the email is stored both on the server and in
 * the app's user data. Helpers from AccountsKit and TestKit drive the views and read server and
 * app state, and settle runs after each test.
 */
package com.draberen.accounts;

import static com.draberen.accounts.AccountsKit.*;
import static com.draberen.mover.TestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.Button;
import android.widget.EditText;

import com.draberen.mover.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {

    @After
    public void settleTheApp() throws Exception {
        settle();
    }

    @Test
    public void anAccountWithoutEmailAddsOneWithTheCodeSentToItsPhoneThenFinishesSignIn() throws Exception {
        String phone = freshPhone();
        String email = "i" + phone + "@example.com";
        registerUser(phone, "", "right123");
        MoverActivity activity = start();
        logIn(activity, phone, "right123");
        awaitPage(activity, 2183);
        assertNull("nothing is saved before the email is added", localAccount());

        EditText newEmail = view(activity, R.id.input_new_info);
        EditText code = view(activity, R.id.confirm_new_info);
        Button next = view(activity, R.id.confirm_modify_nextstep);
        type(newEmail, "not-an-email");
        assertFalse(next.isEnabled());
        // Typing an empty code is what brings up the toast about the invalid address typed before.
        type(code, "");
        assertEquals("Please enter a valid email address.", toast());
        type(newEmail, email);
        click(next);
        await("countdown", TICK, () -> next.getText().toString().startsWith("Resend ("));
        // The SMS sent to the phone must be the email-change kind.
        assertEquals("UPDATE_EMAIL", stub("/_stub/sms?to=" + phone).getString("purpose"));

        type(code, "000000");
        click(next);
        await("wrong code message", TICK, () -> "Wrong verification code.".equals(toast()));
        // A wrong code leaves the user on the same page.
        assertEquals(2183, page(activity));

        type(code, smsCode(phone));
        assertEquals("Done", next.getText().toString());
        click(next);
        awaitPage(activity, 2181);
        assertEquals(email, serverUserByPhone(phone).getJSONObject("user").getString("email"));
        assertEquals(email, userData("email_addr"));
    }
}
