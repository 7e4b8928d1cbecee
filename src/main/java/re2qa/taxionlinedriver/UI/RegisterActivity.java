/*
 * Driver sign-up screen: the form fields are checked in a fixed order, then name, email, phone,
 * password, car registration, country, push token and last known coordinates are posted to the
 * registration endpoint. A GoogleApiClient connected in onStart and disconnected in onStop fills
 * the shared Latitude and Longitude fields from onConnected, and general_Register reads them
 * later. The country spinner's adapter is handed txt_code and two off-screen TextViews, and
 * general_Register reads their text when it builds the request. On a "success" reply the driver's
 * id, image and full name are saved to preferences and HomeActivity is opened.
 */
package re2qa.taxionlinedriver.UI;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import re2qa.taxionlinedriver.Adapters.CountriesListAdapter;
import re2qa.taxionlinedriver.GoogleMaps.GPSTracker;
import re2qa.taxionlinedriver.R;
import re2qa.taxionlinedriver.Utils.AppConfig;
import re2qa.taxionlinedriver.Utils.Loading;
import re2qa.taxionlinedriver.Utils.Utils;
import re2qa.taxionlinedriver.Utils.Validations;
import re2qa.taxionlinedriver.webservices.VolleyResponseListener;
import re2qa.taxionlinedriver.webservices.VolleyStringRequest;

