/*
 * Fetches the current order for the signed-in user and turns the JSON reply into a CartData: the
 * ordered rows become its items and the order summaries become its promotions. load first creates
 * the shared UserSession, then builds a GET URL from the session's order id, optional app promo id
 * and user id, and sends it through HttpClient. On success, parseResponse resets the session's
 * order total to 0. parseOrderItems then writes the accumulated item prices back into it. Parsing
 * relies on the session field that load sets.
 */
package com.aldalix.network;

import android.content.Context;
import android.text.TextUtils;

import com.aldalix.AldaLixApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderLoader {
    private final String tag = getClass().getSimpleName();
    private Context context;
    /**
     * Replaced with a new CartData on every reply with success 1, even one that has neither order
     * key. It stays null before the first success, and failed replies leave it untouched.
     */
    private com.aldalix.model.CartData orderData;
    /**
     * Value of settings.success; 1 means success.
     */
    private int status;
    private String message = "";
    /**
     * Set by load and used during parsing to store the order total. It is null until load has run.
     */
    private com.aldalix.util.UserSession session;

    /**
     * Create with a context and call {@link #load() load}.
     * {@link #getStatus() getStatus} returns the server's success flag.
     *
     * @param context
     */
    public OrderLoader(Context context) {
        this.context = context;
    }

    private void parseResponse(String response) {
        if (response != null && response.trim().length() > 0) {
            JSONObject settings;
            try {
                JSONObject responseJson = new JSONObject(response);

                // A missing settings object throws here. The catch below absorbs it, leaving
                // status, message and orderData as they were.
                settings = responseJson.getJSONObject("settings");
                status = Integer.parseInt(settings.optString("success"));
                message = settings.optString("message");

                if (status == 1) {
                    JSONObject data = responseJson.getJSONObject("data");
                    orderData = new com.aldalix.model.CartData();
                    // Resets the stored order total before the items are summed. A reply without
                    // order_details therefore leaves it at 0 rather than at the previous order's
                    // value.
                    session.setOrderTotal(0);
                    if (data.has("order_details")) {
                        JSONArray cartItemsJsonArray = data.optJSONArray("order_details");

                        ArrayList<com.aldalix.model.CartItem> orderedItems = new ArrayList<>();
                        parseOrderItems(cartItemsJsonArray, orderedItems);

                        orderData.setCartItems(orderedItems);
                    }

                    if (data.has("select_my_order")) {
                        JSONArray promotionsJsonArray = data.optJSONArray("select_my_order");

                        ArrayList<com.aldalix.model.CartPromotion> promotions = new ArrayList<>();

                        parsePromotions(promotionsJsonArray, promotions);

                        orderData.setPromotions(promotions);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the same CartPromotion fields as the cart listing, but from the order keys, and also
     * records the real discount. Entries keep their reply order.
     */
    private void parsePromotions(JSONArray promotionsJsonArray, ArrayList<com.aldalix.model.CartPromotion> promotions) {
        JSONObject promotionJson;
        com.aldalix.model.CartPromotion promotion;
        for (int i = 0; i < promotionsJsonArray.length(); i++) {
            promotionJson = promotionsJsonArray.optJSONObject(i);
            promotion = new com.aldalix.model.CartPromotion();
            promotion.setGiftDeduction(promotionJson.optString("gift_deduction"));
            promotion.setMaxPromotion(promotionJson.optString("max_promotion"));
            promotion.setPromotionMasterType(promotionJson.optString("p_promotion_master_type"));
            promotion.setPromoDeduction(promotionJson.optString("promo_deduction"));
            promotion.setPromotionCode(promotionJson.optString("r_promotion_code"));
            promotion.setPromotionDetailType(promotionJson.optString("r_promotion_detail_type"));
            promotion.setTitle(promotionJson.optString("r_title"));
            promotion.setOrderType(promotionJson.optString("o_order_type"));
            promotion.setStatus(promotionJson.optString("o_status"));
            promotion.setTotalCartAmount(promotionJson.optString("o_total_order_amount"));
            promotion.setTotalCartItem(promotionJson.optString("o_total_ordered_item"));
            promotion.setTotalDeductionAmount(promotionJson.optString("o_total_deduction_amount"));
            promotion.setTotalRealDiscount(promotionJson.optString("o_total_real_discount"));
            String totalTax = promotionJson.optString("o_total_tax");
            String finalTax = promotionJson.optString("o_final_tax");
            // Empty tax strings are treated as "0" so that Float.valueOf always receives a number.
            if (TextUtils.isEmpty(totalTax))
                totalTax = "0";
            float tax = Float.valueOf(totalTax);

            if (TextUtils.isEmpty(finalTax))
                finalTax = "0";

            float fTax = Float.valueOf(finalTax);

            //A positive final tax replaces the total tax
            if (fTax > 0)
                tax = fTax;

            // Worked example: o_total_tax "4.5" with o_final_tax "5.25" gives 5.25, while a final
            // tax of "0" or empty keeps 4.5. The chosen float is stored back as text through
            // String.valueOf, so "4.50" becomes "4.5".
            promotion.setTotalTax(String.valueOf(tax));
            promotion.setId(promotionJson.optString("o_orders_id"));

            promotions.add(promotion);
        }
    }

    /**
     * Uses its own new UserSession rather than the field. app_promo_id is added only when the
     * session holds a non-empty value, so order 88 for user 12 with no promo gives
     * ...?&order_id=88&user_id=12.
     */
    private String buildOrderUrl(String baseUrl) {
        com.aldalix.util.UserSession session = new com.aldalix.util.UserSession(context);
        AldaLixApplication application = (AldaLixApplication) context.getApplicationContext();
        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        urlBuilder.append("?");
        urlBuilder.append("&");
        urlBuilder.append("order_id");
        urlBuilder.append("=");
        urlBuilder.append(session.getOrderId());
        if (!TextUtils.isEmpty(session.getAppPromoId())) {
            urlBuilder.append("&");
            urlBuilder.append("app_promo_id");
            urlBuilder.append("=");
            urlBuilder.append(session.getAppPromoId());
        }
        urlBuilder.append("&");
        urlBuilder.append("user_id");
        urlBuilder.append("=");
        urlBuilder.append(session.getUserId());

        return urlBuilder.toString();
    }

    private void parseOrderItems(JSONArray cartItemsJsonArray, ArrayList<com.aldalix.model.CartItem> orderedItems) {
        JSONObject cartItemJson;
        com.aldalix.model.CartItem cartItem;
        // Accumulates item prices across the loop. It starts at 0 for each reply.
        int total = 0;
        for (int i = 0; i < cartItemsJsonArray.length(); i++) {
            cartItemJson = cartItemsJsonArray.optJSONObject(i);

            cartItem = new com.aldalix.model.CartItem();
            cartItem.setRestaurantMenuMasterId(cartItemJson.optString("o_restaurantmenumaster_id"));
            cartItem.setUserCartDetailsId(cartItemJson.optString("o_ordersdetails_id"));
            cartItem.setQty(cartItemJson.optString("o_item_qty"));
            cartItem.setItemPrice(cartItemJson.optString("o_item_price"));
            cartItem.setTotalModifiers(cartItemJson.optString("o_total_modifiers"));
            cartItem.setTotalModifiersPrice(cartItemJson.optString("o_total_modifiers_price"));
            cartItem.setRowTotal(cartItemJson.optString("o_row_total"));
            cartItem.setFromRedeem(cartItemJson.optString("o_is_from_redeem"));
            cartItem.setTaxAmount(cartItemJson.optString("o_tax_amount"));
            cartItem.setDeductionAmount(cartItemJson.optString("o_deduction_amount"));
            cartItem.setRestaurantPromotionsId(cartItemJson.optString("o_restaurantpromotions_id"));
            cartItem.setGiftId(cartItemJson.optString("o_usergift_id"));
            cartItem.setCustomType(cartItemJson.optString("r_custom_type"));
            cartItem.setCustomMenuName(cartItemJson.optString("u_custome_menu_name"));
            cartItem.setTotalRecommendations(cartItemJson.optString("total_recommendations"));
            cartItem.setRecommended(!cartItemJson.optString("is_recommended").equalsIgnoreCase("0"));
            cartItem.setMenuName(cartItemJson.optString("r_name"));

            // The item price is parsed from the string just copied. An empty or non-numeric price
            // throws NumberFormatException, which the JSONException catch in parseResponse does
            // not handle.
            float price = Float.parseFloat(cartItem.getItemPrice());
            total += price;

            JSONArray modifiersJsonArray = cartItemJson.optJSONArray("select_modifiers");
            ArrayList<com.aldalix.model.CartModifier> modifiers = new ArrayList<>();
            com.aldalix.model.CartModifier modifier;
            JSONObject modifierJson;
            for (int j = 0; j < modifiersJsonArray.length(); j++) {
                modifierJson = modifiersJsonArray.optJSONObject(j);

                modifier = new com.aldalix.model.CartModifier();
                modifier.setId(modifierJson.optString("o_ordersmodifierdetails_id"));
                modifier.setMenuItemModifiersId(modifierJson.optString("o_menuitemmodifiers_id"));
                modifier.setOptionId(modifierJson.optString("o_menuitemmodifiersoption_id"));
                modifier.setPrice(modifierJson.optString("o_price"));
                modifier.setFree(modifierJson.optString("o_is_free"));
                modifier.setOptionText(modifierJson.optString("m_option_text"));
                modifiers.add(modifier);
            }
            // Written after each item, so the session always holds the value accumulated so far.
            // After the last item it reflects all item prices; modifier prices are not included.
            session.setOrderTotal(total);
            cartItem.setModifiers(modifiers);

            orderedItems.add(cartItem);
        }
    }

    /**
     * Get the data parsed from the JSON that was fetched from the network
     * @return a CartData object containing list of ordered items and promotions
     */
    public com.aldalix.model.CartData getOrderData() {
        return orderData;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Requests the order listing and parses the response.
     */
    public void load() {
        // The session must exist before parseResponse runs, because parsing writes the order total
        // through it.
        session = new com.aldalix.util.UserSession(context);
        String url = buildOrderUrl("https://api.example/app/webservice/myorder_listing");
        String response = new HttpClient().get(context, url);

        parseResponse(response);
    }
}
