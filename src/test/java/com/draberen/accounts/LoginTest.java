/*
 * Drives the log-in page (2177) against the test server. A wrong password shows a toast, a second
 * failure makes the page demand a captcha, and a right password with the captcha reaches the
 * prompt page (2181). A user who has already agreed to the cloud terms and logs in by email has
 * the profile, ticket and avatar saved to the local account and lands on settings (2182). Each
 * test registers a fresh phone first, starts MoverActivity through AccountsKit, and hands leftover
 * work to settle() afterward.
 */
package com.draberen.accounts;

import static com.draberen.accounts.AccountsKit.*;
import static com.draberen.mover.TestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.draberen.mover.R;
import com.draberen.mover.util.CloudAvatarUtil;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void settleTheApp() throws Exception {
        settle();
    }

    @Test
    public void wrongPasswordsBringTheCaptchaWhichTheNextTrySends() throws Exception {
        String phone = freshPhone();
        registerUser(phone, "l" + phone + "@example.com", "right123");
        MoverActivity activity = start();
        logIn(activity, phone, "wrong123");
        await("wrong password message", TICK, () -> "Wrong password.".equals(toast()));
        assertEquals(2177, page(activity));
        View captchaRow = view(activity, R.id.account_verification_code);
        // After only one wrong password the captcha row is still hidden; it shows on the second.
        assertEquals(View.GONE, captchaRow.getVisibility());

        // The second wrong password makes the server ask for the captcha: its row and image show.
        click(view(activity, R.id.loginButton));
        await("captcha row", TICK, () -> captchaRow.getVisibility() == View.VISIBLE);
        ImageView image = view(activity, R.id.verification_code_icon);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // The log-in button is held off until a captcha is typed, so the retry below only works
        // once the code field is filled.
        assertFalse("a captcha is needed first", view(activity, R.id.loginButton).isEnabled());

        // The refresh icon loads the image again.
        File icon = new File(context().getFilesDir(), "verification.png");
        // Deleting the saved image first means the wait below can only pass once the refresh
        // writes the file again.
        assertTrue(icon.delete());
        click(view(activity, R.id.refresh));
        await("captcha reloaded", TICK, () -> CloudAvatarUtil.getVerificationIconFile(activity) != null);

        type(view(activity, R.id.account_password), "right123");
        // The captcha text is read from the server for this phone, so the retry sends the one the
        // server expects.
        type(view(activity, R.id.verification_code), stub("/_stub/captcha?for=" + phone).getString("captcha"));
        click(view(activity, R.id.loginButton));
        // This user never agreed to the cloud terms, so a successful log-in lands on the prompt
        // page, not settings.
        awaitPage(activity, 2181);
        assertEquals(serverUserByPhone(phone).getJSONObject("user").getString("uid"), userData("user_id"));
    }

    @Test
    public void emailLogInSavesTheProfileWithTicketAndAvatarAndOpensSettingsOnceAgreed() throws Exception {
        String phone = freshPhone();
        String email = "e" + phone + "@example.com";
        registerUser(phone, email, "right123");
        // Agreeing on the server beforehand is what sends this log-in to settings (2182) instead
        // of the prompt page.
        agreeOnServer(phone, "right123");
        MoverActivity activity = start();
        click(text(activity, "Log in"));
        awaitPage(activity, 2177);
        // This row switches the name field from phone to email before anything is typed.
        click(view(activity, R.id.login_type_layout));
        type(view(activity, R.id.account_name), email);
        type(view(activity, R.id.account_password), "right123");
        click(view(activity, R.id.loginButton));
        awaitPage(activity, 2182);

        JSONObject user = serverUserByPhone(phone).getJSONObject("user");
        assertEquals(user.getString("uid"), userData("user_id"));
        assertEquals(email, userData("email_addr"));
        assertEquals(phone, userData("phone_num"));
        assertEquals("true", userData("agree"));
        // Calling the server with the stored ticket shows that the saved value is the live ticket,
        // not merely some string.
        JSONObject me = call("GET", "/v2/w/", null, userData("ticket"));
        assertEquals("the saved ticket is a live one", user.getString("uid"), me.getJSONObject("data").getString("uid"));
        // The avatar URI is stored only some time after the page opens, so it is awaited; then the
        // avatar file in the app's files directory is checked.
        await("avatar saved", TICK, () -> user.optString("avatar").equals(userData("photo_uri")));
        assertTrue(new File(context().getFilesDir(), "avatar.png").exists());
    }
}
