/*
 * Asks the web service to make a given card the default payment card for the signed-in customer,
 * and records the success code and message from the reply. changeDefaultCard builds the URL,
 * fetches it and hands the reply to parseResponse. The customer id and user id are read from
 * UserSession when the URL is built, so the session must already hold them.
 */
package com.aldalix.network;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultCard {
    private String custId = "";
    private String message = "";
    private final String tag = this.getClass().getSimpleName();
    private int success;
    private String errorMessage = "";
    private com.aldalix.util.UserSession session;

    private Context context;

    public DefaultCard(Context context) {
        this.context = context;
    }

    private String buildUrl(String baseUrl, String cardId) {
        // A fresh UserSession is created on every build, so the ids match what the session holds
        // at that moment. custId also keeps the last value that was read.
        session = new com.aldalix.util.UserSession(context);
        custId = session.getCustomerId();
        StringBuilder urlString = new StringBuilder(baseUrl);

        urlString.append("?");
        urlString.append("&");
        urlString.append("card_id");
        urlString.append("=");
        urlString.append(cardId);
        urlString.append("&");
        urlString.append("cust_id");
        urlString.append("=");
        urlString.append(custId);
        urlString.append("&");
        urlString.append("user_id");
        urlString.append("=");
        urlString.append(session.getUserId());

        return urlString.toString();
    }

    private void parseResponse(String response) {

        // A null or blank reply returns early, leaving success and message unchanged from any
        // earlier call.
        if (response == null || response.trim().length() == 0) {
            return;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(response);

            JSONObject settings = json.optJSONObject("settings");

            success = Integer.parseInt(settings.optString("success"));
            message = settings.optString("message");

            if (success == 1) {
                JSONArray data = json.optJSONArray("data");
                JSONObject errorData = data.getJSONObject(0);

                errorMessage = errorData.optString("error_message");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * The result is available only through getSuccess and getMessage once this method returns.
     */
    public void changeDefaultCard(String cardId) {
        HttpClient httpClient;

        String response = "";

        httpClient = new HttpClient();

        response = httpClient.get(context, buildUrl("https://api.example/webservice/stripe_change_default_card", cardId));

        parseResponse(response);
    }

    public int getSuccess() {
        return success;
    }
}
