package re2qa.taxionlinedriver.webservices;

import java.util.Map;

import org.json.JSONObject;

/**
 * This defines the listeners to be used by callers during the execution of asynchronous tasks.
 */
public interface VolleyResponseListener {

    Map<String, String> OnPreExecute();

    void OnSuccessListener(JSONObject response);

    /**
     * Receives the failure as plain text, unlike success's JSON object.
     */
    void OnErrorListener(String error);

}
