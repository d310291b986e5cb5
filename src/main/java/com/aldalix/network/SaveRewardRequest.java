/*
 * Asks the server to save a reward for the user, identified by the user promotion id and the
 * restaurant promotion id held in the session. saveReward builds the URL, sends a GET and records
 * the reply's status and message for the getters.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.util.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveRewardRequest {
    private Context context;
    private int status;
    private String message;
    
    public SaveRewardRequest(Context context) {
        message = "";
        this.context = context;
    }

    private void parseResponse(String response) {

        // A null or blank reply keeps status at its earlier value (0 on a new instance) and
        // message empty.
        if ((response != null) && (response.trim().length() > 0)) {
            try {
                JSONObject root = new JSONObject(response);
                JSONObject settings = root.optJSONObject("settings");
                status = Integer.parseInt(settings.optString("success"));
                message = settings.optString("message");
                if (status != 1) {
                    return;
                }
                root = root.optJSONArray("data").optJSONObject(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives baseUrl?&user_promotion_id=U&restaurant_promotion_id=R. Both ids are read from the
     * session when this runs, so they must be stored there before saveReward is called.
     */
    private String buildUrl(String baseUrl) {
        StringBuilder stringBuilder = new StringBuilder(baseUrl);
        UserSession session = new UserSession(context);
        stringBuilder.append("?").append("&").append("user_promotion_id").
                append("=").append(session.getUserPromotionId()).append("&").
        append("restaurant_promotion_id").append("=").append(session.getRestaurantPromotionId());
        return stringBuilder.toString();
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public void saveReward() {
        String url = "https://api.restaurant-app.example/webservice/save_my_reward";
        String response = new HttpClient().get(context, buildUrl(url));
        parseResponse(response);
    }
}
