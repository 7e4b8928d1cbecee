/*
 * Checks the profile screen of a freshly signed-up driver: the values loaded, an edit with a new
 * status and a camera photo, a refused phone number, and an edit that keeps a stored country other
 * than the sign-up one. openProfile waits for the server's data before any test touches the form.
 * Each submit is checked against the server's record through driver().
 */
package re2qa.taxionlinedriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import re2qa.taxionlinedriver.UI.HomeActivity;
import re2qa.taxionlinedriver.UI.ProfileActivity;
import re2qa.taxionlinedriver.Utils.Utils;

public class ProfileTest extends AppTestBase {

    private static ProfileActivity openProfile() {
        ProfileActivity profile = press(signUp(), R.id.btn_profile, ProfileActivity.class);
        // The form is filled asynchronously, so the first name is polled.
        waitFor("the profile", () -> "Imran".equals(text(profile, R.id.et_first_name_setting)));
        return profile;
    }

    @Test
    public void editedProfileWithANewPhotoAndStatusIsSent() {
        ProfileActivity profile = openProfile();
        // The sign-up number shows as "+92" in the code label, with the local digits in their own
        // field.
        assertEquals("+92", text(profile, R.id.txt_code_setting));
        assertEquals("3001234567", text(profile, R.id.et_mobile_number_setting));
        assertEquals("Available", text(profile, R.id.tv_driver_status_setting));
        // Fields start read-only; tapping tv_edit_ac_setting makes them editable.
        assertFalse(profile.findViewById(R.id.et_first_name_setting).isFocusable());

        profile.findViewById(R.id.tv_edit_ac_setting).performClick();
        assertTrue(profile.findViewById(R.id.et_first_name_setting).isFocusableInTouchMode());
        fill(profile, R.id.et_first_name_setting, "Kamran");
        // Tapping the status text brings up the status spinner. Position 2 is expected to read
        // "Offline".
        profile.findViewById(R.id.tv_driver_status_setting).performClick();
        ((Spinner) profile.findViewById(R.id.drp_Driver_Status)).setSelection(2);
        waitFor("the status picked", () -> "Offline".equals(text(profile, R.id.tv_driver_status_setting)));
        profile.findViewById(R.id.img_camera_settings).performClick();
        // The camera request is captured, not run. receiveResult then returns an 8 by 8 bitmap in
        // the "data" extra, the way a camera thumbnail comes back.
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        profile.findViewById(R.id.btn_setting_submit).performClick();
        // The screen finishes once the server has accepted the update.
        waitFor("the update", profile::isFinishing);
        assertEquals("Kamran", driver().get("driver_first_name"));
        assertEquals("Offline", driver().get("driver_status"));
        // The uploaded photo is stored under the server's TaxiOnline/images/ path.
        assertTrue(driver().get("driver_image").startsWith(Utils.ServerURL + "TaxiOnline/images/"));
        assertEquals("Kamran Ahmed", Utils.readPreferences(RuntimeEnvironment.getApplication(), "user_name", ""));
        assertEquals(View.GONE, profile.findViewById(R.id.btn_setting_submit).getVisibility());
    }

    @Test
    public void submitRefusesAnInvalidPhoneNumber() {
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.tv_edit_ac_setting).performClick();
        fill(profile, R.id.et_mobile_number_setting, "12345");
        profile.findViewById(R.id.btn_setting_submit).performClick();
        // The refusal toast appears without any wait, and the server keeps the old number.
        assertEquals("Please Enter Your Valid Mobile No", ShadowToast.getTextOfLatestToast());
        // substring(3) drops the "+92" prefix from the stored number.
        assertEquals("3001234567", driver().get("phone_number").substring(3));
    }

    @Test
    public void anEditKeepsTheDriversStoredCountry() {
        HomeActivity home = signUp();
        // The server record is switched to India before the profile loads, so the screen has to
        // take its country from the record.
        driver().put("dialing_code", "91,IN");
        driver().put("country_name", "India");
        driver().put("phone_number", "+919876543210");
        ProfileActivity profile = press(home, R.id.btn_profile, ProfileActivity.class);
        waitFor("the profile", () -> "+91".equals(text(profile, R.id.txt_code_setting)));
        profile.findViewById(R.id.tv_edit_ac_setting).performClick();
        // Runs pending main-thread work, such as the spinner's selection callback that sets the
        // code and country views, before the edit and submit.
        shadowOf(Looper.getMainLooper()).idle();
        fill(profile, R.id.et_first_name_setting, "Kamran");
        profile.findViewById(R.id.btn_setting_submit).performClick();
        waitFor("the update", profile::isFinishing);
        assertEquals("Kamran", driver().get("driver_first_name"));
        // The code, country and full number all come back unchanged.
        assertEquals("91,IN", driver().get("dialing_code"));
        assertEquals("India", driver().get("country_name"));
        assertEquals("+919876543210", driver().get("phone_number"));
    }
}
