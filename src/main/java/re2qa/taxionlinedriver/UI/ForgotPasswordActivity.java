/*
 * Lets a user request a password reset by email. The reset button handler checks connectivity and
 * the email field, then posts the address to the forgot-password endpoint through the Volley queue
 * created in onCreate. A success status shows a hint to check email and opens the login screen.
 * Any other status, including a missing one, is reported as an unknown user. The back button is
 * ignored, so this page is left through the close handler or a successful reset.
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

public class ForgotPasswordActivity extends AppCompatActivity {

    private RequestQueue queue;
    EditText et_Email_reset_password;
    Loading loading;
    Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        utils = new Utils();
        loading = new Loading(this, "Loading...");
        queue = utils.getRequestQueue(this, queue);
        et_Email_reset_password = (EditText) findViewById(R.id.et_Email_reset_password);
    }

    public void ForgetPassword(View v) {
        // Nothing is validated or sent when no connection is available.
        if (Validations.isInternetAvailable(this, true)) {
            // Emptiness is checked before format, so an empty field gets its own message instead
            // of the invalid-email one.
            if (utils.isEmpty(et_Email_reset_password)) {
                utils.makeToast(this, "Please Enter Your Email");
            } else if (!Validations.isValidEmail(this, et_Email_reset_password)) {
                utils.makeToast(this, "Please Enter Valid Email");
            } else {
                APi_ForgotPassword(et_Email_reset_password.getText().toString());
            }
        }
    }

    public void APi_ForgotPassword(final String email) {

        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.API_Forget_password);
        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {
                // Starting from "" means a response with no status, or a JSON error, falls through
                // to the "User Not Found" branch.
                String status = "";
                try {
                    status = mJsonObject.getString("status");
                } catch (JSONException e) {
                    loading.close();
                    e.printStackTrace();
                }

                if (!status.equals("success")) {
                    loading.close();
                    Toast.makeText(ForgotPasswordActivity.this, "User Not Found ", Toast.LENGTH_SHORT).show();
                } else {
                    loading.close();
                    utils.makeToast(ForgotPasswordActivity.this, "Please check your Email For new password");
                    // This screen is not finished here, so it stays on the back stack under the
                    // login screen.
                    Intent i = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
                    startActivity(i);
                }
            }

            @Override
            public Map<String, String> OnPreExecute() {
                // The dialog shown here is closed by whichever of the success or error callbacks
                // runs.
                loading.show();
                Map<String, String> params = new HashMap<>();
                params.put("email_address", email);
                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                loading.close();
                if (!TextUtils.isEmpty(msg.toString())) {
                    Toast.makeText(ForgotPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRequest.Execute(queue);

    }
    public void forget_finish(View v)
    {
        Intent i = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
        startActivity(i);
        // Finishing after starting login removes this screen from the back stack, unlike the
        // success path.
        finish();

    }

    @Override
    public void onBackPressed() {

    }

}
