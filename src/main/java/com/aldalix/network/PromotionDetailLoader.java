/*
 * Fetches one promotion's details for the current user, along with the menu items it applies to.
 * The user id and promotion id come from UserSession, not from arguments, so the session must hold
 * the wanted promotion before fetchPromotionDetail is called. After the blocking GET,
 * parseResponse fills in status and message. On success it also builds a Promotion and two
 * parallel lists of applicable menu ids and names. The getters return null for these before the
 * first successful parse.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.model.Promotion;
import com.aldalix.util.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionDetailLoader {
    /**
     * Entry i of this list and entry i of applicableMenuNames describe the same menu item.
     */
    private ArrayList<String> applicableMenuIds;
    private ArrayList<String> applicableMenuNames;
    private Context context;
    private String message = "";
    private Promotion promotion;
    private int status;

    public PromotionDetailLoader(Context context) {
        this.context = context;
    }

    private void parseResponse(String json) {
        if (json != null && json.trim().length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject settings = jsonObject.optJSONObject("settings");
                status = Integer.parseInt(settings.optString("success"));
                message = settings.optString("message");
                if (status == 1) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    // Only the first entry of select_promotion is read. Text fields use optString,
                    // so missing keys become empty strings.
                    JSONObject promotionObject = dataObject.optJSONArray("select_promotion").optJSONObject(0);
                    promotion = new Promotion();
                    promotion.setPromotionId(promotionObject.optString("r_restaurantpromotions_id_1"));
                    promotion.setRestaurantId(promotionObject.optString("r_restaurantmaster_id"));
                    promotion.setTitle(promotionObject.optString("r_title"));
                    promotion.setDescription(promotionObject.optString("r_description"));
                    promotion.setPromotionTypeId(promotionObject.optString("r_promotiontypemaster_id"));
                    promotion.setImage(promotionObject.optString("r_image"));
                    promotion.setStartDate(promotionObject.optString("r_start_date"));
                    promotion.setEndDate(promotionObject.optString("r_end_date"));
                    promotion.setApplicableFor(promotionObject.optString("r_applicable_for"));
                    promotion.setDiscountValue(promotionObject.optString("r_discount_value"));
                    promotion.setFinePrint(promotionObject.optString("r_fine_print"));
                    promotion.setRedeemLimit(promotionObject.optString("r_redeem_limit"));
                    promotion.setPromotionDetailType(promotionObject.optString("r_promotion_detail_type"));
                    promotion.setRedemptionOption(promotionObject.optString("r_redeemption_option"));
                    promotion.setUserPromotionSaved(promotionObject.optString("user_promotion_saved"));
                    promotion.setMinimumOrderAmount(promotionObject.optString("r_minimumorder_amount"));
                    promotion.setPromotionCode(promotionObject.optString("r_promotion_code"));
                    promotion.setTotalRedeemAmount(promotionObject.optString("r_total_redeem_amount"));
                    promotion.setTotalRedeem(promotionObject.optString("r_total_redeem"));
                    promotion.setType(promotionObject.optString("r_type"));

                    // Each menu entry overwrites the same menu fields on the single Promotion.
                    // After the loop those fields describe only the last entry, while the per-item
                    // ids and names survive in the two lists.
                    JSONArray menuArray = dataObject.optJSONArray("select_applicable_menu");
                    // New lists are created on each successful parse, replacing those from an
                    // earlier call. An empty menu array leaves them empty rather than null.
                    applicableMenuIds = new ArrayList<>();
                    applicableMenuNames = new ArrayList<>();
                    for (int i = 0; i < menuArray.length(); i++) {
                        JSONObject menuObject = menuArray.optJSONObject(i);
                        promotion.setPromotionMenuItemId(menuObject.optString("r_promotionmenuitem_id"));
                        promotion.setRestaurantMenuId(menuObject.optString("r_restaurantmenumaster_id"));
                        promotion.setMenuPromotionId(menuObject.optString("r_restaurantpromotions_id"));
                        promotion.setSpecialPrice(menuObject.optString("r_sp_price"));
                        promotion.setMenuItemName(menuObject.optString("r1_name"));
                        promotion.setMenuType(menuObject.optString("m_type"));
                        // Adds whatever Promotion.getMenuItemId returns after this entry's setters
                        // have run, so each list entry matches its loop iteration.
                        applicableMenuIds.add(promotion.getMenuItemId().toString());
                        applicableMenuNames.add(promotion.getMenuItemName().toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For user 7 and promotion 15, both read from UserSession, this yields
     * url?&user_id=7&promotion_id=15.
     */
    private String buildDetailUrl(String url) {
        StringBuilder builder = new StringBuilder(url);
        UserSession userSession = new UserSession(context);
        builder.append("?");
        builder.append("&").append("user_id").append("=").append(userSession.getUserId());
        builder.append("&").append("promotion_id").append("=").append(userSession.getPromotionId());
        return builder.toString();
    }

    public ArrayList<String> getApplicableMenuNames() {
        return applicableMenuNames;
    }

    public ArrayList<String> getApplicableMenuIds() {
        return applicableMenuIds;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Blocks until parsing is done. Check that getStatus is 1 before reading the promotion or the
     * lists.
     */
    public void fetchPromotionDetail() {
        HttpClient httpClient = new HttpClient();
        String response = httpClient.get(context, buildDetailUrl("https://api.example/webservice/promotion_detail_front"));
        parseResponse(response);
    }
}
