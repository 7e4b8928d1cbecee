/*
 * Walks a driver's ride through the app screen by screen: each test signs a driver up, opens a
 * ride request or the running ride, clicks the buttons and then checks both the texts on screen
 * and the ride record kept by the server, read back through ride(). Results that follow a click
 * are awaited with waitFor and waitForToast rather than asserted at once. The last two tests start
 * CollectActivity or HistoryDetailsActivity straight from hand-built intents, with no sign-up, to
 * check the fare rule and which button rows each notification type and ride state shows.
 */
package re2qa.taxionlinedriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import re2qa.taxionlinedriver.UI.CollectActivity;
import re2qa.taxionlinedriver.UI.HistoryActivity;
import re2qa.taxionlinedriver.UI.HistoryDetailsActivity;
import re2qa.taxionlinedriver.UI.HomeActivity;
import re2qa.taxionlinedriver.Utils.Utils;

public class RideTest extends AppTestBase {

    @Test
    public void aRideRequestOpensFromTheNotificationsWithAcceptAndDecline() throws IOException {
        HistoryDetailsActivity request = openRideRequest(signUp());
        assertEquals("Name: Sara Khan", text(request, R.id.tv_Customer_Name_his_detail));
        assertEquals("Pick Location: Mall Road", text(request, R.id.tv_pic_location_his_detail));
        // A request that is still open must offer the accept/decline row, which the last test's
        // table shows only for a taxi_hire notification.
        assertEquals(View.VISIBLE, request.findViewById(R.id.lay_btns_accept_decline).getVisibility());
    }

    @Test
    public void acceptingARequestAssignsTheRideAndDecliningRejectsIt() throws IOException {
        HomeActivity home = signUp();
        openRideRequest(home).findViewById(R.id.btn_accept_job).performClick();
        // The ride's status changes on the server some time after the click, so the test waits for
        // job_assigned instead of reading it at once.
        waitFor("the ride accepted", () -> "job_assigned".equals(ride().get("job_status")));
        // The accepted ride is dropped from server.rides by its job id before a second request is
        // opened, so the rejection below is made on a new pending ride and not on the assigned
        // one.
        server.rides.remove(ride().get("job_id"));
        openRideRequest(home).findViewById(R.id.btn_reject_job).performClick();
        waitFor("the ride rejected", () -> "rejected".equals(ride().get("job_status")));
    }

    @Test
    public void rideRunningShowsTheAssignedRideOrSaysNoneIsFound() throws IOException {
        HomeActivity home = signUp();
        // Before any ride is accepted, Ride Running finds nothing and only shows a toast; after
        // acceptRide the same flow opens the ride with its Start Job label.
        home.findViewById(R.id.btn_ride_running).performClick();
        waitForToast("Sorry! No Job Found.");
        assertEquals("Start Job", text(acceptRide(home), R.id.btn_job_status));
    }

    @Test
    public void startJobStartsTheRide() throws IOException {
        // Once the ride has started, the status button's label moves on from Start Job to End Job.
        assertEquals("End Job", text(startRide(signUp()), R.id.btn_job_status));
    }

    @Test
    public void endJobOpensTheFareWithTheMinutesAndTheKilometres() throws IOException {
        CollectActivity collect = endRide(signUp());
        assertEquals("ended", ride().get("job_status"));
        // The server counts the minutes begun since the start, so a ride ended within its first
        // minute shows 1; the label's inner spaces must match exactly.
        assertEquals("Minute:     1", text(collect, R.id.tv_minute_collect));
        assertEquals("Kilometer:    10.9", text(collect, R.id.tv_km_collect));
    }

    @Test
    public void endJobWithNoLocationKeepsTheRideAndANotFoundDistanceClosesTheScreen() throws IOException {
        HomeActivity home = signUp();
        startRide(home);
        // Clearing the last known location of every provider leaves the app no position when End
        // Job is clicked, so it has to stop with a toast and leave the ride Running.
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setLastKnownLocation(provider, null);
        }
        rideRunning(home, "Running").findViewById(R.id.btn_job_status).performClick();
        waitForToast("Location not found");
        assertEquals("Running", ride().get("job_status"));

