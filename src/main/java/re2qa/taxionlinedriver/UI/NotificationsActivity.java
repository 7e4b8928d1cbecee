/*
 * Shows the signed-in driver's notifications as a vertical list fetched from the server. onCreate
 * sets up the loading dialog, request queue and list layout, reads the stored user_id preference,
 * then posts it as driver_id through APi_NotificationList. When the reply's status is "success",
 * Gson maps the JSON into NotificationsModel and a new NotificationsRecycleViewAdapter is attached
 * to the list. Tapping a row that has a message opens NotificationUtils with that row's job id and
 * type. The loading dialog is shown when the request parameters are built and closed on both the
 * success and error callbacks.
 */
package re2qa.taxionlinedriver.UI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

import re2qa.taxionlinedriver.Models.NotificationsModel;
import re2qa.taxionlinedriver.R;
import re2qa.taxionlinedriver.Utils.AppConfig;
import re2qa.taxionlinedriver.Utils.Loading;
import re2qa.taxionlinedriver.Utils.Logger;
import re2qa.taxionlinedriver.Utils.Utils;
import re2qa.taxionlinedriver.webservices.VolleyResponseListener;
import re2qa.taxionlinedriver.webservices.VolleyStringRequest;

public class NotificationsActivity extends AppCompatActivity {


    RecyclerView rv_Notifications;

    LinearLayoutManager linearLayoutManager;

    NotificationsRecycleViewAdapter mNotificationsRecycleViewAdapter;

    Loading loading;
    Utils utils;

    /**
     * Assigned in onCreate before the request is sent, because APi_NotificationList hands this
     * queue to Execute.
     */
    private RequestQueue queue;

    /**
     * Falls back to an empty string when no user_id preference is stored, and that value is still
     * posted as driver_id.
     */
    String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifications);

        loading = new Loading(this, "Loading...");

        utils = new Utils();
        // This must run before APi_NotificationList at the end of onCreate, or Execute would
        // receive an unset queue.
        queue = utils.getRequestQueue(this, queue);

        linearLayoutManager = new LinearLayoutManager(this);

        rv_Notifications = (RecyclerView) findViewById(R.id.rv_Notifications);

        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_Notifications.setLayoutManager(linearLayoutManager);

        user_id = utils.readPreferences(NotificationsActivity.this, "user_id", "");

        APi_NotificationList(AppConfig.APi_driver_notificationlist,user_id);
    }


    /**
     * Ends the activity; the View argument is not used.
     */
    public void Close_notification_list(View v) {
        finish();
    }

    /**
     * Keeps the list it is given rather than a copy. It is only built from a non-null, non-empty
     * list, so getItemCount can read its size directly.
     */
    public class NotificationsRecycleViewAdapter extends RecyclerView.Adapter<NotificationsRecycleViewAdapter.ViewHolder> {
        private List<NotificationsModel.NotificationsData> _Notifications;


        public NotificationsRecycleViewAdapter(List<NotificationsModel.NotificationsData> Notifications) {
            this._Notifications = Notifications;
        }


        @Override
        public NotificationsRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_notification, parent, false);
            return new NotificationsRecycleViewAdapter.ViewHolder(v);
        }


        @Override
        public void onBindViewHolder(NotificationsRecycleViewAdapter.ViewHolder holder, final int position) {
            // A recycled row is cleared first, so null fields show empty and keep no earlier
            // item's click.
            holder.tv_notification_type.setText("");
            holder.tv_notification_message.setText("");
            holder.lay_history_item.setOnClickListener(null);
            // Type and message are checked separately, so either text can be present without the
            // other.
            if (_Notifications.get(position).getNotification_type() != null) {
                holder.tv_notification_type.setText(_Notifications.get(position).getNotification_type());
            }

            if (_Notifications.get(position).getNotification_message() != null) {
                holder.tv_notification_message.setText(_Notifications.get(position).getNotification_message());
                // The click listener is attached only when a message exists, so a row with a type
                // but no message cannot be tapped.
                holder.lay_history_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent i = new Intent(NotificationsActivity.this, NotificationUtils.class);
                        // The item is looked up again at click time through the captured position,
                        // not when the row is bound.
                        i.putExtra("job_id", _Notifications.get(position).getJob_id());
                        i.putExtra("notificationtype", _Notifications.get(position).getNotification_type());
                        startActivity(i);
                    }
                });
            }
        }


        @Override
        public int getItemCount() {
            return _Notifications.size();
        }


        /**
         * Finds the two text views and the row layout once per inflated row, so each bind only
         * sets text and listeners.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_notification_type, tv_notification_message;
            LinearLayout lay_history_item;


            public ViewHolder(View v) {
                super(v);
                tv_notification_type = (TextView) v.findViewById(R.id.tv_notification_type);
                tv_notification_message = (TextView) v.findViewById(R.id.tv_notification_message);
                lay_history_item=(LinearLayout)v.findViewById(R.id.lay_history_item);


            }
        }
    }


    /**
     * Sends a POST to the given URL. The body comes from OnPreExecute, and the reply is handled by
     * OnSuccessListener or OnErrorListener.
     */
    public void APi_NotificationList(String APi,final String driver_id) {

        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, APi);
        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {

                if (mJsonObject != null) {
                    try {
                        Gson mGson = new Gson();

                        // getString throws JSONException if "status" is absent; the catch below
                        // closes the dialog and prints the trace.
                        String status = mJsonObject.getString("status");
                        if (status != null) {

                            // Any status other than "success" shows "No record found." instead of
                            // a list.
                            if (status.equals("success")) {

                                NotificationsModel mNotificationsModel = mGson.fromJson(mJsonObject.toString(), NotificationsModel.class);

                                Logger.Error("JSON Response" + mJsonObject.toString());

                                // A success reply with a null or empty notifications list attaches
                                // no adapter and shows no message, so the list stays empty.
                                if (mNotificationsModel.getNotifications() != null && mNotificationsModel.getNotifications().size() > 0) {

                                    mNotificationsRecycleViewAdapter = new NotificationsRecycleViewAdapter(mNotificationsModel.getNotifications());
                                    rv_Notifications.setAdapter(mNotificationsRecycleViewAdapter);
                                    rv_Notifications.setItemAnimator(new DefaultItemAnimator());
                                    loading.close();
                                }

                            } else {
                                loading.close();
                                Toast.makeText(NotificationsActivity.this, "No record found.", Toast.LENGTH_SHORT).show();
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
                // Reached on every path through this callback, including a null object, so the
                // dialog closes even when no branch above closed it.
                loading.close();
            }

            @Override
            public Map<String, String> OnPreExecute() {
                // driver_id is the only parameter sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", driver_id);


                // The dialog appears when the request asks for its parameters, which is before it
                // is sent.
                loading.show();
                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                loading.close();
                // A toast appears only for a non-empty error message; the dialog has already been
                // closed either way.
                if (!TextUtils.isEmpty(msg.toString()))
                    Toast.makeText(NotificationsActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
        // Adds the request to the queue set up in onCreate; the callbacks above run when it
        // completes.
        mRequest.Execute(queue);
    }


}
