/*
 * Checks driver sign-up through the register form: a valid form creates the driver record with the
 * phone, country, location and device token the app sends; an e-mail already in use is refused;
 * and the form's checks run one at a time in a fixed order, with no record created while any
 * fails.
 */
package re2qa.taxionlinedriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import re2qa.taxionlinedriver.UI.MainActivity;
import re2qa.taxionlinedriver.UI.RegisterActivity;
import re2qa.taxionlinedriver.Utils.Utils;

public class SignUpTest extends AppTestBase {

    @Test
    public void validFormRegistersTheDriverAndOpensHome() {
        signUp();
        Map<String, String> driver = driver();
        assertEquals("Imran", driver.get("driver_first_name"));
        assertEquals("+923001234567", driver.get("phone_number"));
        assertEquals("Pakistan", driver.get("country_name"));
        assertEquals("92,PK", driver.get("dialing_code"));
        assertEquals("Available", driver.get("driver_status"));
        // Coordinates are compared as String.valueOf text, so the app must send them in exactly
        // that form.
        assertEquals(String.valueOf(LATITUDE), driver.get("driver_latitude"));
        assertEquals(String.valueOf(LONGITUDE), driver.get("driver_lognituide"));
        assertFalse(driver.get("token_id").isEmpty());
        // The token sent to the server must be the one the app saved under Device_id in its
        // preferences.
        assertEquals(driver.get("token_id"), Utils.readPreferences(RuntimeEnvironment.getApplication(), "Device_id", ""));
    }

    @Test
    public void anEmailAlreadyRegisteredIsRefused() {
        signUp();
        // Signs up a second time with the first driver's e-mail; the expected toast keeps its
        // trailing space.
        fillSignUp(driver().get("email_address")).findViewById(R.id.btn_reg_next).performClick();
        waitForToast("Driver is already registered ");
    }

    @Test
    public void checksRunInOrderAndStopAtTheFirstFailure() {
        RegisterActivity register = press(start(MainActivity.class, null), R.id.btn_register_main, RegisterActivity.class);
        int drivers = server.drivers.size();
        Object[][] steps = {
                {"Please Enter Your First Name", R.id.et_first_name_reg, "Imran"},
                {"Please Enter Your Last Name", R.id.et_last_name_reg, "Ahmed"},
                {"Please Enter Your Email", R.id.et_email_reg, "imran.example.com"},
                {"Please Enter Valid Email", R.id.et_email_reg, "imran@example.com"},
                {"Please Enter Your Valid Mobile No", R.id.et_mobile_number_reg, "12"},
                {"Please Enter Your Password", R.id.et_password_reg, "secret1"},
                {"Please Enter Car Registration Number", R.id.et_car_reg_no_reg, "LEA-1234"},
                {"Enter Valid Mobile Number", R.id.et_mobile_number_reg, "1234567890"},
                {"Enter Valid Mobile Number", R.id.et_mobile_number_reg, "3001234567"},
        };
        // Each pass clicks Next with the form filled only up to the previous step, expects the
        // toast of the first failing check, then fills that field; 12 gets past the first mobile
        // check and is refused only after the password and car checks, as is 1234567890 after it.
        for (Object[] step : steps) {
            register.findViewById(R.id.btn_reg_next).performClick();
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
            fill(register, (Integer) step[1], (String) step[2]);
        }
        // The last valid number is filled but never submitted, so the driver count must be
        // unchanged.
        assertEquals(drivers, server.drivers.size());
    }
}
