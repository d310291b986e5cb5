/*
 * Adds or removes the current user's recommendation of a menu item, choosing the endpoint from the
 * state the caller passes in. Only the server's status and message are kept, for the caller to
 * read afterwards.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.util.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendMenuToggler {
    private final String tag = getClass().getSimpleName();
    private Context context;
    private String message = "";
    private int status;

    public RecommendMenuToggler(Context context) {
        this.context = context;
    }

    /**
     * The user id comes from UserSession. For menu 9 and user 7 this yields
     * url?&user_id=7&menu_master_id=9.
     */
    private String buildRecommendUrl(String url, String menuMasterId) {
        UserSession userSession = new UserSession(context);
        return new StringBuilder(url).append("?").append("&").append("user_id").append("=").append(userSession.getUserId()).append("&").append("menu_master_id").append("=").append(menuMasterId).toString();
    }

    /**
     * Only the settings envelope is read, since this reply carries no data the class uses. A parse
     * failure leaves the previous status and message in place.
     */
    private void parseResponse(String json) {
        if (json != null && json.trim().length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject settings = jsonObject.getJSONObject("settings");
                status = Integer.parseInt(settings.optString("success"));
                message = settings.optString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * true means the item is already recommended, so the remove endpoint is called; false calls
     * the add endpoint. No state is kept here, so the caller has to flip its own flag based on
     * getStatus.
     */
    public void setRecommended(String menuMasterid, boolean isAlreadyRecommends) {
        HttpClient httpClient = new HttpClient();
        String recommendMenuUrl;
        if (isAlreadyRecommends) {
            recommendMenuUrl = "https://api.example/webservice/remove_recommend_menu";
        } else {
            recommendMenuUrl = "https://api.example/webservice/user_recommend_menu";
        }

        String response = httpClient.get(this.context, buildRecommendUrl(recommendMenuUrl, menuMasterid));
        parseResponse(response);
    }

    public int getStatus() {
        return this.status;
    }
}
