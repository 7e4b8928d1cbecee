/*
 * Receives push messages through the GCM client library's base intent service and turns each one
 * into a system notification that opens the login screen. The base class is built with the sender
 * key from Utils and calls back into onRegistered, onMessage, onUnregistered and onError. For a
 * message, dumpIntent first stores the payload's title in the title field, and
 * generateNotification then reads that field, so the two calls must stay in that order.
 * Registration and errors are only logged.
 */
package re2qa.taxionlinedriver.GCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import re2qa.taxionlinedriver.R;
import re2qa.taxionlinedriver.UI.LoginActivity;
import re2qa.taxionlinedriver.Utils.Utils;

public class GCMIntentService extends GCMBaseIntentService {

    private String productId, type, postid, fromuserid, title;
    private int groupPosition;
    public static String KEY_INTENT = "key_intent";
    public static String KEY_TYPE = "key_type";
    public static String KEY_FROM_USER_ID = "key_from_userid";
    public static String KEY_POST_ID = "key_postid";
    public SharedPreferences prefs;
    String show_image = "";
    String show_name = "";

    String title_new = "";
    String show_id = "";
    String notification_type = "";
    String chat_room_id = "";
    String Video_URl = "";
    String Video_Name = "";
    String category_id = "";
    String category_name = "";

    /**
     * The base class receives the sender key that the GCM registration is tied to.
     */
    public GCMIntentService() {
        super(Utils.SENDER_KEY);
    }

    @Override
    protected void onError(Context context, String regId) {
        Log.e(getClass().getSimpleName(), "error registration id : " + regId);

    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.e("GCMBaseIntentService", "Message Received");
        // Must run before generateNotification, because it fills the title field the notification
        // text is built from. A message without extras leaves the title from the previous message
        // in place.
        dumpIntent(intent);
        generateNotification(context, title);
        handleMessage(context, intent);
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        handleRegistration(context, regId);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {

        Log.e("GCMBaseIntentService", "Device unregistered");
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            GCMRegistrar.unregister(context);
        } else {
            Log.e("GCMBaseIntentService", "Ignoring unregister callback");
        }
    }

    private void handleMessage(Context context, Intent intent) {

    }

    private void handleRegistration(Context context, String regId) {
        Log.e(getClass().getSimpleName(), "Handling Registration" + regId);
    }

    /**
     * Shows a notification with the given title that opens the login screen.
     */
    private void generateNotification(Context context, String title) {

        Intent notificationIntent = new Intent(context, LoginActivity.class);

        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_ONE_SHOT lets this pending intent open the login screen only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder mBuilder =
                (NotificationCompat.Builder) new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                        .setContentText(title);
        mBuilder.setContentIntent(contentIntent);
        // The id is the current time truncated to an int, so successive messages get different ids
        // and each shows as its own notification instead of replacing the last one.
        mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
    }


    /**
     * Logs the intent extras and reads the notification title from them.
     */
    public void dumpIntent(Intent i) {
        Bundle bundle = i.getExtras();
        if (bundle != null) {
            try {
                Log.e("Intent---", "Dumping Intent start : " + bundle.toString());
                // A payload without a "title" key sets the field to null, and that null then
                // becomes the notification's title and text.
                title = bundle.getString("title");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("Intent---", "Dumping Intent end");
        }
    }
}
