/*
 * Checks that a VolleyStringRequest sent to a port nothing listens on reports through
 * OnErrorListener with a non-empty message, never through OnSuccessListener.
 */
package re2qa.taxionlinedriver;

import static org.junit.Assert.assertFalse;

import com.android.volley.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import re2qa.taxionlinedriver.Utils.Utils;
import re2qa.taxionlinedriver.webservices.VolleyResponseListener;
import re2qa.taxionlinedriver.webservices.VolleyStringRequest;

public class VolleyStringRequestTest extends AppTestBase {

    @Test
    public void anUnreachableServerReachesOnErrorListener() throws IOException {
        int closedPort;
        // Binding to port 0 and closing the socket at once yields a local port with nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // A one-element array lets the anonymous listener hand the message back, since a captured
        // local cannot be reassigned.
        String[] error = new String[1];
        VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST, "http://localhost:" + closedPort + "/driver_login");
        request.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public Map<String, String> OnPreExecute() {
                return new HashMap<>();
            }

            @Override
            public void OnSuccessListener(JSONObject response) {
                throw new AssertionError("no server answered: " + response);
            }

            @Override
            public void OnErrorListener(String message) {
                error[0] = message;
            }
        });
        request.Execute(new Utils().getRequestQueue(RuntimeEnvironment.getApplication(), null));
        // The value waitFor returns here is the error message the listener stored.
        assertFalse(waitFor("the error", () -> error[0]).isEmpty());
    }
}
