/*
 * Fetches the signed-in user's cart from the cart listing service and turns the JSON reply into a
 * CartData holding the items, their modifiers and the promotions. load builds a GET URL from
 * UserSession values and sends it through HttpClient. It hands the reply text to parseResponse,
 * which fills status, message and cartData. Callers read getStatus, getMessage and getCartData on
 * the same instance after load returns. Parsing promotions also writes each promotion code back
 * into the session.
 */
package com.aldalix.network;

import android.content.Context;

import com.drfine.R;
import com.aldalix.AldaLixApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartLoader {
    private final String tag = getClass().getSimpleName();
    private Context context;
    /**
     * Created only when a reply has success 1 and carries items or promotions, so it is null
     * before the first such reply. It is never cleared, so a later reply that has neither key
     * leaves the earlier cart in place.
     */
    private com.aldalix.model.CartData cartData;
    /**
     * Value of settings.success; 1 means success.
     */
    private int status;
    /**
     * Stays empty until a non-blank reply is parsed. After that it holds settings.message even
     * when success is not 1.
     */
    private String message = "";

    /**
     * Create with a context and call {@link #load() load}.
     * {@link #getStatus() getStatus} returns the server's success flag.
     *
     * @param context
     */
    public CartLoader(Context context) {
        this.context = context;
    }

    /**
     * Reads the user id and cart ids from a new UserSession on each call, so the URL reflects the
     * session at the moment load runs. The query starts with "?&", and every parameter after that
     * is prefixed with "&".
     */
    private String buildCartUrl(String baseUrl) {
        com.aldalix.util.UserSession session = new com.aldalix.util.UserSession(context);
        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        urlBuilder.append("?");
        urlBuilder.append("&");
        urlBuilder.append("user_id");
        urlBuilder.append("=");
        urlBuilder.append(session.getUserId());
        AldaLixApplication application = (AldaLixApplication) context.getApplicationContext();
        urlBuilder.append("&");
        urlBuilder.append("user_cart_id");
        urlBuilder.append("=");
        // The cart id depends on the application's restaurant type. When the type equals the
        // takeout string resource, ignoring case, the takeout cart id is sent; otherwise the
        // regular cart id is sent. For example, user 12 with takeout cart 40 gives
        // ...?&user_id=12&user_cart_id=40.
        if (application.getRestaurantType().equalsIgnoreCase(context.getString(R.string.restaurant_type_takeout))) {
            urlBuilder.append(session.getTakeoutCartId());
        } else {
            urlBuilder.append(session.getCartId());
        }

        return urlBuilder.toString();
    }

    private void parseResponse(String response) {
        // A null or whitespace-only reply skips parsing entirely. status, message and cartData
        // then keep their values from construction or from an earlier load.
        if (response != null && response.trim().length() > 0) {
            JSONObject settings;
            try {
                JSONObject responseJson = new JSONObject(response);

                settings = responseJson.optJSONObject("settings");
                // success arrives as a string and is parsed to an int. Only the value 1 leads on
                // to reading data; any other value just records status and message.
                status = Integer.parseInt(settings.optString("success"));
                message = settings.optString("message");

                if (status == 1) {
                    JSONObject data = responseJson.getJSONObject("data");

                    // Items and promotions are optional and independent of each other. Either key
                    // may be absent, and the items block replaces cartData with a new object
                    // whenever it runs.
                    if (data.has("usercart_details")) {
                        JSONArray cartItemsJsonArray = data.optJSONArray("usercart_details");

                        cartData = new com.aldalix.model.CartData();

                        ArrayList<com.aldalix.model.CartItem> cartItems = new ArrayList<>();
                        parseCartItems(cartItemsJsonArray, cartItems);

                        cartData.setCartItems(cartItems);
                    }

                    if (data.has("select_user_cart")) {
                        JSONArray promotionsJsonArray = data.optJSONArray("select_user_cart");

                        ArrayList<com.aldalix.model.CartPromotion> promotions = new ArrayList<>();

                        parsePromotions(promotionsJsonArray, promotions);

                        // Needed when the reply has promotions but no usercart_details, so
                        // setPromotions has an object to write to. When items were parsed just
                        // before, the same CartData receives both lists.
                        if (cartData == null) {
                            cartData = new com.aldalix.model.CartData();
                        }
                        cartData.setPromotions(promotions);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies each promotion's fields as strings with optString, so a missing key becomes an empty
     * string rather than an error. Promotions keep the order of the reply array.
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
            promotion.setOrderType(promotionJson.optString("u_order_type"));
            promotion.setStatus(promotionJson.optString("u_status"));
            promotion.setTotalCartAmount(promotionJson.optString("u_total_cart_amount"));
            promotion.setTotalCartItem(promotionJson.optString("u_total_cart_item"));
            promotion.setTotalDeductionAmount(promotionJson.optString("u_total_deduction_amount"));
            promotion.setTotalTax(promotionJson.optString("u_total_tax"));
            promotion.setId(promotionJson.optString("u_usercart_id"));
            promotion.setStripeCustomerId(promotionJson.optString("u_userstripecustomer_id"));
            // Each promotion overwrites the promotion id stored in UserSession. After the loop,
            // the session holds the code of the last promotion in the array.
            new com.aldalix.util.UserSession(context).setPromotionId(promotion.getPromotionCode());

            promotions.add(promotion);
        }
    }

    /**
     * Maps each cart row to a CartItem in reply order, copying every field as a string. Missing
     * keys give empty strings.
     */
    private void parseCartItems(JSONArray cartItemsJsonArray, ArrayList<com.aldalix.model.CartItem> cartItems) {
        JSONObject cartItemJson;
        com.aldalix.model.CartItem cartItem;
        for (int i = 0; i < cartItemsJsonArray.length(); i++) {
            cartItemJson = cartItemsJsonArray.optJSONObject(i);

            cartItem = new com.aldalix.model.CartItem();
            cartItem.setRestaurantMenuMasterId(cartItemJson.optString("u_restaurantmenumaster_id"));
            cartItem.setUserCartDetailsId(cartItemJson.optString("u_usercartdetails_id"));
            cartItem.setQty(cartItemJson.optString("u_item_qty"));
            cartItem.setItemPrice(cartItemJson.optString("u_item_price"));
            cartItem.setTotalModifiers(cartItemJson.optString("u_total_modifiers"));
            cartItem.setTotalModifiersPrice(cartItemJson.optString("u_total_modifiers_price"));
            cartItem.setRowTotal(cartItemJson.optString("u_row_total"));
            cartItem.setFromRedeem(cartItemJson.optString("u_is_from_redeem"));
            cartItem.setTaxAmount(cartItemJson.optString("u_tax_amount"));
            cartItem.setDeductionAmount(cartItemJson.optString("u_deduction_amount"));
            cartItem.setRestaurantPromotionsId(cartItemJson.optString("u_restaurantpromotions_id"));
            cartItem.setGiftId(cartItemJson.optString("u_usergift_id"));
            cartItem.setCustomType(cartItemJson.optString("r_custom_type"));
            cartItem.setCustomMenuName(cartItemJson.optString("u_custome_menu_name"));
            cartItem.setTotalRecommendations(cartItemJson.optString("total_recommendations"));
            // Any value other than "0", ignoring case, counts as recommended. That includes a
            // missing key, because optString turns it into an empty string.
            cartItem.setRecommended(!cartItemJson.optString("is_recommended").equalsIgnoreCase("0"));
            cartItem.setMenuName(cartItemJson.optString("menu_name"));

            // Each item gets its own modifier list, built fresh per item, so no list is shared
            // between CartItems.
            JSONArray modifiersJsonArray = cartItemJson.optJSONArray("select_modifiers");
            ArrayList<com.aldalix.model.CartModifier> modifiers = new ArrayList<>();
            com.aldalix.model.CartModifier modifier;
            JSONObject modifierJson;
            for (int j = 0; j < modifiersJsonArray.length(); j++) {
                modifierJson = modifiersJsonArray.optJSONObject(j);

                modifier = new com.aldalix.model.CartModifier();
                modifier.setId(modifierJson.optString("u_usercartmodifierdetails_id"));
                modifier.setMenuItemModifiersId(modifierJson.optString("u_menuitemmodifiers_id"));
                modifier.setOptionId(modifierJson.optString("u_menuitemmodifiersoption_id"));
                modifier.setPrice(modifierJson.optString("u_price"));
                modifier.setFree(modifierJson.optString("u_is_free"));
                modifier.setOptionText(modifierJson.optString("m_option_text"));
                modifiers.add(modifier);
            }
            cartItem.setModifiers(modifiers);

            cartItems.add(cartItem);
        }
    }

    /**
     * Get the data parsed from the JSON that was fetched from the network
     * @return a CartData object containing list of cart items and promotions
     */
    public com.aldalix.model.CartData getCartData() {
        return cartData;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Requests the cart listing and parses the response.
     */
    public void load() {
        // HttpClient.get returns the reply text directly, so load waits for it. The parsed result
        // is ready in the getters as soon as load returns.
        String url = buildCartUrl("https://api.example/app/webservice/mycart_listing");
        String response = new HttpClient().get(context, url);

        parseResponse(response);
    }
}
