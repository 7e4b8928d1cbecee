/*
 * Writes error messages to the Android log, always under the single tag "TaxiOnlineDriver".
 */
package re2qa.taxionlinedriver.Utils;

import android.util.Log;

public class Logger {

    public static void Error(String message) {
        Log.e("TaxiOnlineDriver", message);
    }
}
