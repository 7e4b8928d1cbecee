/*
 * Checks log-in against the server for a driver created by signUp, the form checks that run before
 * any request, and password reset for known and unknown e-mails.
 */
package re2qa.taxionlinedriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import re2qa.taxionlinedriver.UI.ForgotPasswordActivity;
import re2qa.taxionlinedriver.UI.HomeActivity;
import re2qa.taxionlinedriver.UI.LoginActivity;
import re2qa.taxionlinedriver.Utils.Utils;

public class LoginTest extends AppTestBase {

    @Test
    public void rightPasswordOpensHomeAndAWrongOneIsRefused() {
        signUp();
        Map<String, String> driver = driver();
        Context context = RuntimeEnvironment.getApplication();
        // Clearing user_id signs the driver out in the app, while the driver map read above still
        // holds the record.
        Utils.savePreferences(context, "user_id", "");
        LoginActivity login = openLogIn();
        logIn(login, driver.get("email_address"), "wrong");
        // The same screen is reused for the second attempt.
        waitForToast("Email or Password is incorrect");
        logIn(login, driver.get("email_address"), "secret1");
        next(HomeActivity.class);
        // A successful log-in stores the driver's id and full name.
        assertEquals(driver.get("id"), Utils.readPreferences(context, "user_id", ""));
        assertEquals("Imran Ahmed", Utils.readPreferences(context, "user_name", ""));
    }

    @Test
    public void emptyOrMalformedFieldsAreRefused() {
        LoginActivity login = openLogIn();
        login.findViewById(R.id.btn_login).performClick();
        // The form checks run in order: an empty e-mail first, then an empty password, and only
        // then the e-mail format. That is why a malformed e-mail with no password reports the
        // missing password.
        assertEquals("Please Enter an email", ShadowToast.getTextOfLatestToast());
        fill(login, R.id.et_Email_login, "imran.example.com");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Please Enter password", ShadowToast.getTextOfLatestToast());
        fill(login, R.id.et_password_login, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Please Enter Valid Email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aKnownEmailGetsANewPasswordAndAnUnknownOneIsRefused() {
        signUp();
        Map<String, String> driver = driver();
        ForgotPasswordActivity forgot = press(openLogIn(), R.id.tv_forget_password, ForgotPasswordActivity.class);
        fill(forgot, R.id.et_Email_reset_password, "nobody@example.com");
        forgot.findViewById(R.id.btn_reset_password).performClick();
        // The trailing space is part of the message the app shows.
        waitForToast("User Not Found ");
        fill(forgot, R.id.et_Email_reset_password, driver.get("email_address"));
        press(forgot, R.id.btn_reset_password, LoginActivity.class);
        // Only checks that the stored password changed on the server; the new value itself is not
        // checked.
        assertNotEquals("secret1", driver.get("driver_password"));
    }
}
