/*
 * Shows the fare for a finished job and submits it to the server. onCreate reads the job id,
 * minutes and distance from the launching intent. SetData computes the fare into the shared
 * TotalAmmount field and displays it, and the collect button posts that amount with the job id and
 * distance through the Volley request queue. A success status closes the screen; other statuses
 * and request errors are shown as toasts. The back button is ignored, so a successful collection
 * is the only way this screen closes itself.
 */
package re2qa.taxionlinedriver.UI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.JsonSyntaxException;

import java.math.RoundingMode;
import java.text.DecimalFormat;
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

public class CollectActivity extends AppCompatActivity {

    Loading loading;
    private RequestQueue queue;
    Intent intent;
    Utils utils;
    TextView tv_km_collect;
    TextView tv_minute_collect;
    TextView tv_total_cash_collect;
    Double TotalAmmount;
    String job_id;
    String distance;
    String minute ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        loading = new Loading(this, "Loading...");
        utils = new Utils();
        queue = utils.getRequestQueue(this, queue);

        tv_minute_collect = (TextView) findViewById(R.id.tv_minute_collect);
        tv_km_collect = (TextView) findViewById(R.id.tv_km_collect);
        tv_total_cash_collect = (TextView) findViewById(R.id.tv_total_cash_collect);

         // getData and SetData both read this field, so it must be set before they run.
         intent = getIntent();
        getData();
        SetData();
    }

    public void getData() {
        job_id = intent.getStringExtra("job_id");
        minute = intent.getStringExtra("minute");
        distance = intent.getStringExtra("distance");
    }

    public void SetData() {
        tv_minute_collect.setText("Minute:     " + minute);
        tv_km_collect.setText("Kilometer:    " + distance);

        // A time-style value such as "02:30" is replaced by "1" only after it has been displayed,
        // so it is charged as one minute while the label keeps the original.
        if (minute != null && minute.contains(":")) {
            minute = "1";
        }
        // Fare: 4 per minute plus 13 per kilometer, with a minimum of 100
        Double total_minute = Double.parseDouble(minute)*4.0;
        Double Total_distance = Double.parseDouble(distance)*13.0;
            TotalAmmount =total_minute+Total_distance;
            DecimalFormat df = new DecimalFormat("#.##");
            // CEILING rounds up at the second decimal, so 47.001 becomes "47.01". The pattern also
            // drops trailing zeros, so 111.50 prints as "111.5".
            df.setRoundingMode(RoundingMode.CEILING);
            // Example: 10 minutes and 5.5 km give 40 + 71.5 = 111.5, which is shown as is. 2
            // minutes and 3 km give 8 + 39 = 47, which is raised to the 100 minimum. A zero minute
            // count also falls to 100, whatever the distance.
            if(TotalAmmount != null && TotalAmmount>=100.0 && total_minute>0)
            {
                tv_total_cash_collect.setText("Total Cash:    " + df.format(TotalAmmount));

            }
            else {
                // Overwriting TotalAmmount keeps the amount sent by btn_collect_click equal to the
                // one displayed.
                TotalAmmount = 100.0;
                tv_total_cash_collect.setText("Total Cash:    100");
            }

    }

    public void btn_collect_click(View v) {
        // Uses the same pattern and rounding as SetData, so the posted job_fare string matches the
        // displayed total; for example, 100.0 is sent as "100".
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.CEILING);

        APi_JobStatus(job_id, df.format(TotalAmmount));
    }

    public void APi_JobStatus(final String Job_id, final String job_fare) {

        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.APi_collect_fare);
        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {
                if (mJsonObject != null) {
                    try {
                        String status = mJsonObject.getString("status");
                        if (status.equals("success")) {
                            finish();
                            loading.close();
                             } else {
                            Toast.makeText(CollectActivity.this, status, Toast.LENGTH_SHORT).show();
                            loading.close();
                        }
                    } catch (JsonSyntaxException jse) {
                        loading.close();
                        Logger.Error("Error while decoding Gson Data: " + jse);
                    } catch (JSONException e) {
                        loading.close();
                        e.printStackTrace();
                    }
                }
                // Closing again here also dismisses the dialog when the response object is null.
                // In the other paths it repeats an earlier close.
                loading.close();
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("job_id", Job_id);
                params.put("job_fare", job_fare);
                // distance is the raw intent extra, not the parsed number.
                params.put("distance", distance);
                loading.show();
                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                loading.close();
                if (!TextUtils.isEmpty(msg.toString())) {
                    Toast.makeText(CollectActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRequest.Execute(queue);

    }
    @Override
    public void onBackPressed() {

    }
}
