/*
 * Loads reward-store promotions for the session's restaurant. The isAvailableReward flag chooses
 * between the general store feed and the list of rewards the user can redeem. loadPromotions
 * creates the session and application object, maps the restaurant type to a reward-store type
 * string, builds the URL, sends a GET and passes the reply to parseResponse. parseResponse accepts
 * data either as a plain array or as an object holding two promotion arrays, and parsePromotion
 * appends each entry to the shared promotions list. In redeem mode the collected reward ids are
 * also stored in the session as a comma-separated string.
 */
package com.aldalix.network;

import android.content.Context;

import com.drfine.R;
import com.aldalix.AldaLixApplication;
import com.aldalix.model.RewardItem;
import com.aldalix.util.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardStoreFetcher {
    private Context context;
    /**
     * Created in loadPromotions, not in the constructor, so buildUrl and parseResponse need that
     * call to have run first.
     */
    private UserSession session;
    private ArrayList<RewardItem> promotions;
    /**
     * The promotion most recently built by parsePromotion; each call replaces it.
     */
    private RewardItem promotion;
    private int status;
    private AldaLixApplication app;
    private String message;
    private boolean loading = false;
    /**
     * Reward-store type sent in redeem mode. loadPromotions sets it before buildUrl reads it.
     */
    private String restaurantType = "";
    

    public RewardStoreFetcher(Context context) {
        message = "";
        this.context = context;
        
    }

    private void parseResponse(String response, boolean isAvailableReward) {
        // A null or blank reply leaves status, message and promotions as they were. promotions
        // stays null until a successful reply has been parsed.
        if (response != null) {
            int length = response.trim().length();
            try {
                JSONObject root;
                if (length > 0) {
                    root = new JSONObject(response);
                    JSONObject settings = root
                            .getJSONObject("settings");
                    status = Integer.parseInt(settings.optString("success"));
                    message = settings.optString("message");
                    if (status == 1) {
                        // A new list for each successful reply, so results from separate loads
                        // never mix.
                        promotions = new ArrayList<>();
                        // "data" is either an array or an object holding general and restaurant promotions
                        boolean dataIsObject = false;
                        // optJSONArray returns null when data is an object, and calling length on
                        // null throws NullPointerException. Catching that exception is what
                        // switches the parse to the object shape.
                        try {
                            JSONArray dataArray = root.optJSONArray("data");
                            dataArray.length();
                        } catch (Exception e) {
                            e.printStackTrace();
                            dataIsObject = true;
                        }
                        JSONArray promotionsJsonArray;
                        if (dataIsObject) {
                            JSONObject data = root
                                    .optJSONObject("data");
                            promotionsJsonArray = data
                                    .optJSONArray("restaurant_promotion_general");
                            // Both arrays are optional. General promotions go into the list first,
                            // followed by the restaurant-specific ones.
                            for (int j = 0; promotionsJsonArray != null && j < promotionsJsonArray.length(); j++) {
                                parsePromotion(promotionsJsonArray.optJSONObject(j));
                            }
                            promotionsJsonArray = data.optJSONArray("restaurant_promotion");
                            for (int j = 0; promotionsJsonArray != null && j < promotionsJsonArray.length(); j++) {
                                parsePromotion(promotionsJsonArray.optJSONObject(j));
                            }

                        } else {
                            promotionsJsonArray = root.optJSONArray("data");
                            for (int j = 0; j < promotionsJsonArray.length(); j++) {
                                parsePromotion(promotionsJsonArray.optJSONObject(j));
                            }
                        }
                        // Example: reward ids 4 and 9 build "4,9,", and the trailing comma is cut
                        // to give "4,9". A single empty id builds ",", whose length of 1 fails the
                        // check, so the session value is left unchanged. An empty list stores the
                        // empty string.
                        if (isAvailableReward) {
                            if (promotions.size() > 0) {
                                String redeemReward = "";
                                for (int i = 0; i < promotions.size(); i++) {
                                    redeemReward = redeemReward + promotions.get(i).getRewardId() + ",";
                                }

                                if (redeemReward.length() > 1) {
                                    redeemReward = redeemReward.substring(0, redeemReward.length() - 1);
                                    session.setRedeemRewardIds(redeemReward);
                                }
                            } else {
                                session.setRedeemRewardIds("");
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the fields with optString, so missing keys become empty strings. parseResponse
     * creates promotions before the first call, so the list is never null here.
     */
    private void parsePromotion(JSONObject jsonObject) {
        promotion = new RewardItem();

        promotion.setRestaurantPromotionId(jsonObject.optString("r_restaurantpromotions_id"));
        promotion.setRestaurantId(jsonObject.optString("r_restaurantmaster_id"));
        promotion.setTitle(jsonObject.optString("r_title"));
        promotion.setDescription(jsonObject.optString("r_description"));
        promotion.setStartDate(jsonObject.optString("r_start_date"));
        promotion.setEndDate(jsonObject.optString("r_end_date"));
        promotion.setPromotionTypeId(jsonObject.optString("r_promotiontypemaster_id"));
        promotion.setType(jsonObject.optString("r_type"));
        promotion.setImage(jsonObject.optString("r_image"));
        promotions.add(promotion);
    }

    /**
     * Redeem mode gives baseUrl?&user_id=U&type=T&restaurant_id=R, and feed mode gives
     * baseUrl?&restaurant_id=R. Both read the session that loadPromotions creates.
     */
    private String buildUrl(String baseUrl, boolean isAvailableReward) {
        StringBuilder stringBuilder = new StringBuilder(baseUrl);
        stringBuilder.append("?");
        if (isAvailableReward) {
            stringBuilder.append("&");
            stringBuilder.append("user_id");
            stringBuilder.append("=");
            stringBuilder.append(session.getUserId());
            stringBuilder.append("&");
            stringBuilder.append("type");
            stringBuilder.append("=");
            stringBuilder.append(restaurantType);
        }
        stringBuilder.append("&");
        stringBuilder.append("restaurant_id");
        stringBuilder.append("=");
        stringBuilder.append(session.getRestaurantId());
        return stringBuilder.toString();
    }

    /**
     * Returns null until a successful reply has been parsed.
     */
    public ArrayList<RewardItem> getPromotions() {
        return promotions;
    }

    /**
     * Must run before getPromotions or getStatus hold results. It creates the session and
     * application object that the rest of the class uses.
     */
    public void loadPromotions(boolean isAvailableReward) {
        session = new UserSession(context);
        app = (AldaLixApplication) context.getApplicationContext();
        restaurantType = app.getRestaurantType();
        // Dine-in and takeout map to their own reward-store strings. Every other restaurant type
        // falls back to the bar-tab string, not only bar tab itself.
        if (restaurantType.equalsIgnoreCase(context.getString(R.string.restaurant_type_dine_in))) {
            restaurantType = context.getString(R.string.dine_in_reward_store);
        } else if (app.getRestaurantType().equalsIgnoreCase(context.getString(R.string.restaurant_type_takeout))) {
            restaurantType = context.getString(R.string.restaurant_type_take_out);
        } else {
            restaurantType = context.getString(R.string.restaurant_type_bar_tab);
        }
        String url = isAvailableReward ? "https://api.restaurant-app.example/webservice/redeem_user_list" : "https://api.restaurant-app.example/webservice/reward_store_feed";
        String response = new HttpClient().get(context, buildUrl(url, isAvailableReward));
        parseResponse(response, isAvailableReward);
    }
    
    public int getStatus() {
		return status;
	}
}
