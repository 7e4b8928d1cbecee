package re2qa.taxionlinedriver.GCM;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Obtains a GCM registration id off the main thread, retries on failure and stores the id in the
 * "onelinetaxi" preferences.
 */
public class DeviceIdGenerator {
    /**
     * Int variable that stores the value of private mode to write in the preference file
     */
    // shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    /**
     * Int variable that stores the current attempt number.
     */
    public int NUMBEROFTRY = 1;

    /**
     * Int variable that stores the maximum number of retries.
     */
    public int RETRYCOUNT = 3;
    /**
     * GoogleCloudMessaging class instace to obtain the deviceId
     */
    GoogleCloudMessaging gcm;
    /**
     * Preference key under which the DeviceId (obtained from GCM) is stored
     */
    public String KEY_DEIVICEID = "deviceid";
    /**
     * Activity object instace to store the HolderActivity
     */
    Activity HolderActivity;
    /**
     * string variable that store the SenderId
     */
    public String SENDER_ID = "";
    /**
     * The preferances storage instance
     */
    SharedPreferences pref;

    /**
     * The preferance editor instance
     */
    SharedPreferences.Editor editor;

    /**
     * Instantiates a new device id generator.
     *
     * @param mActivity            the m activity
     * @param SenderId             the sender id
     */
    public DeviceIdGenerator(Activity mActivity, String SenderId) {
        HolderActivity = mActivity;
        gcm = GoogleCloudMessaging.getInstance(HolderActivity);
        SENDER_ID = SenderId;
        String PREF_NAME = "onelinetaxi";
        // Shared pref file name
        pref = HolderActivity.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        // The stored key becomes "deviceid_onelinetaxi"; any spaces in the suffix would be turned
        // into underscores.
        KEY_DEIVICEID = KEY_DEIVICEID + "_" + "onelinetaxi".replace(" ", "_");
    }

    /**
     * Sets the retry count.
     *
     * @param retrycount the new retry count
     */
    public void setRetryCount(int retrycount) {
        // Counts retries after the first attempt: 0 gives a single attempt, and the default 3
        // gives four attempts.
        this.RETRYCOUNT = retrycount;
    }

    /**
     * The listener interface for receiving device id generation events.
     */
    public interface OnGenerateDeviceIdListener {
        
        void OnPreExecute();

        
        void OnSuccess(String result);

        
        void OnError(Exception ex);
    }

    OnGenerateDeviceIdListener mListener = null;

    /**
     * Generate.
     *
     * @param mListener the m listener
     */
    public void Generate(OnGenerateDeviceIdListener mListener) {
        // Each call replaces the listener, and all tasks started from this instance share one
        // attempt counter.
        this.mListener = mListener;
        if (this.mListener != null) {
            this.mListener.OnPreExecute();
        }
        // gcm.register blocks on the network, so it runs in doInBackground rather than on the
        // calling thread.
        new GetDeviceIdAsyncTask().execute();
    }

    /**
     * Gets the device id async task.
     *
     */
    public class GetDeviceIdAsyncTask extends AsyncTask<Void, Void, String> {
        Exception e_Temp;

        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        
        @Override
        protected String doInBackground(Void... params) {
            // An empty string tells onPostExecute that this attempt failed.
            String deviceid = "";
            try {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(HolderActivity.getApplicationContext());
                }
                deviceid = gcm.register(SENDER_ID);

            } catch (IOException ex) {
                // Each task keeps its own exception, so OnError receives the one from the last
                // attempt.
                e_Temp = ex;
            } catch (Exception e) {
                e_Temp = e;
            }
            return deviceid;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals(null) || result.equalsIgnoreCase("")) {
                // NUMBEROFTRY starts at 1; with RETRYCOUNT 3 it retries at 1, 2 and 3 and reports
                // the error at 4.
                if (NUMBEROFTRY <= RETRYCOUNT) {
                    Log.e("DeviceId", "Retrying " + NUMBEROFTRY);
                    NUMBEROFTRY++;
                    new GetDeviceIdAsyncTask().execute();
                } else {
                    // Reset so that a later Generate call gets the full number of retries again.
                    NUMBEROFTRY = 1;
                    if (mListener != null) {
                        mListener.OnError(e_Temp);
                    }
                }
            } else {
                // The id is committed before OnSuccess, so the listener can already read it from
                // preferences.
                editor.putString(KEY_DEIVICEID, result);
                editor.commit();
                NUMBEROFTRY = 1;
                if (mListener != null) {
                    mListener.OnSuccess(result);
                }
            }
        }
    }
}
