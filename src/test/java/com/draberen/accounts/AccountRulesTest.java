/*
 * Checks two fixed rule sets under Robolectric. The first is how ErrorMessageResolver turns server
 * result codes into user-facing messages, and which codes it counts as account errors or as an
 * expired login. The second is how CloudSyncCommonUtil judges phone numbers, email addresses and
 * password lengths. No server or activity is involved: the tests only call the resolver and the
 * static checks with literal inputs.
 */
package com.draberen.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draberen.mover.util.CloudSyncCommonUtil;
import com.draberen.mover.util.ErrorMessageResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void serverCodesMapToTheirMessagesAndAccountErrors() {
        // The resolver needs a Context, and Robolectric's application supplies one so the lookups
        // run off a device.
        ErrorMessageResolver resolver = new ErrorMessageResolver(RuntimeEnvironment.getApplication());
        assertEquals("Wrong password.", resolver.getErrorMessage(1107));
        // Four separate codes share one message, so each is checked rather than only the first.
        for (int code : new int[] {1301, 1302, 1303, 1402}) {
            assertEquals("Wrong verification code.", resolver.getErrorMessage(code));
        }
        assertEquals("Please enter the code in the picture.", resolver.getErrorMessage(1501));
        assertEquals("Please enter the code in the picture.", resolver.getErrorMessage(1502));
        assertEquals("This phone number is not registered.", resolver.getErrorMessage(1205));
        assertEquals("This email is already registered.", resolver.getErrorMessage(1209));
        assertEquals("Your login has expired. Please log in again.", resolver.getErrorMessage(1602));
        assertEquals("Server error. Please try again later.", resolver.getErrorMessage(404));
        // These codes map to null, so nothing is shown for them; 1601 is among them even though it
        // counts as an account error below. Each code is passed as the assertion message, so a
        // failure names the value.
        for (int silent : new int[] {0, 1001, 1210, 1601, 1700, 9001}) {
            assertNull(String.valueOf(silent), resolver.getErrorMessage(silent));
        }

        for (int code : new int[] {1106, 1601, 1602}) {
            assertTrue(ErrorMessageResolver.isAccountError(code));
        }
        // A wrong password (1107) has a message but is not an account error. 401001 is not an
        // account error either, yet isLoginExpired reports it, so the two checks are separate.
        assertFalse(ErrorMessageResolver.isAccountError(1107));
        assertFalse(ErrorMessageResolver.isAccountError(401001));
        assertTrue(ErrorMessageResolver.isLoginExpired(401001));
    }

    @Test
    public void inputChecksForPhoneEmailAndPassword() {
        // +86 numbers are checked strictly: 1 then 3 passes, 1 then 0 fails, and a number one
        // digit short fails.
        assertTrue(CloudSyncCommonUtil.isPhoneNumber("+8613912345678"));
        assertFalse("a 1 then a non-zero digit", CloudSyncCommonUtil.isPhoneNumber("+8610912345678"));
        assertFalse("eleven digits", CloudSyncCommonUtil.isPhoneNumber("+861391234567"));
        assertFalse(CloudSyncCommonUtil.isPhoneNumber("+86"));
        assertFalse(CloudSyncCommonUtil.isPhoneNumber(""));
        // Other country codes are not format-checked, but a trailing space still fails the phone
        // check, while isEmail accepts surrounding spaces.
        assertFalse("trailing space", CloudSyncCommonUtil.isPhoneNumber("+1 5551234 "));
        assertTrue("other countries are not checked", CloudSyncCommonUtil.isPhoneNumber("+1 5551234"));

        assertTrue(CloudSyncCommonUtil.isEmail(" ann@example.com "));
        assertFalse(CloudSyncCommonUtil.isEmail("ann@"));
        assertFalse(CloudSyncCommonUtil.isEmail("ann.example.com"));
        assertFalse(CloudSyncCommonUtil.isEmail(""));

        // Both length limits are inclusive: 6 and 16 characters pass, while 5 and 17 fail.
        assertFalse(CloudSyncCommonUtil.isValidPassword("12345"));
        assertTrue(CloudSyncCommonUtil.isValidPassword("123456"));
        assertTrue(CloudSyncCommonUtil.isValidPassword("1234567890123456"));
        assertFalse(CloudSyncCommonUtil.isValidPassword("12345678901234567"));
    }
}
