/*
 * Checks the Home screen after sign-up: the driver's name and zero earnings, the location it sends
 * to the server, sign-out clearing the stored ids, and a token sent again after logging back in.
 * Both tests read the server's record through driver().
 */
package re2qa.taxionlinedriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import re2qa.taxionlinedriver.UI.HomeActivity;
import re2qa.taxionlinedriver.UI.MainActivity;
import re2qa.taxionlinedriver.UI.ProfileActivity;
import re2qa.taxionlinedriver.Utils.Utils;

public class HomeTest extends AppTestBase {

    @Test
    public void homeShowsTheDriverAndTheEarningsForTheLocationSent() {
        HomeActivity home = signUp();
        assertEquals("Imran Ahmed", text(home, R.id.tv_driver_name_home));
        // The earnings arrive from the server, so the text is polled.
        waitFor("the earnings", () -> "Rs: 0".equals(text(home, R.id.tv_dirver_amount_home)));
        moveTo(31.5, 74.3);
        // A new Home screen is started so that the moved location is read and sent.
        start(HomeActivity.class, null);
        waitFor("the new location", () -> "31.5".equals(driver().get("driver_latitude")));
        assertEquals("74.3", driver().get("driver_lognituide"));
    }

    @Test
    public void signOutClearsTheDriverAndLogInStoresTheMissingToken() {
        Context context = RuntimeEnvironment.getApplication();
        HomeActivity home = signUp();
        Map<String, String> driver = driver();
        press(home, R.id.btn_signout, MainActivity.class);
        assertEquals("", Utils.readPreferences(context, "user_id", null));
        assertEquals("", Utils.readPreferences(context, "Device_id", null));

        // Blanking the token in the server record lets the test check that the next log-in sends
        // one again.
        driver.put("token_id", "");
        logIn(openLogIn(), driver.get("email_address"), "secret1");
        home = next(HomeActivity.class);
        String token = Utils.readPreferences(context, "Device_id", "");
        assertFalse(token.isEmpty());
        // token is captured once after log-in; the wait ends when the server holds the same value.
        waitFor("the token sent with the location", () -> token.equals(driver.get("token_id")));

        // Signs out a second way, from the profile screen reached from the new Home.
        press(press(home, R.id.btn_profile, ProfileActivity.class), R.id.btn_logout, MainActivity.class);
        assertEquals("", Utils.readPreferences(context, "user_id", null));
    }
}
