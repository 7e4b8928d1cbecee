/*
 * Activity started with job_id and notificationtype extras. It accepts only the types taxi_hire,
 * user_accept_job, Confirmation and Rejection, together with a non-empty job_id. For valid input
 * it fetches that job's details, opens HistoryDetailsActivity with them plus the type and id, and
 * then closes itself. Any other input finishes at once with an error toast.
 */
package re2qa.taxionlinedriver.UI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import re2qa.taxionlinedriver.R;
import re2qa.taxionlinedriver.Utils.AppConfig;
import re2qa.taxionlinedriver.Utils.Loading;
import re2qa.taxionlinedriver.Utils.Logger;
import re2qa.taxionlinedriver.Utils.Utils;
import re2qa.taxionlinedriver.webservices.VolleyResponseListener;
import re2qa.taxionlinedriver.webservices.VolleyStringRequest;

public class NotificationUtils extends AppCompatActivity {
    Intent intent;
    String job_id;
    String message;
    Utils utils;
    String notificationtype;
    Loading loading;
    private RequestQueue queue;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dummy);
        utils = new Utils();
        queue = utils.getRequestQueue(this, queue);
        loading = new Loading(this, "Loading....");
        intent = getIntent();
        job_id = intent.getStringExtra("job_id");
        notificationtype = intent.getStringExtra("notificationtype");

        // The type is checked before the id. A null type, or one outside the four values, ends
        // with the same toast as a missing id.
        if (notificationtype != null && (notificationtype.equals("taxi_hire") || notificationtype.equals("user_accept_job") || notificationtype.equals("Confirmation") || notificationtype.equals("Rejection"))) {
            if (job_id != null && !job_id.equals("")) {
                APi_JobDetails(job_id, notificationtype);
            } else {
                finish();
                // finish only schedules the close, so the toast shown after it still appears.
                Toast.makeText(this, "Something Wrong with this Job details...", Toast.LENGTH_SHORT).show();
            }
        } else {
            finish();
            Toast.makeText(this, "Something Wrong with this Job details...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts job_id. Unlike the home screen's lookup, there is no status check: a reply without a
     * result object throws JSONException, which finishes the screen with the error toast.
     */
    public void APi_JobDetails(final String Job_id, final String notificationtype) {
        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.APi_JobDetails);
        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {
                if (mJsonObject != null) {
                    try {
                        JSONObject result = mJsonObject.getJSONObject("result");
                        Intent i = new Intent(NotificationUtils.this, HistoryDetailsActivity.class);
                        String Customer_Name = result.getString("first_name") + " " + result.getString("last_name");
                        i.putExtra("Customer_Name", Customer_Name);
                        i.putExtra("pick_location", result.getString("pick_location"));
                        i.putExtra("drop_location", result.getString("destination_location"));
                        i.putExtra("time", result.getString("hire_date_time"));
                        i.putExtra("user_image", result.getString("user_image"));
                        i.putExtra("user_mobile", result.getString("phone_number"));
                        i.putExtra("job_status", result.getString("job_status"));
                        i.putExtra("fair_estimate", result.getString("fair_estimate"));
                        i.putExtra("notificationtype", notificationtype);
                        // Passes on the id that the lookup was made with, not a value taken from
                        // the reply.
                        i.putExtra("Job_id", Job_id);
                        startActivity(i);
                        finish();
                        loading.close();

                    } catch (JsonSyntaxException jse) {
                        loading.close();
                        Logger.Error("Error while decoding Gson Data: " + jse);
                    } catch (JSONException e) {
                        loading.close();
                        e.printStackTrace();
                        finish();
                        Toast.makeText(NotificationUtils.this, "Something Wrong with this Job details...", Toast.LENGTH_SHORT).show();
                    }
                }
                // Closes the spinner on every path, including a null reply, which leaves this
                // screen open.
                loading.close();
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("job_id", Job_id);
                loading.show();
                return params;
            }

            // Errors close the spinner and show the message when it is not empty, but the screen
            // stays open on its layout.
            @Override
            public void OnErrorListener(String msg) {
                loading.close();
                if (!TextUtils.isEmpty(msg.toString())) {
                    Toast.makeText(NotificationUtils.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRequest.Execute(queue);
    }

    /**
     * Opens HomeActivity and finishes, which leaves this screen off the back stack.
     */
    public void Dummy_finish(View view) {
        Intent i = new Intent(NotificationUtils.this, HomeActivity.class);
        startActivity(i);
        finish();
    }
}
