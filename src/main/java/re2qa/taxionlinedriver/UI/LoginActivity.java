/*
 * Email-and-password sign-in for drivers. Login_User checks connectivity and the two fields in
 * order, then APi_Login posts them together with the stored push token. On success the driver's
 * id, photo URL and full name are saved to preferences, and HomeActivity replaces this screen. The
 * Facebook SDK is set up before the layout is inflated, and it receives activity results through
 * its callback manager.
 */
package re2qa.taxionlinedriver.UI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.widget.LoginButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import re2qa.taxionlinedriver.R;
import re2qa.taxionlinedriver.Utils.AppConfig;
import re2qa.taxionlinedriver.Utils.Loading;
import re2qa.taxionlinedriver.Utils.Utils;
import re2qa.taxionlinedriver.Utils.Validations;
import re2qa.taxionlinedriver.webservices.VolleyResponseListener;
import re2qa.taxionlinedriver.webservices.VolleyStringRequest;

public class LoginActivity extends AppCompatActivity {
    Utils utils;
    EditText et_email, et_password;
    Loading loading;
    CallbackManager callbackManager;
    String Device_id;
    LoginButton facebook_btn;

    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because Facebook widgets need the SDK initialized by the time
        // they are inflated.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_login);
        loading = new Loading(LoginActivity.this, "Loading...");
        utils = new Utils();
        queue = utils.getRequestQueue(this, queue);
        et_email = (EditText) findViewById(R.id.et_Email_login);
        et_password = (EditText) findViewById(R.id.et_password_login);
        // Read only once, here. It may be empty if no token has been stored yet, and it is sent as
        // driver_token_id.
        Device_id = utils.readPreferences(this, "Device_id", "");
    }

    /**
     * Checks stop at the first failure: no connection, empty email, empty password, then email
     * format, each with its own message. For example, a blank email with a blank password reports
     * only the email.
     */
    public void Login_User(View view) {
        if (Validations.isInternetAvailable(this, true)) {
            if (utils.isEmpty(et_email)) {
                utils.makeToast(LoginActivity.this, "Please Enter an email");
            } else if (utils.isEmpty(et_password)) {
                utils.makeToast(LoginActivity.this, "Please Enter password");
            } else if (!Validations.isValidEmail(LoginActivity.this, et_email)) {
                utils.makeToast(LoginActivity.this, "Please Enter Valid Email");
            } else {
                APi_Login(et_email.getText().toString(), et_password.getText().toString(), Device_id);
            }
        }
    }

    /**
     * Any status other than "success" is reported as wrong credentials. A reply without a status
     * key throws JSONException, which only closes the spinner and shows no message.
     */
    public void APi_Login(final String email, final String password, final String driver_token_id) {
        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.API_Login);
        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {
                try {
                    if (!mJsonObject.getString("status").equals("success")) {
                        loading.close();
                        Toast.makeText(LoginActivity.this, "Email or Password is incorrect", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject j = mJsonObject.getJSONObject("data");
                        String user_id = j.getString("id");
                        String user_image = j.getString("driver_image");
                        String first_name = j.getString("driver_first_name");
                        String last_name = j.getString("driver_last_name");
                        // Saved as first and last name joined by one space; the home screen shows
                        // this value unchanged.
                        String user_name = first_name + " " + last_name;
                        utils.savePreferences(LoginActivity.this, "user_id", user_id);
                        utils.savePreferences(LoginActivity.this, "user_image", user_image);
                        utils.savePreferences(LoginActivity.this, "user_name", user_name);
                        Toast.makeText(LoginActivity.this, "Logged In", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                        startActivity(i);
                        // finish takes login off the back stack, so Back from the home screen does
                        // not return here.
                        finish();
                        loading.close();

                    }
                } catch (JSONException e) {
                    loading.close();
                    e.printStackTrace();
                }
                // Closes the spinner on every path, whichever branch ran above.
                loading.close();
            }

            @Override
            public Map<String, String> OnPreExecute() {
                // The spinner opens when the request is built, and every outcome below closes it.
                loading.show();
                Map<String, String> params = new HashMap<String, String>();
                params.put("email_address", email);
                params.put("password", password);
                params.put("driver_token_id", driver_token_id);
                params.put("device_type", "A");
                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                loading.close();
                if (!TextUtils.isEmpty(msg.toString())) {
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRequest.Execute(queue);
    }

    public void login_finish(View view) {
        Intent i = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Also finishes this screen, so Back from the forgot-password flow does not return to it.
     */
    public void open_forgetpassword(View view) {
        Intent i = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
    }

    /**
     * The empty body turns the Back key off here; login_finish is the way out to MainActivity.
     */
    @Override
    public void onBackPressed() {

    }
}
