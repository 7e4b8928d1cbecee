package re2qa.taxionlinedriver.Utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Settings, preferences and small helpers shared by the screens.
 */
public class Utils {

    /**
     * The server's address: the system property "taxi.server", else the stand-in server on this
     * machine.
     */
    public static String ServerURL = System.getProperty("taxi.server", "http://localhost:8080/");

    public static String BaseURL = ServerURL + "TaxiOnline/api/";

    /**
     * The distance look-up that ending a ride calls.
     */
    public static String DistanceMatrixURL = ServerURL + "maps/api/distancematrix/json";

    /**
     * The GCM sender id: a placeholder, like the maps key.
     */
    public static String SENDER_KEY = "YOUR_GCM_SENDER_ID";

    private static final String PREF_NAME = "TaxiOnlineDriver";

    /**
     * The given queue, or a new one when it is null.
     */
    public RequestQueue getRequestQueue(Context context, RequestQueue queue) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    public static String readPreferences(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void savePreferences(Context context, String key, String value) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public boolean isEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString().trim());
    }

    public void makeToast(Context context, String message) {
        Validations.showMessage(context, message);
    }

    /**
     * The local digits as typed, without the country code.
     */
    public static boolean isValidPhoneNumber(String number) {
        return number.matches("[0-9]{5,14}");
    }

    /**
     * The full number, such as "+923001234567", formatted when the library finds it valid; ""
     * when not.
     */
    public static String ValidateNumberFromLibPhone(Context context, String number) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(number, null);
            if (phoneNumberUtil.isValidNumber(phoneNumber)) {
                return phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
            }
        } catch (NumberParseException e) {
            Logger.Error("Invalid phone number " + number + ": " + e.getMessage());
        }
        return "";
    }
}
