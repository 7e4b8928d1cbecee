/*
 * Checks the push-message path and device-id generation. The first test sends the GCM receive
 * broadcast, takes the service start it triggers, and runs GCMIntentService by hand. It then
 * checks the posted notification's title and the screen it opens. The other two tests run
 * DeviceIdGenerator with a sender id and with an empty one, collecting its callbacks into
 * one-element arrays that the waitFor lambdas can read.
 */
package re2qa.taxionlinedriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import re2qa.taxionlinedriver.GCM.DeviceIdGenerator;
import re2qa.taxionlinedriver.GCM.GCMIntentService;
import re2qa.taxionlinedriver.UI.LoginActivity;
import re2qa.taxionlinedriver.UI.MainActivity;

public class GcmTest extends AppTestBase {

    @Test
    public void aPushMessagePostsANotificationThatOpensLogIn() {
        Context context = RuntimeEnvironment.getApplication();
        // Setting the package limits delivery to the app's own receiver. The title extra is
        // expected to become the notification's title.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(context.getPackageName()).putExtra("title", "New ride request"));
        // Robolectric records the service start but does not run it, so the service is built and
        // started below.
        Intent service = waitFor("the service started", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        // No flags and start id 1 make one delivery of the recorded intent.
        Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // An empty list is turned into null so waitFor keeps polling.
        List<Notification> posted = waitFor("the notification", () -> shadowOf(manager).getAllNotifications().isEmpty()
                ? null : shadowOf(manager).getAllNotifications());
        assertEquals("New ride request", shadowOf(posted.get(0)).getContentTitle());
        // The notification's PendingIntent is checked through its saved intent, without firing it.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void deviceIdIsStoredAndHandedToOnSuccess() {
        String[] id = new String[1];
        Activity activity = start(MainActivity.class, null);
        // With a non-empty sender id, the generator is expected to succeed and store the same id
        // it reports.
        new DeviceIdGenerator(activity, "123456789").Generate(listener(id, null));
        waitFor("the device id", () -> id[0]);
        // Reads the generator's own "onelinetaxi" preference file, which is separate from the
        // "TaxiOnlineDriver" file that Utils uses.
        assertEquals(id[0], activity.getSharedPreferences("onelinetaxi", 0).getString("deviceid_onelinetaxi", null));
    }

    @Test
    public void deviceIdRetriesThreeTimesThenCallsOnError() {
        Exception[] error = new Exception[1];
        String[] id = new String[1];
        Activity activity = start(MainActivity.class, null);
        // With an empty sender id, the generator is expected to end in OnError.
        new DeviceIdGenerator(activity, "").Generate(listener(id, error));
        waitFor("the error", () -> error[0]);
        // Three "DeviceId" log entries stand for three attempts made before OnError.
        assertEquals(3, ShadowLog.getLogsForTag("DeviceId").size());
        assertNull(id[0]);
    }

    /**
     * Passing null for error suits tests that expect OnError never to be called.
     */
    private static DeviceIdGenerator.OnGenerateDeviceIdListener listener(String[] id, Exception[] error) {
        return new DeviceIdGenerator.OnGenerateDeviceIdListener() {
            @Override
            public void OnPreExecute() {
            }

            @Override
            public void OnSuccess(String result) {
                id[0] = result;
            }

            @Override
            public void OnError(Exception ex) {
                error[0] = ex;
            }
        };
    }
}
