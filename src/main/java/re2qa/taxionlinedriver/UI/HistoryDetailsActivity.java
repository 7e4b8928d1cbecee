/*
 * Shows one trip's details from intent extras and offers accept/reject or start/end actions,
 * depending on the notification type and job status passed in. GetData copies the extras into
 * fields, then SetData fills the text views and picks which button groups are visible. Each action
 * POSTs the job id to a job endpoint through APi_JobStatus. Ending a job also needs the driver's
 * last known location, which the Google location client supplies in onConnected while the screen
 * is started. After a successful end-job reply, ExecuteTask asks a distance-matrix service for the
 * distance from the pickup point to that location, then opens CollectActivity with the job id,
 * minutes and distance.
 */
package re2qa.taxionlinedriver.UI;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re2qa.taxionlinedriver.R;
import re2qa.taxionlinedriver.Utils.AppConfig;
import re2qa.taxionlinedriver.Utils.Loading;
import re2qa.taxionlinedriver.Utils.Logger;
import re2qa.taxionlinedriver.Utils.Utils;
import re2qa.taxionlinedriver.webservices.VolleyResponseListener;
import re2qa.taxionlinedriver.webservices.VolleyStringRequest;

public class HistoryDetailsActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    TextView tv_pic_location_his_detail, tv_drop_location_his_detail, tv_booking_time_his_detail, tv_customer_mobile_his_detail, tv_total_payment_his_detail, tv_Customer_Name_his_detail;
    CircleImageView img_profile_his_details;
    Intent intent;
    /**
     * Each value is copied from an intent extra in GetData and is null when that extra was not
     * sent.
     */
    String drop_location, pick_location, time, user_mobile, Customer_Name, user_image, notificationtype, job_status,fair_estimate;
    Loading loading;
    LinearLayout lay_btns_accept_decline, lay_btn_job_Status, lay_top_main;
    Button btn_job_status;
    Utils utils;
    private RequestQueue queue;

    /**
     * Job_id comes from the extras; Total_Time is set from the end-job reply and forwarded to
     * CollectActivity.
     */
    String Job_id, Total_Time, Total_Distance;

    GoogleApiClient mGoogleApiClient;
    /**
     * These are boxed so that null means no location yet; btn_job_status_click checks Latitude
     * before it sends end-job.
     */
    Double Latitude, Longitude;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_details);
        loading = new Loading(HistoryDetailsActivity.this, "Loading...");
        utils = new Utils();
        queue = utils.getRequestQueue(HistoryDetailsActivity.this, queue);
        tv_pic_location_his_detail = (TextView) findViewById(R.id.tv_pic_location_his_detail);
        tv_drop_location_his_detail = (TextView) findViewById(R.id.tv_drop_location_his_detail);
        tv_booking_time_his_detail = (TextView) findViewById(R.id.tv_booking_time_his_detail);
        tv_customer_mobile_his_detail = (TextView) findViewById(R.id.tv_customer_mobile_his_detail);
        tv_total_payment_his_detail = (TextView) findViewById(R.id.tv_total_payment_his_detail);
        img_profile_his_details = (CircleImageView) findViewById(R.id.img_profile_his_details);
        tv_Customer_Name_his_detail = (TextView) findViewById(R.id.tv_Customer_Name_his_detail);
        lay_btns_accept_decline = (LinearLayout) findViewById(R.id.lay_btns_accept_decline);
        lay_btn_job_Status = (LinearLayout) findViewById(R.id.lay_btn_job_Status);
        lay_top_main = (LinearLayout) findViewById(R.id.lay_top_main);
        btn_job_status = (Button) findViewById(R.id.btn_job_status);

        // Built once per instance, with this activity receiving connect and failure callbacks;
        // connect and disconnect follow onStart and onStop.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

        }


        intent = getIntent();


        // GetData must run before SetData, which reads the fields it fills.
        GetData();
        SetData();
    }


    public void GetData() {
        if (intent != null) {

            pick_location = intent.getStringExtra("pick_location");
            drop_location = intent.getStringExtra("drop_location");
            time = intent.getStringExtra("time");
            user_image = intent.getStringExtra("user_image");
            user_mobile = intent.getStringExtra("user_mobile");
            Customer_Name = intent.getStringExtra("Customer_Name");
            // HistoryActivity does not send this extra, so it is null when the screen is opened
            // from the history list.
            Job_id = intent.getStringExtra("Job_id");
            notificationtype = intent.getStringExtra("notificationtype");
            job_status = intent.getStringExtra("job_status");
            fair_estimate=intent.getStringExtra("fair_estimate");

        }
    }

    public void SetData() {

        // Java string concatenation turns a null field into the text "null", e.g. "Pick Location:
        // null".
        tv_pic_location_his_detail.setText("Pick Location: " + pick_location);

        tv_drop_location_his_detail.setText("Drop Location: " + drop_location);


        tv_booking_time_his_detail.setText("Date/Time: " + time);

        tv_customer_mobile_his_detail.setText("Mobile: " + user_mobile);

        tv_Customer_Name_his_detail.setText("Name: " + Customer_Name);

        tv_total_payment_his_detail.setText("Fare: " + fair_estimate);


        // Visibility by case: "taxi_hire" shows accept/decline and hides the top block, and
        // "Rejection" shows only the top block. Otherwise, job_status "job_assigned" shows Start
        // Job without the top block, "Running" shows End Job with it, and any other value shows
        // only the top block.
        if (notificationtype != null && notificationtype.equals("taxi_hire")) {
            lay_btns_accept_decline.setVisibility(View.VISIBLE);
            lay_top_main.setVisibility(View.GONE);
        } else if (notificationtype != null && notificationtype.equals("Rejection")) {
            lay_top_main.setVisibility(View.VISIBLE);
            lay_btn_job_Status.setVisibility(View.GONE);
            lay_btns_accept_decline.setVisibility(View.GONE);

        } else {
            lay_btns_accept_decline.setVisibility(View.GONE);
            if (job_status != null && job_status.equals("job_assigned")) {
                lay_btn_job_Status.setVisibility(View.VISIBLE);
                btn_job_status.setText("Start Job");
                lay_top_main.setVisibility(View.GONE);
            } else if (job_status != null && job_status.equals("Running")) {
                lay_btn_job_Status.setVisibility(View.VISIBLE);
                lay_top_main.setVisibility(View.VISIBLE);
                btn_job_status.setText("End Job");
            } else {
                lay_top_main.setVisibility(View.VISIBLE);
                lay_btn_job_Status.setVisibility(View.GONE);
                lay_btns_accept_decline.setVisibility(View.GONE);
            }
        }


        // Picasso loads the URL asynchronously into the circular image; a null or empty URL skips
        // loading and leaves the layout's default.
        if (user_image != null && !user_image.equals("")) {
            Picasso.with(this)
                    .load(user_image)
                    .into(img_profile_his_details);
        }


    }

    public void btn_job_status_click(View v) {
        // Branches on the label set in SetData; any label other than "Start Job" sends the end-job
        // call, once the location client has given the driver's position.
        if (btn_job_status.getText().toString().equals("Start Job")) {
            // Starting a job needs no location, so it is sent without waiting for one.
            APi_JobStatus(AppConfig.APi_driver_start_job, Job_id);

        } else if (Latitude == null) {
            Toast.makeText(HistoryDetailsActivity.this, "Location not found", Toast.LENGTH_SHORT).show();
        } else {
            APi_JobStatus(AppConfig.APi_driver_end_job, Job_id);
        }


    }


    public void btn_accept_job(View v) {

        // With a null or empty id nothing is sent and no feedback is given; the same holds for
        // reject below.
        if (Job_id != null && !Job_id.equals("")) {
            APi_JobStatus(AppConfig.APi_accept_job, Job_id);
        }

    }

    public void btn_reject_job(View v) {

        if (Job_id != null && !Job_id.equals("")) {
            APi_JobStatus(AppConfig.APi_driver_reject_job, Job_id);
        }

    }

    /**
     * The anonymous listener uses the Job_id argument, which shadows the field. Only an end-job
     * reply with status "success" goes on to the distance lookup. Every other reply that carries a
     * status closes the screen.
     */
    public void APi_JobStatus(String APi, String Job_id) {

        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, APi);

        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {
                if (mJsonObject != null) {
                    try {

                        // A reply without "status" throws JSONException, caught below; that closes
                        // the dialog but keeps the screen open.
                        String status = mJsonObject.getString("status");
                        if (APi.equals(AppConfig.APi_driver_end_job)) {

                            if (status.equals("success")) {

                                JSONObject result = mJsonObject.getJSONObject("result");


                                // Minutes come from the server reply, not from the distance
                                // lookup; they are kept for CollectActivity.
                                Total_Time = result.getString("number_of_minutes");

                                String pick_latitude = result.getString("pick_latitude");
                                String pick_langitude = result.getString("pick_langitude");

                                // Both points are "lat,lng" strings: pickup 31.5/74.3 and a
                                // current fix of 31.6/74.4 give "31.5,74.3" and "31.6,74.4".
                                String origin = pick_latitude + "," + pick_langitude;
                                // Latitude and Longitude are both set in onConnected, and end-job
                                // is only sent once Latitude is non-null.
                                String destination = Double.toString(Latitude) + "," + Double.toString(Longitude);
                                String waypoint = "";
                                // The lookup runs on a background thread, and this callback
                                // carries on at once without waiting for it.
                                new ExecuteTask().execute(origin, destination, waypoint);


                            } else {
                                Toast.makeText(HistoryDetailsActivity.this, status, Toast.LENGTH_SHORT).show();
                                loading.close();
                                finish();
                            }

                        } else if (APi.equals(AppConfig.APi_driver_end_job)) {

                            finish();
                            loading.close();
                        } else {
                            // For accept, reject and start, the screen closes whatever the status;
                            // only a success also shows a toast.
                            if (!status.equals("success")) {
                                finish();
                                loading.close();
                            } else {
                                finish();
                                Toast.makeText(HistoryDetailsActivity.this, status, Toast.LENGTH_SHORT).show();
                                loading.close();
                            }
                        }

                    } catch (JsonSyntaxException jse) {
                        loading.close();
                        Logger.Error("Error while decoding Gson Data: " + jse);
                    } catch (JSONException e) {
                        loading.close();
                        e.printStackTrace();
                    }
                }
                // Also reached after the branches above, so the dialog closes even while the
                // end-job distance lookup is still running.
                loading.close();

            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<>();
                params.put("job_id", Job_id);
                loading.show();
                return params;
            }

            @Override
            public void OnErrorListener(String msg) {

                loading.close();
                if (!TextUtils.isEmpty(msg.toString())) {
                    Toast.makeText(HistoryDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mRequest.Execute(queue);
    }


    /**
     * Reads the entity body line by line with the platform's default charset, joining lines with
     * no separator. On any exception it returns "", because return_text is assigned only after the
     * whole body has been read.
     */
    public String readResponse(HttpResponse res) {
        InputStream is = null;
        String return_text = "";
        try {
            is = res.getEntity().getContent();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();
            return_text = sb.toString();
        } catch (Exception e) {

        }
        return return_text;
    }


    /**
     * Takes origin and destination as its first two params; the network call runs in
     * doInBackground and the reply is handled on the main thread in onPostExecute.
     */
    class ExecuteTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            return PostData(params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // PostData returns an empty string rather than null on failure. Parsing that throws
            // JSONException, which is caught: the driver is told and the screen closes.
            if (result != null) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Takes the first element of the first row, which is the single
                    // origin–destination pair that was asked for.
                    JSONArray elements = jsonObject.getJSONArray("rows").getJSONObject(0).getJSONArray("elements");

                    String distance = elements.getJSONObject(0).getJSONObject("distance").getString("text");
                    String minute = elements.getJSONObject(0).getJSONObject("duration").getString("text");


                    // For example, "1,234 km" becomes "1234 km", and the whitespace split below
                    // leaves "1234" as the distance sent on.
                    if (distance.contains(",")) {
                        distance = distance.replace(",", "");
                    }

                    String[] splited = distance.split("\\s+");

                    Intent i = new Intent(HistoryDetailsActivity.this, CollectActivity.class);
                    i.putExtra("job_id", Job_id);
                    i.putExtra("minute", Total_Time);
                    i.putExtra("distance", splited[0]);
                    startActivity(i);
                    // Once CollectActivity is started, finish() takes this screen off the stack.
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(HistoryDetailsActivity.this, "Distance not found", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }


        }

        /**
         * Sends a GET with units=km and the origin and destination in the query string, and
         * returns the body text; any failure is printed and leaves "" as the result.
         */
        public String PostData(String[] valuse) {
            String s = "";
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(Utils.DistanceMatrixURL + "?units=km&origins=" + valuse[0] + "&destinations=" + valuse[1] + "&key=YOUR_GOOGLE_MAPS_API_KEY");
                HttpResponse httpResponse = httpClient.execute(httpGet);
                s = readResponse(httpResponse);
                // Shut down only after the body has been read; an exception thrown earlier skips
                // this step.
                httpClient.getConnectionManager().shutdown();


            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return s;
        }
    }


    /**
     * Click handler that closes the screen; because back is disabled below, this and the job
     * actions are the ways to leave.
     */
    public void Close_His_Details(View v) {
        finish();
    }

    /**
     * The empty body means the system back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Reads the last cached fix once per connection; if there is none, Latitude stays null and
        // ending a job shows "Location not found".
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);

        if (mLastLocation != null) {
            Latitude = mLastLocation.getLatitude();
            Longitude = mLastLocation.getLongitude();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    protected void onStart() {
        // Connects each time the screen starts, and onConnected then fills in the location.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Disconnects each time the screen stops; any location already read stays in the fields.
        mGoogleApiClient.disconnect();
        super.onStop();
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