        // With a location back, the failure moves to the distance look-up, whose static URL is
        // pointed at a path that does not exist; the finally block restores it, as the field is
        // static and later tests would otherwise reach the wrong path.
        setLocation();
        String lookup = Utils.DistanceMatrixURL;
        Utils.DistanceMatrixURL = Utils.BaseURL + "no_such_lookup";
        try {
            HistoryDetailsActivity running = rideRunning(home, "Running");
            running.findViewById(R.id.btn_job_status).performClick();
            waitForToast("Distance not found");
            // A distance that cannot be found closes the running ride's screen instead of leaving
            // it open.
            assertEquals(true, running.isFinishing());
        } finally {
            Utils.DistanceMatrixURL = lookup;
        }
    }

    @Test
    public void collectingTheFareEndsTheRideAndAddsToTheEarnings() throws IOException {
        HomeActivity home = signUp();
        CollectActivity collect = endRide(home);
        // Stripping the label leaves a number that can be compared as a double here and as text
        // against job_fare and the earnings.
        String fare = text(collect, R.id.tv_total_cash_collect).replace("Total Cash:    ", "");
        // One minute and 10.9 km give 4 × 1 + 13 × 10.9 = 145.7, above the floor of 100; the 0.01
        // margin absorbs floating-point error.
        assertEquals(4 + 13 * 10.9, Double.parseDouble(fare), 0.01);
        collect.findViewById(R.id.btn_collect).performClick();
        // The collect screen finishing marks the end of the collect step, after which job_status
        // and job_fare are read.
        waitFor("the fare collected", collect::isFinishing);
        assertEquals("completed", ride().get("job_status"));
        assertEquals(fare, ride().get("job_fare"));
        // A fresh HomeActivity loads the earnings again, which sum the completed fares; with only
        // this ride done they read Rs: followed by the same fare text.
        HomeActivity back = start(HomeActivity.class, null);
        waitFor("the earnings", () -> ("Rs: " + fare).equals(text(back, R.id.tv_dirver_amount_home)));

        // The completed ride is listed in the history, and its details, opened from the first row,
        // show neither button row because the ride is over.
        HistoryActivity history = press(back, R.id.btn_history, HistoryActivity.class);
        tapFirstRow(history, R.id.rv_history);
        HistoryDetailsActivity trip = next(HistoryDetailsActivity.class);
        assertEquals("Drop Location: Airport", text(trip, R.id.tv_drop_location_his_detail));
        assertEquals(View.GONE, trip.findViewById(R.id.lay_btn_job_Status).getVisibility());
        assertEquals(View.GONE, trip.findViewById(R.id.lay_btns_accept_decline).getVisibility());
    }

    @Test
    public void fareIsFourAMinuteAndThirteenAKilometreAndAtLeastAHundred() {
        // Each row is minutes, kilometres and the expected total: 10 min and 5 km give 40 + 65 =
        // 105, while 3 min and 2 km give 12 + 26 = 38, raised to the floor of 100.
        String[][] cases = {
                {"10", "5", "105"},
                {"3", "2", "100"},
                {"0", "20", "100"},
                {"05:30", "10", "134"},
                {"2", "7.3333", "103.34"},
        };
        for (String[] fare : cases) {
            Intent intent = new Intent().putExtra("job_id", "1").putExtra("minute", fare[0]).putExtra("distance", fare[1]);
            CollectActivity collect = start(CollectActivity.class, intent);
            // The row's minutes and kilometres are the assertion message, so a failure names the
            // case that caused it.
            assertEquals(fare[0] + " min, " + fare[1] + " km", "Total Cash:    " + fare[2], text(collect, R.id.tv_total_cash_collect));
        }
    }

    @Test
    public void detailsShowTheButtonsForTheNotificationAndTheRideState() {
        // notificationtype, job_status; then accept/decline, start/end, summary, and the button's label
        String[][] cases = {
                {"taxi_hire", "pending", "VISIBLE", "GONE", "GONE", ""},
                {"Rejection", "rejected", "GONE", "GONE", "VISIBLE", ""},
                {null, "job_assigned", "GONE", "VISIBLE", "GONE", "Start Job"},
                {null, "Running", "GONE", "VISIBLE", "VISIBLE", "End Job"},
                {"general", null, "GONE", "GONE", "VISIBLE", ""},
        };
        for (String[] state : cases) {
            // A null in the table is put as a null extra, standing for a notification type or ride
            // status that is absent.
            Intent intent = new Intent().putExtra("notificationtype", state[0]).putExtra("job_status", state[1]);
            HistoryDetailsActivity details = start(HistoryDetailsActivity.class, intent);
            // The three rows' states and the button's label are joined into one string, so one
            // comparison checks them all and an empty label adds nothing.
            String shown = visibility(details, R.id.lay_btns_accept_decline) + visibility(details, R.id.lay_btn_job_Status)
                    + visibility(details, R.id.lay_top_main) + text(details, R.id.btn_job_status);
            assertEquals(state[0] + ", " + state[1], state[2] + state[3] + state[4] + state[5], shown);
        }
    }

    private static String visibility(HistoryDetailsActivity details, int id) {
        // Anything not VISIBLE, INVISIBLE included, reads as GONE here, so the table cannot tell
        // those two apart.
        return details.findViewById(id).getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE";
    }
}
