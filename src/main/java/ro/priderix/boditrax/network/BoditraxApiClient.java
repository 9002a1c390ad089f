/*
 * Sends HTTP requests to the member REST API and returns response bodies as text. All requests go
 * through send, which first passes the URL through route. The token, GET and named-endpoint calls
 * report the status to their listener. The goal-writing and terms calls only log the outcome and
 * return nothing to the caller. Each request opens and closes its own connection, so calls share
 * no connection state.
 */
package ro.priderix.boditrax.network;

import android.util.Log;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.callback.BooleanListener;
import ro.priderix.boditrax.callback.IndexListener;
import ro.priderix.boditrax.callback.IntListener;
import ro.priderix.boditrax.callback.ValueListener;

/**
 * Talks to the REST server. Every call blocks, so it must run off the main thread. The HTTP status
 * is handed to the listener before the call returns, 0 when no response came; a listener that is
 * also a BooleanListener is told whether a response came. The api.server system property, when
 * set, replaces the scheme and host of every URL called.
 */
public class BoditraxApiClient {
    public static final String TAG = "BoditraxApiClient";
    /**
     * Every path below is built on this base. route keeps everything from the first slash after
     * the host onward.
     */
    private static final String API_URL = "https://api.bodyscan.example/rest/v2.10/";
    /**
     * Only two names are mapped. Any other name given to sendRequest yields a null URL.
     */
    private static final Map<String, String> ENDPOINTS = new HashMap<>();

    static {
        ENDPOINTS.put("terms and conditions", API_URL + "members/me/terms");
        ENDPOINTS.put("list of metrics", API_URL + "bodymetrics");
    }

    private MyApplication application;

    public BoditraxApiClient(MyApplication application) {
        this.application = application;
    }

    /**
     * Asks for a token with the member's username and password; refresh only marks a repeated
     * login. Returns the body, or "Internet connection Error" with status 0 when the server cannot
     * be reached.
     */
    public String requestToken(String username, String password, boolean refresh, IndexListener listener) {
        Log.d(TAG, "token request, refresh: " + refresh);
        try {
            // Both values are URL-encoded as UTF-8, so characters such as '&' or '=' in a password
            // cannot split the form.
            String form = "grant_type=password&username=" + URLEncoder.encode(username, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8");
            Response response = send("POST", application.getTokenUrl(), null,
                    "application/x-www-form-urlencoded", form);
            // An HTTP error such as 401 still counts as connected. Its status goes to the listener
            // and its error body is returned.
            reportConnection(listener, true);
            listener.onTokenStatus(response.status);
            return response.body;
        } catch (IOException e) {
            Log.e(TAG, "token request failed", e);
            reportConnection(listener, false);
            // The IOException catch covers both failing to reach the server and a response that
            // breaks off while being read. Either way the listener sees 0.
            listener.onTokenStatus(0);
            return "Internet connection Error";
        }
    }

    /**
     * Returns the body, or null with status 0 when the server cannot be reached.
     */
    public String getWithToken(String url, String accessToken, IntListener listener) {
        try {
            Response response = send("GET", url, accessToken, null, null);
            reportConnection(listener, true);
            listener.onRequestStatus(response.status);
            return response.body;
        } catch (IOException e) {
            Log.e(TAG, "GET " + url + " failed", e);
            reportConnection(listener, false);
            listener.onRequestStatus(0);
            return null;
        }
    }

    /**
     * GET of an endpoint given by name: "terms and conditions" or "list of metrics".
     */
    public String sendRequest(String accessToken, String endpointName, ValueListener listener) {
        String url = ENDPOINTS.get(endpointName);
        try {
            Response response = send("GET", url, accessToken, null, null);
            reportConnection(listener, true);
            listener.onEndpointStatus(response.status);
            return response.body;
        } catch (IOException e) {
            Log.e(TAG, "GET " + url + " failed", e);
            reportConnection(listener, false);
            listener.onEndpointStatus(0);
            return null;
        }
    }

    /**
     * The member's goal records of one metric, the current one last.
     */
    public String getGoal(int metricId, String accessToken, IntListener listener) {
        // Delegates to getWithToken, so the status arrives through onRequestStatus.
        return getWithToken(API_URL + "members/me/goals/" + metricId, accessToken, listener);
    }

    public void deleteGoal(int metricId, String accessToken) {
        sendQuietly("DELETE", API_URL + "members/me/goals/" + metricId, accessToken, null);
    }

    public void updateGoal(double value, int goalId, int unitId, String accessToken) {
        JsonObject body = new JsonObject();
        body.addProperty("value", value);
        body.addProperty("unit", unitId);
        // The goal id goes in the path and is not repeated in the body. createGoal instead puts
        // the metric in the body.
        sendQuietly("PUT", API_URL + "members/me/goals/" + goalId, accessToken, body.toString());
    }

    public void createGoal(int kind, double value, int metricId, int unitId, String accessToken) {
        JsonObject body = new JsonObject();
        body.addProperty("kind", kind);
        body.addProperty("metric", metricId);
        body.addProperty("value", value);
        body.addProperty("unit", unitId);
        sendQuietly("POST", API_URL + "members/me/goals", accessToken, body.toString());
    }

    public void acceptTerms(String accessToken, int termId) {
        sendQuietly("POST", API_URL + "members/me/terms/" + termId, accessToken, null);
    }

    /**
     * The caller learns nothing. The status is logged, and a failure is logged and swallowed. A
     * null json means no body is written and no Content-Type is sent.
     */
    private void sendQuietly(String method, String url, String accessToken, String json) {
        try {
            Response response = send(method, url, accessToken, "application/json", json);
            Log.d(TAG, method + " " + url + " status: " + response.status);
        } catch (IOException e) {
            Log.e(TAG, method + " " + url + " failed", e);
        }
    }

    /**
     * The parameter is Object because the listener types differ. Only a listener that also
     * implements BooleanListener is told.
     */
    private void reportConnection(Object listener, boolean connected) {
        if (listener instanceof BooleanListener) {
            ((BooleanListener) listener).onConnectionChanged(connected);
        }
    }

    private String route(String url) {
        String server = System.getProperty("api.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // Example: for ".../rest/v2.10/bodymetrics", the search for '/' starts just past "://", so
        // it skips the scheme and lands on the slash after the host. The result is the property
        // value followed by "/rest/v2.10/bodymetrics", so the value should not end with a slash.
        return server + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }

    private Response send(String method, String url, String accessToken, String contentType, String body)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(route(url)).openConnection();
        try {
            connection.setRequestMethod(method);
            // Token requests pass null here, so no Authorization header is sent.
            if (accessToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // This makes the request happen. For a status of 400 or more, getInputStream throws,
            // so the error stream is read instead. That stream may be null, which gives an empty
            // body.
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new Response(status, in == null ? "" : read(in));
        } finally {
            // Runs on success and on failure, so no connection is left open.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        // The loop collects every byte before decoding, so a multi-byte UTF-8 character split
        // across two reads of 8192 bytes still decodes correctly.
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    private static class Response {
        final int status;
        final String body;

        Response(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }
}
