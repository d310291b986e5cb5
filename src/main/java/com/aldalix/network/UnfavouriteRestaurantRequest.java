/*
 * Removes a restaurant from the user's favourites through the web service. unfavourite sends a GET
 * with the session's user id and the given restaurant id only when setDefault is true. Otherwise
 * it does nothing, and status and message keep their earlier values. parseResponse records the
 * reply's success flag and message for the getters.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.util.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class UnfavouriteRestaurantRequest {
    private Context context;
    private int status;
    private String message;
    private UserSession session;

    public UnfavouriteRestaurantRequest(Context context) {
        message = "";
        this.context = context;
        // The session is created once here and reused for every request this instance sends.
        session = new UserSession(context);
    }

    /**
     * Example: restaurant id 7 gives baseUrl?&user_id=U&restaurant_id=7.
     */
    private String buildUrl(String baseUrl, String restaurantId) {
        StringBuilder stringBuilder = new StringBuilder(baseUrl);
        stringBuilder.append("?");
        stringBuilder.append("&");
        stringBuilder.append("user_id");
        stringBuilder.append("=");
        stringBuilder.append(session.getUserId());
        stringBuilder.append("&");
        stringBuilder.append("restaurant_id");
        stringBuilder.append("=");
        stringBuilder.append(restaurantId);
        return stringBuilder.toString();
    }

    private void parseResponse(String response) {
        if ((response != null) && (response.trim().length() > 0)) {
            try {
                JSONObject root = new JSONObject(response);
                // settings is required: getJSONObject throws JSONException when it is absent, and
                // the handler only prints it.
                JSONObject settings = root.getJSONObject("settings");
                status = Integer.parseInt(settings.optString("success"));
                message = settings.optString("message");
                if (status != 1) {
                    return;
                }
                // Status and message are already set at this point. A missing or empty data array
                // only throws JSONException, which is printed and otherwise ignored.
                root.getJSONArray("data").getJSONObject(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getMessage() {
        return message;
    }

    public void unfavourite(String restaurantId, boolean setDefault) {
        if (setDefault) {
            String url = "https://api.restaurant-app.example/webservice/unfavourite_restaurant";
            String response = new HttpClient().get(context, buildUrl(url, restaurantId));
            parseResponse(response);
        }
    }
    public int getStatus() {
        return status;
    }
}
