/*
 * Marks or unmarks a restaurant as a favourite of the signed-in user, and keeps the success code
 * and message from the reply. toggleFavourite picks the endpoint from its flag. buildUrl fills in
 * the user and restaurant ids from UserSession, and parseResponse stores the result that
 * getSuccess and getMessage return.
 */
package com.aldalix.network;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteRestaurant {

    private String message = "";

    private Context context;

    private int status;

    public FavouriteRestaurant(Context context) {
        this.context = context;
    }

    private void parseResponse(String response) {

        // A null or blank reply leaves status and message as they were.
        if (response == null || response.trim().length() == 0) {
            return;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(response);

            JSONObject settings = json.optJSONObject("settings");

            status = Integer.parseInt(settings.optString("success"));
            message = settings.optString("message");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String buildUrl(String url) {
        StringBuilder urlString = new StringBuilder(url);
        urlString.append("?");

        // The restaurant id is not a parameter. The call acts on whichever restaurant the session
        // currently holds, such as the one TableScan stores after a scan.
        com.aldalix.util.UserSession session = new com.aldalix.util.UserSession(context);

        String userId = session.getUserId();

        urlString.append("&");
        urlString.append("user_id");
        urlString.append("=");
        urlString.append(userId);
        urlString.append("&");
        urlString.append("restaurant_id");
        urlString.append("=");
        urlString.append(session.getRestaurantId());

        return urlString.toString();
    }

    public String getMessage() {
        return message;
    }

    /**
     * true sends the favourite endpoint and false sends the unfavourite one; both use the same
     * query.
     */
    public void toggleFavourite(boolean isFavouriting) {
        HttpClient httpClient;

        String response = "";

        httpClient = new HttpClient();

        if (isFavouriting) {
            response = httpClient.get(context, buildUrl("https://api.example/webservice/favourite_restaurant"));
        } else {
            response = httpClient.get(context, buildUrl("https://api.example/webservice/unfavourite_restaurant"));
        }

        parseResponse(response);
    }

    public int getSuccess() {
        return status;
    }
}
