/*
 * Wraps one Volley StringRequest. Execute asks the listener for the form parameters, queues the
 * request, and returns the reply to the same listener as a parsed JSONObject or as an error text.
 * SetVolleyResponseListener must be called before Execute, because Execute calls OnPreExecute at
 * once. The reply callbacks use whichever listener is set when the queue delivers the reply.
 */
package re2qa.taxionlinedriver.webservices;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the listener's parameters as a form and hands the answer back as a JSON object, or as an
 * error text.
 */
public class VolleyStringRequest {

    private final int method;
    private final String url;
    private VolleyResponseListener mListener;

    public VolleyStringRequest(int method, String url) {
        this.method = method;
        this.url = url;
    }

    public void SetVolleyResponseListener(VolleyResponseListener listener) {
        mListener = listener;
    }

    public void Execute(RequestQueue queue) {
        // The parameters are fetched once here, before queueing, not when Volley builds the
        // request body.
        final Map<String, String> params = mListener.OnPreExecute();
        queue.add(new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    mListener.OnErrorListener("Invalid response from server");
                    return;
                }
                mListener.OnSuccessListener(json);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and non-2xx statuses both arrive here, passed on as the
                // VolleyError's text.
                mListener.OnErrorListener(error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }
}
