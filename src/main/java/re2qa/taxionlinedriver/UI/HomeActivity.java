/*
 * Driver home screen that shows the stored driver name and photo, sends the device's last known
 * position to the server and shows the earnings it returns, and routes button taps to the profile,
 * history, notifications, running-job and sign-out flows. onCreate reads the driver id and push
 * token from preferences, fetching the token through displayFirebaseRegId when none is stored, and
 * builds a location client. onStart connects that client, and onConnected then sends the update,
 * so the id and token must be read before the connection completes. Sign-out clears the same
 * preference keys that login and the token lookup fill in.
 */
package re2qa.taxionlinedriver.UI;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import re2qa.taxionlinedriver.GoogleMaps.GPSTracker;
import re2qa.taxionlinedriver.R;
import re2qa.taxionlinedriver.Utils.AppConfig;
import re2qa.taxionlinedriver.Utils.Loading;
import re2qa.taxionlinedriver.Utils.Logger;
import re2qa.taxionlinedriver.Utils.Utils;
import re2qa.taxionlinedriver.webservices.VolleyResponseListener;
import re2qa.taxionlinedriver.webservices.VolleyStringRequest;

/**
 * Implements the location-client callbacks itself, so the connect call in onStart leads back to
 * onConnected on this instance.
 */
public class HomeActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    Utils utils;
    Loading loading;

    TextView tv_driver_name_home;
    TextView tv_dirver_amount_home;

    CircleImageView img_profile_home;

    private RequestQueue queue;
    String user_id;
    /**
     * Push token sent as token_id with each location update; it starts empty and is filled from
     * preferences in onCreate.
     */
    String Device_ID = "";
    String dirver_amount = "";
    GoogleApiClient mGoogleApiClient;
    /**
     * Last coordinates seen in onConnected. They are boxed so that null means no fix yet, and they
     * are kept across reconnects so a later connection without a fresh fix can resend them.
     */
    Double Latitude;
    Double Longitude;
    GPSTracker gpsTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        tv_driver_name_home = (TextView) findViewById(R.id.tv_driver_name_home);
        tv_dirver_amount_home = (TextView) findViewById(R.id.tv_dirver_amount_home);
        img_profile_home = (CircleImageView) findViewById(R.id.img_profile_home);
        gpsTracker = new GPSTracker(HomeActivity.this);
        utils = new Utils();
        // Single queue that both API methods below enqueue their requests on.
        queue = utils.getRequestQueue(this, queue);
        loading = new Loading(this, "Loading....");
        // Empty string when nobody is logged in; it is still sent unchanged as driver_id.
        user_id = utils.readPreferences(HomeActivity.this, "user_id", "");

        // Only prompts the user. The activity carries on, and onConnected simply sends nothing if
        // no usable fix turns up.
        if (!gpsTracker.canGetLocation()) {
            gpsTracker.showSettingsAlert();
        }
        // The field is always null on a fresh instance, so the client is built once per activity
        // and connected later in onStart.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        Device_ID = utils.readPreferences(this, "Device_id", "");
        // With no stored token, displayFirebaseRegId tries to save one and the key is read again.
        // If that attempt also finds nothing, Device_ID stays empty and updates send an empty
        // token_id.
        if (Device_ID == null || Device_ID.equals("")) {
            displayFirebaseRegId();
            Device_ID = utils.readPreferences(this, "Device_id", "");
        }
    }

    /**
     * Refreshes the header from preferences. The photo is loaded only when a URL is stored, so an
     * empty value leaves whatever image the layout already shows.
     */
    public void setData() {
        tv_driver_name_home.setText(utils.readPreferences(HomeActivity.this, "user_name", ""));
        String user_image = utils.readPreferences(HomeActivity.this, "user_image", "");
        if (user_image != null && !user_image.equals("")) {
            Picasso.with(HomeActivity.this).load(user_image).into(img_profile_home);
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the name and photo are read from preferences again each time
        // the screen comes back into view.
        setData();
        super.onResume();
    }

    public void btnProfile_Home(View view) {
        Intent i = new Intent(HomeActivity.this, ProfileActivity.class);
        startActivity(i);
    }

    public void btnHistory_Home(View view) {
        Intent i = new Intent(HomeActivity.this, HistoryActivity.class);
        startActivity(i);
    }

    /**
     * Clears the session keys, including Device_id so the next home screen looks up the token
     * afresh, then opens MainActivity and finishes so Back cannot return here.
     */
    public void btnSignout_Home(View view) {
        utils.savePreferences(HomeActivity.this, "user_image", "");
        utils.savePreferences(HomeActivity.this, "user_name", "");
        utils.savePreferences(HomeActivity.this, "user_id", "");
        utils.savePreferences(HomeActivity.this, "Device_id", "");
        Intent i = new Intent(HomeActivity.this, MainActivity.class);
        startActivity(i);
        finish();
    }

    public void btn_ride_running(View view) {
        // Asks the server for the driver's current job; the reply decides whether the details
        // screen opens.
        APi_JobDetail(AppConfig.APi_driver_running_job_detail, user_id);
    }

    public void btnNotifications(View view) {
        Intent i = new Intent(HomeActivity.this, NotificationsActivity.class);
        startActivity(i);
    }

    /**
     * Posts driver_id to the given endpoint. A status of "error" shows a no-job toast. Otherwise
     * the fields of the result object are copied into extras, with first_name and last_name joined
     * by a space, and HistoryDetailsActivity is opened. Any missing field throws JSONException,
     * which is also reported as no job found.
     */
    public void APi_JobDetail(String APi, final String driver_id) {
        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, APi);
        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {
                if (mJsonObject != null) {
                    try {
                        String status = mJsonObject.getString("status");
                        if (status != null && status.equals("error")) {
                            Toast.makeText(HomeActivity.this, "Sorry! No Job Found.", Toast.LENGTH_SHORT).show();
                        } else {
                            JSONObject result = mJsonObject.getJSONObject("result");
                            Intent i = new Intent(HomeActivity.this, HistoryDetailsActivity.class);
                            String Customer_Name = result.getString("first_name") + " " + result.getString("last_name");
                            i.putExtra("Customer_Name", Customer_Name);
                            i.putExtra("pick_location", result.getString("pick_location"));
                            i.putExtra("drop_location", result.getString("destination_location"));
                            i.putExtra("time", result.getString("hire_date_time"));
                            i.putExtra("user_image", result.getString("user_image"));
                            i.putExtra("user_mobile", result.getString("phone_number"));
                            i.putExtra("job_status", result.getString("job_status"));
                            i.putExtra("Job_id", result.getString("job_id"));
                            i.putExtra("fair_estimate", result.getString("fair_estimate"));
                            startActivity(i);
                            loading.close();
                        }
                    } catch (JsonSyntaxException jse) {
                        Toast.makeText(HomeActivity.this, "Sorry! No Job Found.", Toast.LENGTH_SHORT).show();
                        loading.close();
                        Logger.Error("Error while decoding Gson Data: " + jse);
                    } catch (JSONException e) {
                        Toast.makeText(HomeActivity.this, "Sorry! No Job Found.", Toast.LENGTH_SHORT).show();
                        loading.close();
                        e.printStackTrace();
                    }
                }
                // Runs after every branch, including a null reply, so the spinner is closed even
                // when nothing above closed it.
                loading.close();
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", driver_id);
                // The spinner is shown while the params are built, so every reply path below must
                // close it.
                loading.show();
                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                loading.close();
                Toast.makeText(HomeActivity.this, "Sorry! No Job Found.", Toast.LENGTH_SHORT).show();
                // Two toasts can follow each other: the generic one, then the request layer's own
                // message when it is not empty.
                if (!TextUtils.isEmpty(msg.toString())) {
                    Toast.makeText(HomeActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRequest.Execute(queue);
    }

    /**
     * Reports the driver's position and push token, then shows the earnings the server returns.
     * The same values go both into the query string of a GET URL and into the params map from
     * OnPreExecute.
     */
    public void APi_UpdateDriverData(final String driver_id, final String driver_latitude, final String driver_lognituide, final String token_id) {
        // For driver 7 at 12.5, 77.25 the URL ends with
        // ?driver_id=7&driver_latitude=12.5&driver_lognituide=77.25, then token_id set to the
        // token, then &device_type=A.
        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.GET, AppConfig.APi_update_driver_location + "?driver_id=" + driver_id + "&driver_latitude=" + driver_latitude + "&driver_lognituide=" + driver_lognituide + "&token_id=" + token_id + "&device_type=A");
        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {
                if (mJsonObject != null) {
                    loading.close();
                    try {
                        dirver_amount = mJsonObject.getString("dirver_amount");
                        // An empty amount is shown as "Rs: 0". A missing key throws instead and
                        // leaves the label unchanged.
                        if (dirver_amount != null && !dirver_amount.equals("")) {
                            tv_dirver_amount_home.setText("Rs: " + dirver_amount);
                        } else {
                            tv_dirver_amount_home.setText("Rs: 0");
                        }
                        loading.close();
                    } catch (JSONException e) {
                        loading.close();
                        e.printStackTrace();
                    }
                }
                loading.close();
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", driver_id);
                params.put("driver_latitude", driver_latitude);
                params.put("driver_lognituide", driver_lognituide);
                params.put("token_id", token_id);
                // Fixed device type, the same value that is placed in the URL.
                params.put("device_type", "A");
                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                loading.close();
                if (!TextUtils.isEmpty(msg.toString())) {
                    Toast.makeText(HomeActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRequest.Execute(queue);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Can be null when the fused provider has no cached fix.
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            Latitude = mLastLocation.getLatitude();
            Longitude = mLastLocation.getLongitude();
            // A reading of exactly 0.0 on either axis counts as no fix and is not sent.
            if (Latitude != null && Latitude != 0.0 && Longitude != null && Longitude != 0.0) {
                APi_UpdateDriverData(user_id, String.valueOf(Latitude), String.valueOf(Longitude), Device_ID);
            }
        } else {
            // No new fix, so the coordinates kept from an earlier connection are resent if there
            // are any. On the first connection both are still null and nothing is sent.
            if (Latitude != null && Latitude != 0.0 && Longitude != null && Longitude != 0.0) {
                APi_UpdateDriverData(user_id, String.valueOf(Latitude), String.valueOf(Longitude), Device_ID);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    protected void onStart() {
        // Connecting here and disconnecting in onStop means onConnected, and so a location upload,
        // runs each time the screen becomes visible.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Reads the Firebase reg id (or the current token)
     * and stores it as the device id
     */
    private void displayFirebaseRegId() {
        // The regId stored in the ah_firebase preference file is preferred over the live instance
        // token. When both are empty, only a toast is shown and Device_id stays unset, so the
        // re-read in onCreate gets the empty default.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e("Splash", "Firebase reg id: " + regId);

        if (!TextUtils.isEmpty(regId)) {
            System.out.println("Firebase Reg Id: " + regId);
            utils.savePreferences(this, "Device_id", regId);
        } else {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            if (!TextUtils.isEmpty(refreshedToken)) {
                System.out.println("Firebase Reg Id is not received yet! Trying Again: \n" + refreshedToken);
                utils.savePreferences(this, "Device_id", refreshedToken);

            } else {
                Toast.makeText(this, "Registration ID Not Received Yet..!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
