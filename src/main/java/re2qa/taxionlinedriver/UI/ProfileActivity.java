/*
 * Shows the signed-in driver's profile, lets the driver unlock the fields, edit them, take a
 * camera photo, and post the result to the server. onCreate builds the views, locks the fields and
 * calls APi_UserData, whose response fills the fields and stores the saved dialing code in the
 * dialing_code field. Edit_profile unlocks the fields and attaches the country picker. Submit_data
 * validates the input, relocks the fields and calls APi_Update_Account with the field values, the
 * Base64 photo from onActivityResult and the last location read in onConnected. The Google API
 * client connects in onStart and disconnects in onStop, so Latitude and Longitude stay null until
 * a connection reports a last known location.
 */
package re2qa.taxionlinedriver.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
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

/**
 * Acts as its own connection and failure listener for the Google API client built in onCreate.
 */
public class ProfileActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    EditText et_first_name_setting, et_last_name_setting, et_email_setting, et_mobile_number_setting;
    /**
     * Country_Name and Dialing_code are created in code rather than found in the layout; they only
     * hold the country text that Submit_data sends.
     */
    TextView txt_code_setting, tv_driver_status_setting, tv_edit_ac_setting, Country_Name, Dialing_code;

    ImageView img_profile_settings, img_camera_settings;
    Button btn_setting_submit;
    private RequestQueue queue;
    Utils utils;
    String user_id;
    GPSTracker gpsTracker;
    Loading loading;
    Spinner drp_Country, drp_Driver_Status;

    TextView txt_code;
    String[] Country_Name_List;
    /**
     * Set from the profile response in the "<code>,<ISO>" form; Edit_profile looks it up in
     * Country_Name_List to preselect the picker, so it stays empty until APi_UserData succeeds.
     */
    String dialing_code = "";
    private final Context context = this;

    /**
     * Empty until a camera photo is taken; Submit_data checks whether it is empty to choose
     * between sending the new image and sending an empty driver_image.
     */
    String User_Imgae_Base64 = "";
    String user_image = "";
    /**
     * Stays "No" until the status label is tapped, so the selection callback the spinner fires
     * when its adapter is set does not overwrite the status loaded from the server.
     */
    String click = "No";
    /**
     * Both stay null until onConnected gets a location, and Submit_data sends empty strings in
     * that case.
     */
    Double Latitude,Longitude;
    GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        utils = new Utils();
        gpsTracker = new GPSTracker(ProfileActivity.this);
        // Both requests on this screen are executed on this one queue.
        queue = utils.getRequestQueue(this, queue);
        loading = new Loading(ProfileActivity.this, "Loading...");

        et_first_name_setting = (EditText) findViewById(R.id.et_first_name_setting);
        et_last_name_setting = (EditText) findViewById(R.id.et_last_name_setting);
        et_email_setting = (EditText) findViewById(R.id.et_email_setting);
        txt_code_setting = (TextView) findViewById(R.id.txt_code_setting);
        tv_driver_status_setting = (TextView) findViewById(R.id.tv_driver_status_setting);
        tv_edit_ac_setting = (TextView) findViewById(R.id.tv_edit_ac_setting);
        et_mobile_number_setting = (EditText) findViewById(R.id.et_mobile_number_setting);

        img_profile_settings = (ImageView) findViewById(R.id.img_profile_settings);
        img_camera_settings = (ImageView) findViewById(R.id.img_camera_settings);
        btn_setting_submit = (Button) findViewById(R.id.btn_setting_submit);
        Country_Name = new TextView(this);
        Dialing_code = new TextView(this);

        drp_Country = (Spinner) findViewById(R.id.drp_Country);
        drp_Driver_Status = (Spinner) findViewById(R.id.drp_Driver_Status);
        txt_code = (TextView) findViewById(R.id.txt_code_setting);
        // The client is built here and nowhere else; onStart connects it and onStop disconnects
        // it, so connection callbacks arrive only while the screen is started.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // Edit_profile finds dialing_code in this array by exact string equality, so a
        // preselection needs an entry equal to the server's value.
        Country_Name_List = getResources().getStringArray(R.array.CountryCodes);

        // Read from the "user_id" preference; LogOut clears the same key.
        user_id = utils.readPreferences(ProfileActivity.this, "user_id", "");

        // Starting country values; Submit_data sends whatever these holders contain at submit
        // time.
        if (Country_Name.getText().equals("") && Dialing_code.getText().equals("")) {
            Country_Name.setText("Pakistan");
            Dialing_code.setText("92,PK");
        }

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.Driver_status_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        drp_Driver_Status.setAdapter(adapter);
        drp_Driver_Status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The label's text is what Submit_data sends as driver_status, so a spinner choice
                // only reaches it after the label was tapped.
                if (!click.equals("No")) {
                    tv_driver_status_setting.setText(adapterView.getItemAtPosition(i).toString());

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Tapping the label opens the status spinner's drop-down.
        tv_driver_status_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click = "yes";

                drp_Driver_Status.performClick();
            }
        });


        // The request is asynchronous; the fields below are locked at once and filled when the
        // response arrives.
        APi_UserData(user_id);
        // Focus is turned off to lock the fields; Edit_profile restores it through
        // setFocusableInTouchMode(true), which also makes a view focusable again.
        et_first_name_setting.setFocusable(false);
        et_last_name_setting.setFocusable(false);
        et_mobile_number_setting.setFocusable(false);
        et_email_setting.setFocusable(false);
        // These calls must come after the setOnClickListener calls above, because attaching a
        // click listener makes a view clickable; without them the status label would open the
        // picker before Edit_profile runs.
        txt_code_setting.setClickable(false);
        tv_driver_status_setting.setClickable(false);

    }

    /**
     * Starts the camera with request code 0, the code onActivityResult checks; with no output Uri
     * the camera returns only a small thumbnail in the "data" extra.
     */
    public void captutre_image(View v) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, 0);
    }

    /**
     * Removes the lock icons, makes the fields editable and shows the submit and camera controls;
     * Submit_data undoes each step once the phone number passes validation.
     */
    public void Edit_profile(View v) {
        et_first_name_setting.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        et_last_name_setting.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        et_mobile_number_setting.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        et_email_setting.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tv_driver_status_setting.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tv_driver_status_setting.setClickable(true);

        et_first_name_setting.setFocusableInTouchMode(true);
        et_last_name_setting.setFocusableInTouchMode(true);
        et_mobile_number_setting.setFocusableInTouchMode(true);
        et_email_setting.setFocusableInTouchMode(true);
        txt_code_setting.setClickable(true);
        // A new adapter is built on every call and is given txt_code, the two holder views and the
        // spinner; Submit_data reads the holders afterwards.
        drp_Country.setAdapter(new CountriesListAdapter(ProfileActivity.this, Country_Name_List, txt_code, Country_Name, Dialing_code, drp_Country));
        // The picker starts at the loaded country, so an edit that picks none keeps it.
        int country = Arrays.asList(Country_Name_List).indexOf(dialing_code);
        // indexOf returns -1 when dialing_code is empty, "N/A" or not in the list, and the spinner
        // then stays at its default position.
        if (country >= 0) {
            drp_Country.setSelection(country);
        }
        // txt_code and txt_code_setting are found by the same id, so they are one widget; this
        // listener and the enable and clickable changes all apply to it.
        txt_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drp_Country.performClick();
            }
        });
        btn_setting_submit.setVisibility(View.VISIBLE);
        img_camera_settings.setVisibility(View.VISIBLE);
        txt_code_setting.setEnabled(true);


    }

    /**
     * Checks run in order and stop at the first failure with a toast; nothing happens at all
     * unless Validations.isInternetAvailable passes.
     */
    public void Submit_data(View v) {
        if (Validations.isInternetAvailable(ProfileActivity.this, true)) {


            if (utils.isEmpty(et_first_name_setting)) {
                utils.makeToast(ProfileActivity.this, "Please Enter Your First Name");
            } else if (utils.isEmpty(et_last_name_setting)) {
                utils.makeToast(ProfileActivity.this, "Please Enter Your Last Name");
            } else if (utils.isEmpty(et_email_setting)) {
                utils.makeToast(ProfileActivity.this, "Please Enter Your Email");
            } else if (!Validations.isValidEmail(ProfileActivity.this, et_email_setting)) {
                utils.makeToast(ProfileActivity.this, "Please Enter Valid Email");
            } else if (utils.isEmpty(et_mobile_number_setting) || et_mobile_number_setting.getText().toString().equals("N/A")) {
                utils.makeToast(ProfileActivity.this, "Please Enter Your Valid Mobile No");
            } else if ((et_mobile_number_setting.getText().toString().equals("N/A"))) {
                utils.makeToast(ProfileActivity.this, "Please Enter Your Valid Mobile No");
            } else {
                // Puts the shown code in front of the local number, e.g. "+92" and "3001234567"
                // give "+923001234567", the same form that APi_UserData strips back apart.
                String Mobile = txt_code_setting.getText().toString() + et_mobile_number_setting.getText().toString();

                // A non-empty result from ValidateNumberFromLibPhone counts as valid; an empty
                // result leaves the fields editable and shows the toast below.
                if (!Utils.ValidateNumberFromLibPhone(ProfileActivity.this, Mobile).equalsIgnoreCase("")) {
                    // Puts the screen back into the locked state that onCreate sets up, before the
                    // request is sent.
                    et_first_name_setting.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_lock, 0);
                    et_last_name_setting.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_lock, 0);
                    et_mobile_number_setting.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_lock, 0);
                    et_email_setting.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_lock, 0);
                    tv_driver_status_setting.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_lock, 0);
                    tv_driver_status_setting.setClickable(false);
                    txt_code_setting.setEnabled(false);
                    btn_setting_submit.setVisibility(View.GONE);
                    img_camera_settings.setVisibility(View.GONE);
                    et_first_name_setting.setFocusable(false);
                    et_last_name_setting.setFocusable(false);
                    et_mobile_number_setting.setFocusable(false);
                    et_email_setting.setFocusable(false);
                    txt_code_setting.setClickable(false);
                    if (User_Imgae_Base64 != null & !User_Imgae_Base64.equals("")) {
                        // A Firebase id is only fetched when none is stored yet; the preference is
                        // read again in the call below, so an id saved by displayFirebaseRegId is
                        // sent.
                        if (utils.readPreferences(ProfileActivity.this, "Device_id", "").equals("")) {
                            displayFirebaseRegId();

                        }
                        APi_Update_Account(user_id, et_email_setting.getText().toString(),
                                et_first_name_setting.getText().toString(), et_last_name_setting.getText().toString(),
                                Mobile, Country_Name.getText().toString(),
                                Dialing_code.getText().toString(), User_Imgae_Base64,
                                Latitude == null ? "" : String.valueOf(Latitude), Longitude == null ? "" : String.valueOf(Longitude),
                                tv_driver_status_setting.getText().toString(), utils.readPreferences(ProfileActivity.this, "Device_id", ""));
                    } else {
                        // Same flow as above, but without a new photo driver_image is sent as an
                        // empty string.
                        if (utils.readPreferences(ProfileActivity.this, "Device_id", "").equals("")) {
                            displayFirebaseRegId();

                        }
                        user_image = utils.readPreferences(ProfileActivity.this, "user_image", "");
                        APi_Update_Account(user_id, et_email_setting.getText().toString(),
                                et_first_name_setting.getText().toString(), et_last_name_setting.getText().toString(),
                                Mobile, Country_Name.getText().toString(),
                                Dialing_code.getText().toString(), "",
                                Latitude == null ? "" : String.valueOf(Latitude), Longitude == null ? "" : String.valueOf(Longitude),
                                tv_driver_status_setting.getText().toString(), utils.readPreferences(ProfileActivity.this, "Device_id", ""));

                    }


                } else {
                    utils.makeToast(ProfileActivity.this, "Please Enter Your Valid Mobile No");
                }


            }
        }


    }

    /**
     * Clears the three stored profile keys but leaves Device_id, then starts MainActivity and
     * closes this screen.
     */
    public void LogOut(View v) {
        utils.savePreferences(ProfileActivity.this, "user_image", "");
        utils.savePreferences(ProfileActivity.this, "user_name", "");
        utils.savePreferences(ProfileActivity.this, "user_id", "");
        Intent i = new Intent(ProfileActivity.this, MainActivity.class);
        startActivity(i);
        finish();

    }

    /**
     * OnPreExecute builds the form parameters and shows the loading dialog; both response paths
     * close the dialog again, on success after finish() has been called.
     */
    public void APi_Update_Account(final String user_id, final String email, final String firstname,
                                   final String lastname, final String mobile,
                                   final String Country_Name, final String Dialing_Code,
                                   final String User_Imgae_Base64,
                                   final String Driver_Lat, final String Driver_Long,
                                   final String Driver_Status, final String token_id) {
        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.APi_updateProfile);
        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {
                // status starts empty, so a missing or unreadable status ends in the non-success
                // toast below.
                String status = "", user_image = "", first_name = "", last_name = "";
                try {
                    status = mJsonObject.getString("status");
                    // Only a successful update is saved and closes the screen.
                    if (status.equals("success")) {
                        JSONObject j = mJsonObject.getJSONObject("result");

                        user_image = j.getString("driver_image");
                        first_name = j.getString("driver_first_name");
                        last_name = j.getString("driver_last_name");
                        String user_name = first_name + " " + last_name;

                        utils.savePreferences(ProfileActivity.this, "user_image", user_image);
                        utils.savePreferences(ProfileActivity.this, "user_name", user_name);
                        utils.makeToast(ProfileActivity.this, "Your Account Updated Successfully");
                        finish();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so a JSON error and any status other than "success"
                // both show this toast.
                if (!status.equals("success")) {
                    Toast.makeText(ProfileActivity.this, "Your account has been susspended", Toast.LENGTH_SHORT).show();

                }
                loading.close();
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<String, String>();
                loading.show();
                params.put("driver_id", user_id);
                params.put("driver_first_name", firstname);
                params.put("driver_last_name", lastname);
                params.put("email_address", email);
                params.put("phone_number", mobile);
                params.put("country_name", Country_Name);
                params.put("dialing_code", Dialing_Code);
                params.put("driver_image", User_Imgae_Base64);
                // device_type is fixed; driver_image holds either the Base64 PNG or an empty
                // string.
                params.put("device_type", "A");
                params.put("driver_latitude", Driver_Lat);
                params.put("driver_lognituide", Driver_Long);
                params.put("driver_status", Driver_Status);
                params.put("token_id", token_id);

                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                loading.close();
                // An empty error message shows no toast; the dialog is closed either way.
                if (!TextUtils.isEmpty(msg.toString())) {
                    Toast.makeText(ProfileActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRequest.Execute(queue);
    }


    /**
     * Fetches the profile by user_id and writes it into the fields; it also stores dialing_code
     * for Edit_profile and shows the location settings prompt when GPSTracker reports it cannot
     * get a location.
     */
    public void APi_UserData(final String user_id) {
        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.APiUserData);
        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {
                String status = "", user_image = "", first_name = "", last_name = "",
                        user_email = "", user_mobile = "";
                try {
                    status = mJsonObject.getString("status");
                    // A missing key throws JSONException and skips the rest of the block, so
                    // fields set before it keep their new values and later ones stay as they were.
                    JSONObject j = mJsonObject.getJSONObject("result");

                    user_image = j.getString("driver_image");
                    first_name = j.getString("driver_first_name");
                    last_name = j.getString("driver_last_name");
                    user_email = j.getString("driver_email");
                    dialing_code = j.getString("dialing_code");
                    user_mobile = j.getString("phone_number");
                    tv_driver_status_setting.setText(j.getString("driver_status"));
                    et_first_name_setting.setText(first_name);
                    et_last_name_setting.setText(last_name);
                    et_email_setting.setText(user_email);
                    if (!dialing_code.equals("N/A") && !dialing_code.equals("")) {
                        // dialing_code has the form "<code>,<country ISO>"
                        String[] separated = dialing_code.split(",");
                        // Example: "92,PK" gives Code "92" and Country_ISO "pk".
                        String Code = separated[0];
                        String Country_ISO = separated[1].toLowerCase();
                        txt_code_setting.setText("+" + Code);
                        String fullcode = "+" + Code;
                        System.out.println(user_mobile.replace(fullcode, ""));
                        // Removes the "+<code>" prefix so only the local part is editable; e.g.
                        // "+923001234567" with code 92 shows "3001234567", and Submit_data adds
                        // the prefix back.
                        et_mobile_number_setting.setText(user_mobile.replace(fullcode, ""));

                        // Looks up a drawable named by the lowercase ISO code, such as "pk";
                        // getIdentifier returns 0 when no such drawable exists, and that sets no
                        // icon.
                        int imgResource = getResources().getIdentifier("drawable/" + Country_ISO, null, context.getPackageName());
                        txt_code_setting.setCompoundDrawablesWithIntrinsicBounds(imgResource, 0, 0, 0);
                    } else {
                        et_mobile_number_setting.setText("");
                        txt_code_setting.setText("");
                        txt_code_setting.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    }
                    if (user_image != null && !user_image.equals("")) {
                        // Picasso loads the image asynchronously into the view.
                        Picasso.with(ProfileActivity.this).load(user_image).into(img_profile_settings);

                    }
                    // This is inside the try block, so a JSON error skips the location settings
                    // prompt.
                    if (!gpsTracker.canGetLocation()) {
                        gpsTracker.showSettingsAlert();
                    }



                } catch (JSONException e) {
                    loading.close();

                    Toast.makeText(ProfileActivity.this, "No Record Found", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                // status stays empty if reading it failed, so a parse error at that key shows both
                // this toast and "No Record Found"; a failure at a later key shows only the
                // latter.
                if (!status.equals("success")) {
                    loading.close();
                    Toast.makeText(ProfileActivity.this, "Your Account has been susspended", Toast.LENGTH_SHORT).show();

                }
                loading.close();
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<String, String>();
                loading.show();
                // This request sends the id as "user_id", while the update request sends it as
                // "driver_id".
                params.put("user_id", user_id);

                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                loading.close();
                if (!TextUtils.isEmpty(msg.toString())) {
                    Toast.makeText(ProfileActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRequest.Execute(queue);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // camera result: show the thumbnail and keep it as Base64 for upload
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bitmap bp = (Bitmap) data.getExtras().get("data");
                img_profile_settings.setImageBitmap(bp);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless and ignores the quality argument; the encoded thumbnail is what
                // Submit_data uploads.
                bp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                // Base64.DEFAULT wraps its output into lines, so the string contains newline
                // characters.
                User_Imgae_Base64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            }
        }
    }

    /**
     * Opens HomeActivity explicitly and finishes this screen; this is the way out, since the back
     * key is ignored.
     */
    public void Settings_finish(View v) {
        Intent i = new Intent(ProfileActivity.this, HomeActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * The empty body with no super call makes the back key do nothing; the screen is left through
     * Settings_finish, LogOut or a successful update.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Stores the Firebase registration id as "Device_id", falling back to the current token
     */
    private void displayFirebaseRegId() {
        // Reads "regId" from the private "ah_firebase" preferences; this class only reads that
        // file.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e("Splash", "Firebase reg id present: " + !TextUtils.isEmpty(regId));

        if (!TextUtils.isEmpty(regId)) {
            System.out.println("Firebase Reg Id received");
            utils.savePreferences(ProfileActivity.this, "Device_id", regId);
        } else {
            // When no id is stored, the current token is used instead; if that is empty too, only
            // a toast is shown, Device_id stays empty, and the update sends an empty token_id.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            if (!TextUtils.isEmpty(refreshedToken)) {
                System.out.println("Firebase Reg Id is not received yet! Trying Again: token refreshed");
                utils.savePreferences(ProfileActivity.this, "Device_id", refreshedToken);
            } else {
                Toast.makeText(ProfileActivity.this, "Registration ID Not Received Yet..! You May Not Receive Notifications For Some Time", Toast.LENGTH_SHORT).show();

            }
        }
    }
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Reads one last known location per connection; it is null when none is available, and
        // Latitude and Longitude then keep their earlier values.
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
        // Connecting on every start lets onConnected refresh the location each time the screen
        // returns.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Disconnecting here stops connection callbacks while the screen is stopped.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
