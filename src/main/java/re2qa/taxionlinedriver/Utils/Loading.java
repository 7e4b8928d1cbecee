package re2qa.taxionlinedriver.Utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog with a message; close() may be called more than once.
 */
public class Loading {

    private final ProgressDialog dialog;

    public Loading(Context context, String message) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void close() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