public class RegisterActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    Loading loading;
    Utils utils;
    private RequestQueue queue;

    Button btn_reg_next;

    EditText et_first_name_reg, et_last_name_reg, et_email_reg, et_mobile_number_reg, et_password_reg,
            et_car_reg_no_reg;

    Spinner drp_Country;
    String[] Country_Name_List;
    TextView txt_code;

    /**
     * Built in code rather than found in the layout, so these views are never shown; they only
     * carry the chosen country name and dialing code between the adapter and the request.
     */
    TextView Country_Name;
    TextView Dialing_code;

    GPSTracker gpsTracker;
    GoogleApiClient mGoogleApiClient;

    //****Variables*******

    String Email, Password, Mobile_Number, First_Name, Last_Name;

    /**
     * Boxed so that null can mean "no fix yet"; they are set only in onConnected when a last
     * location exists.
     */
    Double Latitude, Longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_register);

        loading = new Loading(this, "Loading...");
        utils = new Utils();
        Country_Name = new TextView(this);
        Dialing_code = new TextView(this);
        gpsTracker = new GPSTracker(RegisterActivity.this);

        // The queue is taken from utils once here and reused by every registration request made
        // from this screen.
        queue = utils.getRequestQueue(RegisterActivity.this, queue);

        et_first_name_reg = (EditText) findViewById(R.id.et_first_name_reg);
        et_last_name_reg = (EditText) findViewById(R.id.et_last_name_reg);
        et_email_reg = (EditText) findViewById(R.id.et_email_reg);
        txt_code = (TextView) findViewById(R.id.txt_code);
        et_mobile_number_reg = (EditText) findViewById(R.id.et_mobile_number_reg);
        et_password_reg = (EditText) findViewById(R.id.et_password_reg);
        et_car_reg_no_reg = (EditText) findViewById(R.id.et_car_reg_no_reg);

        btn_reg_next = (Button) findViewById(R.id.btn_reg_next);

        //*****Country drop DownList********

        Country_Name_List = getResources().getStringArray(R.array.CountryCodes);
        drp_Country = (Spinner) findViewById(R.id.drp_Country);

        // Both views were created just above with no text, so this branch runs on every onCreate
        // and seeds "Pakistan" and "92,PK" as the default before the adapter is attached.
        if (Country_Name.getText().equals("") && Dialing_code.getText().equals("")) {
            Country_Name.setText("Pakistan");
            Dialing_code.setText("92,PK");
        }

        drp_Country.setAdapter(new CountriesListAdapter(this, Country_Name_List, txt_code, Country_Name, Dialing_code, drp_Country));

        // Tapping the shown dialing code opens the spinner's drop-down, so the code text acts as
        // the country picker.
        txt_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drp_Country.performClick();
            }
        });

        // The client is built once per activity instance with this class as both the connection
        // and failure listener; connect and disconnect happen in onStart and onStop.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

    }

    /**
     * Calls Spinner's declared onDetachedFromWindow through reflection to close an open drop-down;
     * any lookup or invocation failure is printed and otherwise ignored.
     */
    public void hideSpinnerDropDown(Spinner spinner) {
        try {
            Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
            method.setAccessible(true);
            method.invoke(spinner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void general_Register(View v) {

        // Nothing happens when the internet check fails.
        if (Validations.isInternetAvailable(this, true)) {
            // Email is read before validation; the checks below stop at the first empty or invalid
            // field, in form order, and show one toast for it.
            Email = et_email_reg.getText().toString();

            //CheckValidation
            if (utils.isEmpty(et_first_name_reg)) {
                utils.makeToast(RegisterActivity.this, "Please Enter Your First Name");
            } else if (utils.isEmpty(et_last_name_reg)) {
                utils.makeToast(RegisterActivity.this, "Please Enter Your Last Name");
            } else if (utils.isEmpty(et_email_reg)) {
                utils.makeToast(RegisterActivity.this, "Please Enter Your Email");
            } else if (!Validations.isValidEmail(RegisterActivity.this, et_email_reg)) {
                utils.makeToast(this, "Please Enter Valid Email");
            } else if (utils.isEmpty(et_mobile_number_reg)) {
                utils.makeToast(RegisterActivity.this, "Please Enter Your Valid Mobile No");
            } else if (utils.isEmpty(et_password_reg)) {
                utils.makeToast(RegisterActivity.this, "Please Enter Your Password");
            } else if (utils.isEmpty(et_car_reg_no_reg)) {
                utils.makeToast(this, "Please Enter Car Registration Number");
            } else {
                // The shown dialing code text is joined directly to the typed digits, so a code
                // text of "+92" and input "3001234567" give "+923001234567".
                Mobile_Number = txt_code.getText().toString() + et_mobile_number_reg.getText().toString();

                // Two checks: the typed local number alone first, then the combined number, where
                // a non-empty result counts as valid; both failures show the same message.
                if (Utils.isValidPhoneNumber(et_mobile_number_reg.getText().toString().trim())) {

                    if (!Utils.ValidateNumberFromLibPhone(this, Mobile_Number).equalsIgnoreCase("")) {


                        First_Name = et_first_name_reg.getText().toString();
                        Last_Name = et_last_name_reg.getText().toString();
                        Password = et_password_reg.getText().toString();
                        // When no device id is stored yet, displayFirebaseRegId tries to save one,
                        // and the preference is read again below so a newly saved id is sent; if
                        // none was found the token goes out empty.
                        if (utils.readPreferences(this, "Device_id", "").equals("")) {
                            displayFirebaseRegId();
                        }
                        // If no location fix has arrived, Latitude and Longitude are null and are
                        // sent empty.
                        APi_Register(utils.readPreferences(this, "Device_id", ""), Email, First_Name, Last_Name, Password, Mobile_Number, Country_Name.getText().toString(),
                                Dialing_code.getText().toString(), et_car_reg_no_reg.getText().toString(), Latitude == null ? "" : String.valueOf(Latitude), Longitude == null ? "" : String.valueOf(Longitude));
                    } else {
                        Validations.showMessage(this, "Enter Valid Mobile Number");

                    }

                } else {

                    Validations.showMessage(this, "Enter Valid Mobile Number");
                }


            }

        }


    }

    /**
     * Fills the "Device_id" preference from the "regId" value in the "ah_firebase" preferences,
     * falling back to the current Firebase instance token, and shows a toast when neither is
     * available.
     */
    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e("Splash", "Firebase reg id: " + regId);

        if (!TextUtils.isEmpty(regId)) {
            System.out.println("Firebase Reg Id: " + regId);
            utils.savePreferences(RegisterActivity.this, "Device_id",regId);
        } else {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            if (!TextUtils.isEmpty(refreshedToken)) {
                System.out.println("Firebase Reg Id is not received yet! Trying Again: \n" +refreshedToken);
                utils.savePreferences(RegisterActivity.this, "Device_id",refreshedToken);

            }else {
                Toast.makeText(this, "Registration ID Not Received Yet..! You May Not Receive Notifications For Some Time", Toast.LENGTH_SHORT).show();

            }


        }
    }

    /**
     * True only when an active network exists and reports itself connected; each outcome is also
     * logged.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            Log.e("Network Testing", "***Available***");
            return true;
        }
        Log.e("Network Testing", "***Not Available***");
        return false;
    }

    /**
     * Sends one POST to AppConfig.API_Register: the map from OnPreExecute holds the form fields,
     * OnSuccessListener handles the JSON reply and OnErrorListener handles failures, and both of
     * these close the loading dialog.
     */
    public void APi_Register(final String token_id, final String email, final String firstname, final String lastname,
                             final String password, final String mobile, final String Country_Name, final String Dialing_Code,
                             final String Car_Registration_no, final String Driver_Lat, final String Driver_Long) {

        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.API_Register);
        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {
                try {

                    // Any status other than "success" is shown as an already-registered message.
                    if (mJsonObject.getString("status").equals("success")) {
                        JSONObject j = mJsonObject.getJSONObject("result");
                        String user_id = j.getString("id");
                        String user_image = j.getString("driver_image");
                        String first_name = j.getString("driver_first_name");
                        String last_name = j.getString("driver_last_name");

                        // First and last name are joined with a single space and stored as the
                        // display name.
                        String user_name = first_name + " " + last_name;

                        utils.savePreferences(RegisterActivity.this, "user_id", user_id);
                        utils.savePreferences(RegisterActivity.this, "user_image", user_image);
                        utils.savePreferences(RegisterActivity.this, "user_name", user_name);

                        Intent i = new Intent(RegisterActivity.this, HomeActivity.class);
                        startActivity(i);

                    } else {
                        Toast.makeText(RegisterActivity.this, "Driver is already registered ", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try block so the dialog closes even when a key is missing from
                // the reply.
                loading.close();
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<String, String>();

                // The loading dialog opens when the parameters are gathered, and the success or
                // error callback closes it.
                loading.show();
                params.put("token_id", token_id);
                params.put("driver_first_name", firstname);
                params.put("driver_last_name", lastname);
                params.put("email_address", email);
                params.put("phone_number", mobile);
                params.put("driver_password", password);
                params.put("country_name", Country_Name);
                params.put("dialing_code", Dialing_Code);
                params.put("device_type", "A");
                params.put("driver_car_registration_number", Car_Registration_no);
                params.put("driver_latitude", Driver_Lat);
                params.put("driver_lognituide", Driver_Long);
                // Every new driver is registered with the fixed status "Available".
                params.put("driver_status", "Available");
                params.put("device_type", "A");
                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                loading.close();

                if (!TextUtils.isEmpty(msg.toString()))
                    Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
        mRequest.Execute(queue);
    }

    /**
     * Opens MainActivity and finishes this screen; with onBackPressed left empty, the back key
     * does nothing here.
     */
    public void Register_finish(View v) {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {


        // Reads only the last cached location, once per connection; no updates are requested, so
        // the coordinates stay null if none is cached.
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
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
        // Connecting here and disconnecting in onStop means onConnected runs again, and refreshes
        // the coordinates, each time the screen returns to the foreground.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }
}
