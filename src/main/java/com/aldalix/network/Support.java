/*
 * Sends a free-text support message for the signed-in user to the web service, and records the
 * success code and message from the reply. The user session is opened once in the constructor, and
 * buildUrl reads the user id from it on each request. parseResponse fills the fields that
 * getSuccess and getMessage return.
 */
package com.aldalix.network;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Support {

    private String message = "";

    private int success;

    private Context context;

    private com.aldalix.util.UserSession session;

    public Support(Context c) {
        this.context = c;
        // The session is created here, before any call, because buildUrl relies on it being
        // non-null.
        session = new com.aldalix.util.UserSession(context);
    }

    private String buildUrl(String baseUrl, String supportMessage) {
        StringBuilder urlString = new StringBuilder(baseUrl);
        urlString.append("?");
        urlString.append("&");
        urlString.append("message");
        urlString.append("=");
        // The message is percent-encoded, so text containing & or = stays one parameter value.
        urlString.append(android.net.Uri.encode(supportMessage));
        urlString.append("&");
        urlString.append("user_id");
        urlString.append("=");
        urlString.append(session.getUserId());

        return urlString.toString();
    }

    private void parseResponse(String response) {

        // A null or blank reply leaves success and message unchanged.
        if (response == null || response.trim().length() == 0) {
            return;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(response);

            // getJSONObject throws when settings is missing. Control then goes to the catch, and
            // neither field changes.
            JSONObject settings = json.getJSONObject("settings");

            success = Integer.parseInt(settings.optString("success"));
            message = settings.optString("message");

            if (success == 1) {
                JSONArray data = json.getJSONArray("data");
                JSONObject errorData = data.getJSONObject(0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public String getMessage() {
        return message;
    }

    public void sendSupport(String supportMessage) {

        HttpClient httpClient = new HttpClient();

        String response = httpClient.get(context, buildUrl("https://api.example/webservice/support", supportMessage));

        parseResponse(response);

    }

    public int getSuccess() {
        return success;
    }
}
