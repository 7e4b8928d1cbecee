/*
 * Static checks used by the screens: whether a network is connected, whether an e-mail field is
 * well formed, and a short toast for messages.
 */
package re2qa.taxionlinedriver.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

public class Validations {

    /**
     * False when no network is connected, saying so when showMessage is true.
     */
    public static boolean isInternetAvailable(Context context, boolean showMessage) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Having no active network and having one that is not connected both count as offline.
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        if (showMessage) {
            showMessage(context, "No Internet Connection");
        }
        return false;
    }

    public static boolean isValidEmail(Context context, EditText editText) {
        return Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString().trim()).matches();
    }

    public static void showMessage(Context context, String message) {
        // Utils.makeToast also comes here, so every message from the app uses the short duration.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
