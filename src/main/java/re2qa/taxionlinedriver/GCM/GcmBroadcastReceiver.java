/*
 * Forwards each incoming GCM broadcast to GCMIntentService, keeping the device awake while the
 * service starts, and marks the broadcast result as OK.
 */
package re2qa.taxionlinedriver.GCM;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("On Message Load", "Got it");
        // An explicit component routes the same intent, with its extras, to the service in this
        // package.
        ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());

        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
        Log.i("Intent Action", "==>>" + intent.getAction());


        Log.i("Status", "Data Recieved on Push");

    }
}
