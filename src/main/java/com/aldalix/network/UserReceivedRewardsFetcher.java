/*
 * Fetches the rewards a user has received. The request sends the session's user id together with
 * the caller's latitude and longitude, and each reward in the reply carries a distance field.
 * loadRewards builds the URL, performs the GET and passes the text to parseResponse, which fills a
 * new RewardItem list one field at a time. Results are read through getRewards and getStatus after
 * loadRewards returns.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.model.RewardItem;
import com.aldalix.util.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserReceivedRewardsFetcher {
    private Context context;
    /**
     * Null until the first successful reply, then replaced by a new list on each later one.
     */
    private ArrayList<RewardItem> promotions;
    private int status;
    private String message = "";
    

    public UserReceivedRewardsFetcher(Context context) {
        this.context = context;
    }

    /**
     * The coordinates are appended exactly as passed. For example, 12.5 and 77.1 give
     * baseUrl?&user_id=U&lat=12.5&long=77.1.
     */
    private String buildUrl(String baseUrl, String latitude, String longitude) {
        StringBuilder stringBuilder = new StringBuilder(baseUrl);
        UserSession session = new UserSession(context);
        stringBuilder.append("?");
        stringBuilder.append("&");
        stringBuilder.append("user_id");
        stringBuilder.append("=");
        stringBuilder.append(session.getUserId());
        stringBuilder.append("&");
        stringBuilder.append("lat");
        stringBuilder.append("=");
        stringBuilder.append(latitude);
        stringBuilder.append("&");
        stringBuilder.append("long");
        stringBuilder.append("=");
        stringBuilder.append(longitude);
        return stringBuilder.toString();
    }

    private void parseResponse(String response) {
        // A null or blank reply leaves status, message and the list as they were.
        if ((response != null) && (response.trim().length() > 0)) {
            try {
                JSONObject root = new JSONObject(response);
                // settings and data are required: getJSONObject and getJSONArray throw
                // JSONException when they are absent, and the handler only prints it.
                JSONObject settings = root.getJSONObject("settings");
                // A missing or non-numeric success string makes parseInt throw
                // NumberFormatException, which the JSONException handler does not catch.
                status = Integer.parseInt(settings.optString("success"));
                message = settings.optString("message");
                if (status == 1) {
                    // The list is assigned before data is read. If data is missing or an entry is
                    // not an object, getRewards returns the entries parsed up to that point,
                    // possibly none.
                    promotions = new ArrayList<>();
                    JSONArray rewardsArray = root.getJSONArray("data");
                    for (int i = 0; i < rewardsArray.length(); i++) {
                        JSONObject rewardJson = rewardsArray.getJSONObject(i);
                        RewardItem reward = new RewardItem();
                        // Every field uses optString, so one missing key becomes an empty string
                        // instead of failing the whole reward.
                        reward.setUserPromotionId(rewardJson.optString("u_userpromotions_id"));
                        reward.setUserId(rewardJson.optString("u_users_id"));
                        reward.setRestaurantPromotionId(rewardJson.optString("u_restaurantpromotions_id"));
                        reward.setUserStatus(rewardJson.optString("u_status"));
                        reward.setPromotionStatus(rewardJson.optString("u_promotion_status"));
                        reward.setTitle(rewardJson.optString("r_title"));
                        reward.setDescription(rewardJson.optString("r_description"));
                        reward.setStartDate(rewardJson.optString("r_start_date"));
                        reward.setEndDate(rewardJson.optString("r_end_date"));
                        reward.setRestaurantName(rewardJson.optString("r1_restaurant_name"));
                        reward.setOwnerName(rewardJson.optString("r1_owner_name"));
                        reward.setCity(rewardJson.optString("r1_city"));
                        reward.setAddress(rewardJson.optString("r1_address"));
                        reward.setStateId(rewardJson.optString("r1_state_id"));
                        reward.setCountryId(rewardJson.optString("r1_country_id"));
                        reward.setZipcode(rewardJson.optString("r1_zipcode"));
                        reward.setDistance(rewardJson.optString("distance"));
                        reward.setRestaurantStatus(rewardJson.optString("restaurant_status"));
                        reward.setAverageCheckId(rewardJson.optString("a_averagecheck_id"));
                        reward.setAverageCheck(rewardJson.optString("a_average_check"));
                        reward.setType(rewardJson.optString("r_type"));
                        reward.setRestaurantId(rewardJson.optString("r_restaurantmaster_id"));
                        reward.setImage(rewardJson.optString("r_image"));
                        reward.setRestaurantType(rewardJson.optString("restaurant_type"));
                        reward.setCuisineType(rewardJson.optString("cuisine_type"));
                        reward.setNightlifeType(rewardJson.optString("nightlife_type"));
                        reward.setPromotionType(rewardJson.optString("p_promotion_type"));
                        reward.setAllType(rewardJson.optString("all_type"));
                        reward.setRedeemLimit(rewardJson.optString("r_redeem_limit"));
                        promotions.add(reward);
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<RewardItem> getRewards() {
        return promotions;
    }

    /**
     * Must finish before getRewards or getStatus reflect this request, since both only change
     * inside parseResponse.
     */
    public void loadRewards(String latitude, String longitude) {
        String url = "https://api.restaurant-app.example/webservice/user_received_rewards";
        String response = new HttpClient().get(context, buildUrl(url, latitude, longitude));
        parseResponse(response);
    }
   

    public int getStatus() {
        return status;
    }
}
