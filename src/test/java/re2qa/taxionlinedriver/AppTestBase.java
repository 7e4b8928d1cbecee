/*
 * Base for the app's Robolectric tests. It starts one BackendServer and points the "taxi.server"
 * property at it before any test touches Utils, whose URL fields read that property once. Before
 * each test, the GPS provider is set to a fixed point. Helpers drive real screens the way a user
 * would: start or press reaches a screen, fill types text, and next takes the activity the app
 * asked for and starts it. waitFor joins asynchronous server replies to the main looper, while
 * driver and ride read the server's records for the signed-in driver.
 */
package re2qa.taxionlinedriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Supplier;

import backend.BackendServer;
import re2qa.taxionlinedriver.UI.CollectActivity;
import re2qa.taxionlinedriver.UI.HistoryDetailsActivity;
import re2qa.taxionlinedriver.UI.HomeActivity;
import re2qa.taxionlinedriver.UI.LoginActivity;
import re2qa.taxionlinedriver.UI.MainActivity;
import re2qa.taxionlinedriver.UI.NotificationUtils;
import re2qa.taxionlinedriver.UI.NotificationsActivity;
import re2qa.taxionlinedriver.UI.RegisterActivity;
import re2qa.taxionlinedriver.Utils.Utils;

/**
 * Runs the app under Robolectric against the stand-in server, started once in this JVM before the
 * app reads its address, with the device at a fixed location.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Starting the server in a static initializer ties it to class loading, so the property is set
     * before any subclass test runs app code.
     */
    protected static final BackendServer server = startServer();
    /**
     * The default position, applied by setLocation before every test.
     */
    protected static final double LATITUDE = 31.4700, LONGITUDE = 74.4100;
    /**
     * Counter that gives each signUp its own e-mail, shared by all tests in this JVM.
     */
    private static int drivers;

    private static BackendServer startServer() {
        try {
            BackendServer server = new BackendServer(0);
            // This must run before Utils is first loaded, because its URL fields are computed once
            // from this property. Setting it later would leave the app on the default address.
            System.setProperty("taxi.server", "http://localhost:" + server.getPort() + "/");
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Before
    public void setLocation() {
        moveTo(LATITUDE, LONGITUDE);
    }

    protected static void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Goes through the shadow LocationManager, so the app's location listeners and
        // last-known-location reads see this fix.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /** Lets the main looper run until the value is there (not null, not false). */
    protected static <T> T waitFor(String what, Supplier<T> value) {
        // Ten-second limit on the wall clock, polling every 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs queued main-thread work, such as Volley deliveries, before each check. Without
            // it, server replies would never reach the screens.
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            // Null and Boolean.FALSE both mean "not yet", so a supplier can return either a
            // condition or the awaited value itself.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            if (System.currentTimeMillis() > end) {
                // Adding the latest toast to the message shows what the app reported, such as a
                // refusal from the server.
                throw new AssertionError("Timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        // Only the latest toast counts, so an earlier toast with the same text does not end the
        // wait.
        waitFor("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, the same steps as a real
        // launch.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that the app starts next, started as Android would. */
    protected static <T extends Activity> T next(Class<T> screen) {
        // Takes the app's next start request and removes it. If a different screen was started
        // first, the assertion below fails instead of skipping past it.
        Intent intent = waitFor(screen.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    protected static <T extends Activity> T press(Activity screen, int id, Class<T> next) {
        screen.findViewById(id).performClick();
        return next(next);
    }

    protected static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static LoginActivity openLogIn() {
        // A null intent starts MainActivity the way a launcher would.
        return press(start(MainActivity.class, null), R.id.btn_login_main, LoginActivity.class);
    }

    /** Fills the log-in form and presses Log In. */
    protected static void logIn(LoginActivity login, String email, String password) {
        fill(login, R.id.et_Email_login, email);
        fill(login, R.id.et_password_login, password);
        // Returns without waiting; callers use waitForToast or next to see the outcome.
        login.findViewById(R.id.btn_login).performClick();
    }

    protected static RegisterActivity fillSignUp(String email) {
        RegisterActivity register = press(start(MainActivity.class, null), R.id.btn_register_main, RegisterActivity.class);
        fill(register, R.id.et_first_name_reg, "Imran");
        fill(register, R.id.et_last_name_reg, "Ahmed");
        fill(register, R.id.et_email_reg, email);
        // Local digits without the country code; the profile test later expects "+92" and these
        // digits.
        fill(register, R.id.et_mobile_number_reg, "3001234567");
        fill(register, R.id.et_password_reg, "secret1");
        fill(register, R.id.et_car_reg_no_reg, "LEA-1234");
        return register;
    }

    /** A new driver, signed up through the app, on the Home screen. */
    protected static HomeActivity signUp() {
        return press(fillSignUp("driver" + ++drivers + "@example.com"), R.id.btn_reg_next, HomeActivity.class);
    }

    protected static Map<String, String> driver() {
        // Looks up the server record by the user_id the app saved, so it is only meaningful once
        // the app has stored one.
        return server.drivers.get(Utils.readPreferences(RuntimeEnvironment.getApplication(), "user_id", ""));
    }

    /** What a rider's app sends to hire the driver: the ride starts at the pick-up point given. */
    protected static void hire(String driverId) throws IOException {
        // Calls the server directly over HttpURLConnection, acting as the rider's side instead of
        // going through the app.
        HttpURLConnection connection = (HttpURLConnection) new URL(Utils.BaseURL + "user_hire_driver").openConnection();
        // setDoOutput turns the connection into a POST with a body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // Form-encoded by hand. The plus in the rider's number is written as %2B so it is not
            // decoded as a space, and the pick-up name goes through URLEncoder.
            out.write(("driver_id=" + driverId + "&first_name=Sara&last_name=Khan&phone_number=%2B923331234567"
                    + "&pick_location=" + URLEncoder.encode("Mall Road", "UTF-8")
                    + "&destination_location=Airport&pick_latitude=31.5497&pick_langitude=74.3436&fair_estimate=350")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Reading the status code also sends the request, so a failed hire stops the test here.
        assertEquals(200, connection.getResponseCode());
    }

    /** Taps the first row of a list once it is filled. */
    protected static void tapFirstRow(Activity screen, int list) {
        RecyclerView recyclerView = screen.findViewById(list);
        // Waits until an adapter is attached, taken as the sign that the list has rows.
        waitFor("a list row", () -> recyclerView.getAdapter());
        // Robolectric runs no layout pass by itself, so the list is measured and laid out at 480
        // by 800 to create its first child.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
        recyclerView.getChildAt(0).performClick();
    }

    /** The driver's ride request, opened from the notification list: accept or decline. */
    protected static HistoryDetailsActivity openRideRequest(HomeActivity home) throws IOException {
        // The hire creates the notification that the list then shows.
        hire(driver().get("id"));
        NotificationsActivity notifications = press(home, R.id.btn_notifications, NotificationsActivity.class);
        tapFirstRow(notifications, R.id.rv_Notifications);
        // The row opens NotificationUtils, which then starts the details screen. Both starts are
        // taken in that order.
        next(NotificationUtils.class);
        return next(HistoryDetailsActivity.class);
    }

    /** The driver's ride, in the state given, shown by Ride Running. */
    protected static HistoryDetailsActivity rideRunning(HomeActivity home, String status) {
        // Polls the server's job_status rather than the screen, because the status change reaches
        // the server asynchronously.
        waitFor("the ride " + status, () -> status.equals(ride().get("job_status")));
        return press(home, R.id.btn_ride_running, HistoryDetailsActivity.class);
    }

    protected static HistoryDetailsActivity acceptRide(HomeActivity home) throws IOException {
        openRideRequest(home).findViewById(R.id.btn_accept_job).performClick();
        return rideRunning(home, "job_assigned");
    }

    protected static HistoryDetailsActivity startRide(HomeActivity home) throws IOException {
        // The same button moves an accepted ride to Running. Pressed again in endRide, it leads to
        // CollectActivity.
        acceptRide(home).findViewById(R.id.btn_job_status).performClick();
        return rideRunning(home, "Running");
    }

    protected static CollectActivity endRide(HomeActivity home) throws IOException {
        return press(startRide(home), R.id.btn_job_status, CollectActivity.class);
    }

    /** The ride of the signed-in driver. */
    protected static Map<String, String> ride() {
        // Returns the first ride whose driver_id matches. If there are several, which one comes
        // first depends on the map's iteration order.
        for (Map<String, String> ride : server.rides.values()) {
            if (ride.get("driver_id").equals(driver().get("id"))) {
                return ride;
            }
        }
        return null;
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
