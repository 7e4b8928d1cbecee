/*
 * Shows the signed-in driver's trip history as a scrolling list. onCreate reads the stored
 * user_id, builds the request queue and a vertical list, then calls API_Histroy, which POSTs to
 * the history endpoint with the id appended to the URL. On success, Gson maps the reply into
 * HistoryModel and its trip entries become the list's adapter. The loading dialog shown in
 * OnPreExecute is closed in both the success and error callbacks. Tapping a row starts
 * HistoryDetailsActivity with that trip's fields as intent extras.
 */
package re2qa.taxionlinedriver.UI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import re2qa.taxionlinedriver.Models.HistoryModel;
import re2qa.taxionlinedriver.R;
import re2qa.taxionlinedriver.Utils.AppConfig;
import re2qa.taxionlinedriver.Utils.Loading;
import re2qa.taxionlinedriver.Utils.Logger;
import re2qa.taxionlinedriver.Utils.Utils;
import re2qa.taxionlinedriver.webservices.VolleyResponseListener;
import re2qa.taxionlinedriver.webservices.VolleyStringRequest;

public class HistoryActivity extends AppCompatActivity {

    private LinearLayoutManager linearLayoutManager;
    /**
     * Created only when the reply holds at least one trip; otherwise it stays null and the list
     * has no adapter.
     */
    HistoryRecycleViewAdapter mHistoryRecycleViewAdapter;
    private RecyclerView rv_history;
    Utils utils;
    /**
     * Filled in onCreate by utils.getRequestQueue, which is passed the field's current null value;
     * API_Histroy sends on it.
     */
    private RequestQueue queue;
    /**
     * Shown by OnPreExecute before the request goes out and closed by whichever callback answers.
     */
    Loading loading;
    String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        utils = new Utils();
        // With no stored id the default "" is used, and the request is still sent with nothing
        // appended to the URL.
        user_id = Utils.readPreferences(HistoryActivity.this, "user_id", "");
        loading = new Loading(HistoryActivity.this, "Loading...");
        queue = utils.getRequestQueue(HistoryActivity.this, queue);
        linearLayoutManager = new LinearLayoutManager(this);
        rv_history = (RecyclerView) findViewById(R.id.rv_history);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_history.setLayoutManager(linearLayoutManager);
        // Sent only after the list is set up, because the success callback attaches the adapter to
        // rv_history.
        API_Histroy(user_id);
    }

    /**
     * The user id is part of the URL, not the body: for example, id 42 posts to APi_Driver_History
     * + "42" with an empty parameter map.
     */
    public void API_Histroy(String userId) {

        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.APi_Driver_History + userId);

        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {
                Log.i("UMAR", "Response" + mJsonObject.toString());
                if (mJsonObject != null) {
                    try {
                        Gson mGson = new Gson();
                        // The whole reply object is mapped onto HistoryModel; a body that doesn't
                        // fit the model throws JsonSyntaxException, which is caught below.
                        HistoryModel mHistoryModel = mGson.fromJson(mJsonObject.toString(), HistoryModel.class);
                        Logger.Error("JSON Response" + mJsonObject.toString());
                        // A null or empty list leaves the RecyclerView without an adapter, so
                        // nothing is drawn and no message is shown.
                        if (mHistoryModel.getHistory_driver() != null && mHistoryModel.getHistory_driver().size() > 0) {

                            mHistoryRecycleViewAdapter = new HistoryRecycleViewAdapter(mHistoryModel.getHistory_driver());
                            rv_history.setAdapter(mHistoryRecycleViewAdapter);
                            rv_history.setItemAnimator(new DefaultItemAnimator());
                            loading.close();
                        }

                    } catch (JsonSyntaxException jse) {

                        loading.close();
                        Logger.Error("Error while decoding Gson Data: " + jse);
                    }
                }
                // Reached after every success case, so the dialog closes even when the list is
                // empty or the JSON could not be mapped.
                loading.close();

            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<>();
                loading.show();
                return params;
            }

            @Override
            public void OnErrorListener(String msg) {

                loading.close();
                // Only a non-empty message is shown as a toast; the dialog is closed either way.
                if (!TextUtils.isEmpty(msg.toString())) {
                    Toast.makeText(HistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mRequest.Execute(queue);
    }

    /**
     * Takes a View so it can serve as a click handler; finishing returns to the previous screen.
     */
    public void closeHistroyActivity(View v) {

        finish();
    }


    /**
     * Binds each HistoryData entry to a list_item_history row. It keeps the list it was given, so
     * that list's size is the item count.
     */
    public class HistoryRecycleViewAdapter extends RecyclerView.Adapter<HistoryRecycleViewAdapter.ViewHolder> {
        private List<HistoryModel.HistoryData> _History;

        public HistoryRecycleViewAdapter(List<HistoryModel.HistoryData> History) {
            _History = History;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_history, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // A recycled row is cleared first, so a null field shows empty, not an earlier item's
            // text.
            holder.tv_pick_loc_history.setText("");
            holder.tv_drop_loc_history.setText("");
            holder.tv_date_time_loc_history.setText("");
            holder.tv_price_loc_history.setText("");
            if (_History.get(position).getPick_location() != null) {

                holder.tv_pick_loc_history.setText(_History.get(position).getPick_location());
            }

            if (_History.get(position).getDestination_location() != null) {

                holder.tv_drop_loc_history.setText(_History.get(position).getDestination_location());
            }

            if (_History.get(position).getHire_date_time() != null) {
                holder.tv_date_time_loc_history.setText(_History.get(position).getHire_date_time());
            }
            if (_History.get(position).getFair_estimate() != null) {
                // The fare gets a currency prefix, so an estimate of 350 shows "Rs: 350".
                holder.tv_price_loc_history.setText("Rs: " + _History.get(position).getFair_estimate());

            }
            // A new listener is set on each bind so that it captures this row's position,
            // replacing the one set when the view held another item.
            holder.lay_history_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(HistoryActivity.this, HistoryDetailsActivity.class);
                    i.putExtra("pick_location", _History.get(position).getPick_location());
                    i.putExtra("drop_location", _History.get(position).getDestination_location());
                    i.putExtra("time", _History.get(position).getHire_date_time());
                    i.putExtra("user_image", _History.get(position).getUser_image());
                    i.putExtra("user_mobile", _History.get(position).getPhone_number());
                    // First and last name are joined with a space; a null part appears as the text
                    // "null".
                    i.putExtra("Customer_Name", _History.get(position).getFirst_name() + " " + _History.get(position).getLast_name());
                    i.putExtra("fair_estimate", _History.get(position).getFair_estimate());
                    // With "general" and no job_status extra, the details screen takes its last
                    // branch: only the top block shows, with no accept, decline or job-status
                    // buttons.
                    i.putExtra("notificationtype", "general");
                    startActivity(i);

                }
            });
        }

        @Override
        public int getItemCount() {
            // The list is non-null here, because the adapter is built only from a non-empty list.
            return _History.size();
        }

        /**
         * Looks up each row's views once, so binds don't repeat findViewById.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_pick_loc_history;
            public TextView tv_drop_loc_history;
            public TextView tv_date_time_loc_history;
            public TextView tv_price_loc_history;
            LinearLayout lay_history_item;

            public ViewHolder(View v) {
                super(v);
                tv_pick_loc_history = (TextView) v.findViewById(R.id.tv_pick_loc_history);
                tv_drop_loc_history = (TextView) v.findViewById(R.id.tv_drop_loc_history);
                tv_date_time_loc_history = (TextView) v.findViewById(R.id.tv_date_time_loc_history);
                tv_price_loc_history = (TextView) v.findViewById(R.id.tv_price_loc_history);
                lay_history_item = (LinearLayout) v.findViewById(R.id.lay_history_item);
            }
        }
    }
}
