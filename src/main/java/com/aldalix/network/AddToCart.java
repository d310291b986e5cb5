/*
 * Adds one menu item and its chosen modifiers to the user's server-side cart with a single GET
 * request, then keeps the cart id the server returns. addToCart first creates the session stored
 * in the field. buildUrl then reads user, restaurant, table, hotel, cart and pre-order ids from
 * its own UserSession to build the query string. parseResponse writes the returned cart id back
 * through the field session. Takeout and dine-in keep separate cart ids in the session; the
 * restaurant type from the application object is compared with the takeout string resource to
 * choose between them. Callers read getStatus and getMessage after addToCart returns.
 */
package com.aldalix.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.drfine.R;
import com.aldalix.AldaLixApplication;
import com.aldalix.model.ModifierGroup;
import com.aldalix.model.ModifierOption;
import com.aldalix.util.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddToCart {

    private final Context context;
    /**
     * Starts at 0 and is only overwritten when a non-empty reply carries a settings object, so an
     * empty reply leaves the value from any earlier call.
     */
    private int status;
    private String message = "";
    @SuppressWarnings("unused")
    private final String className = this.getClass().getSimpleName();
    /**
     * Assigned in addToCart before the request is sent; parseResponse writes cart ids through it,
     * so parseResponse must only run after addToCart has set it.
     */
    private UserSession session;

    public AddToCart(Context context)
    {
        this.context = context;
    }

    /**
     * Appends every parameter in a fixed order; only comment, custom_menu_name and modifier_json
     * go through Uri.encode, and every other value is appended exactly as given or as the session
     * returns it.
     */
    private String buildUrl(String baseUrl, String quantity, String menuMasterId, String orderType, String menuSizeId, String comment, String itemPrice, ArrayList<ModifierGroup> modifierGroups, String customMenuName)
    {
        ApiConstants constants = new ApiConstants();
        UserSession session = new UserSession(context);
        StringBuilder stringBuilder = new StringBuilder(baseUrl);

        stringBuilder.append("?");

        stringBuilder.append("&");
        stringBuilder.append("user_id");
        stringBuilder.append("=");
        stringBuilder.append(session.getUserId());

        stringBuilder.append("&");
        // The parameter name for the restaurant id comes from ApiConstants.restaurantId, not from
        // a literal as the other names do.
        stringBuilder.append(constants.restaurantId);
        stringBuilder.append("=");
        stringBuilder.append(session.getRestaurantId());

        stringBuilder.append("&");
        stringBuilder.append("quantity");
        stringBuilder.append("=");
        stringBuilder.append(quantity);

        stringBuilder.append("&");
        stringBuilder.append("menu_master_id");
        stringBuilder.append("=");
        stringBuilder.append(menuMasterId);

        stringBuilder.append("&");
        stringBuilder.append("order_type");
        stringBuilder.append("=");
        stringBuilder.append(orderType);

        stringBuilder.append("&");
        stringBuilder.append("menu_size_id");
        stringBuilder.append("=");
        stringBuilder.append(menuSizeId);

        stringBuilder.append("&");
        stringBuilder.append("table_id");
        stringBuilder.append("=");

        // Takeout orders read and send the takeout cart id; every other restaurant type uses the
        // dine-in cart id in the else branch.
        if (((AldaLixApplication) context.getApplicationContext()).getRestaurantType().equalsIgnoreCase(
                context.getString(R.string.restaurant_type_takeout))) {

            // takeout without a hotel goes to table 0
            if (TextUtils.isEmpty(session.getHotelId()) || session.getHotelId().equalsIgnoreCase("0")) {
                stringBuilder.append("0");
            } else {
                // With a hotel set, the request carries the table id plus hotel_room_no and the
                // hotel id, whose parameter name comes from ApiConstants.hotelId.
                stringBuilder.append(session.getTableId());
                stringBuilder.append("&");
                stringBuilder.append("hotel_room_no");
                stringBuilder.append("=");
                stringBuilder.append(session.getHotelRoomNo());
                stringBuilder.append("&");
                stringBuilder.append(constants.hotelId);
                stringBuilder.append("=");
                stringBuilder.append(session.getHotelId());
            }

            // A takeout cart id of 0 means the session holds no cart yet, so cart_id is left out
            // of the request.
            if (session.getTakeoutCartId() != 0) {
                stringBuilder.append("&");
                stringBuilder.append("cart_id");
                stringBuilder.append("=");
                stringBuilder.append(session.getTakeoutCartId());
            }
        } else {
            // Dine-in always sends the session table id and adds cart_id only when the dine-in
            // cart id is not 0.
            stringBuilder.append(session.getTableId());
            if (session.getCartId() != 0) {
                stringBuilder.append("&");
                stringBuilder.append("cart_id");
                stringBuilder.append("=");
                stringBuilder.append(session.getCartId());
            }
        }
        // pre_order_id is always sent, as "0" when the session holds no pre-order id; for example,
        // a stored id of 57 is sent as "57".
        String orderId = "0";

        if (session.getPreOrderId() != 0) {
            orderId = String.valueOf(session.getPreOrderId());
        }

        // table_name is added only when the session holds a non-empty name.
        if (!TextUtils.isEmpty(session.getTableName())) {
            stringBuilder.append("&");
            stringBuilder.append("table_name");
            stringBuilder.append("=");
            stringBuilder.append(session.getTableName());
        }

        stringBuilder.append("&");
        stringBuilder.append("pre_order_id");
        stringBuilder.append("=");
        stringBuilder.append(orderId);

        stringBuilder.append("&");
        stringBuilder.append("comment");
        stringBuilder.append("=");
        // Encoding keeps spaces, '&' and '=' in free text from splitting the query into extra
        // parameters.
        stringBuilder.append(Uri.encode(comment));

        stringBuilder.append("&");
        stringBuilder.append("item_price");
        stringBuilder.append("=");
        stringBuilder.append(itemPrice);

        if (!TextUtils.isEmpty(customMenuName)) {
            stringBuilder.append("&");
            stringBuilder.append("custom_menu_name");
            stringBuilder.append("=");
            stringBuilder.append(Uri.encode(customMenuName));
        }

        // One array collects the selected options of every group, so all selections end up under a
        // single "modifier_option" key.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        boolean hasModifiers = false;

        if (modifierGroups != null) {

            for (int i = 0; i < modifierGroups.size(); i++) {

                // Each group's free count arrives as a string and is parsed to an int for each
                // group.
                int freeModifiers = Integer.parseInt(modifierGroups.get(i).getFreeCount());
                // Counts the selected options within this group, starting at 1. For a free count
                // of 2 with three options selected, the first two are sent with price "0" and the
                // third with its own price. With a free count of 0, every selected option carries
                // its price.
                int selectedOptions = 1;

                for (int j = 0; j < modifierGroups.get(i).getOptions().size(); j++) {

                    ModifierOption option = modifierGroups.get(i).getOptions().get(j);

                    if (option.isSelected()) {
                        try {

                            JSONObject object = new JSONObject();

                            // the first freeModifiers selected options of a group cost nothing;
                            // a negative count sends no price at all
                            if (freeModifiers >= 0) {
                                if (selectedOptions <= freeModifiers) {
                                    object.put("price", "0");
                                } else {
                                    object.put("price", option.getPrice());
                                }
                                // The counter only advances inside the non-negative branch, so it
                                // plays no part when the free count is negative.
                                selectedOptions++;
                            }

                            object.put("modifier_option_id", option.getOptionId());
                            // Each entry carries its group's menu item modifier id next to the
                            // option id.
                            object.put("menu_item_modifier_id", modifierGroups.get(i).getMenuItemModifierId());
                            jsonArray.put(object);

                            if (!hasModifiers) {
                                hasModifiers = true;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            hasModifiers = true;
                        }
                    }
                }
                try {
                    // Runs once per group but always stores the same growing array under the same
                    // key, so after the loop the key holds every selection.
                    jsonObject.put("modifier_option", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // modifier_json is sent only when at least one option was selected. The object is wrapped
        // in brackets, so the decoded value looks like [{"modifier_option":[{...},{...}]}].
        if (hasModifiers && jsonObject.length() >= 1) {

            StringBuilder sb = new StringBuilder();

            sb.append("[");
            sb.append(jsonObject);
            sb.append("]");

            stringBuilder.append("&");
            stringBuilder.append("modifier_json");
            stringBuilder.append("=");
            stringBuilder.append(Uri.encode(sb.toString()));
        }

        return stringBuilder.toString();

    }

    /**
     * Reads settings.success as an int and settings.message. When success is 1, takes usercart_id
     * from the first element of data and stores it as the takeout or dine-in cart id, so the next
     * add goes to the same cart. A JSONException is printed and the fields keep whatever was
     * already set.
     */
    private void parseResponse(String response)
    {

        JSONObject jsonObject;
        JSONObject object;
        JSONArray jsonArray;

        if (response != null && response.trim().length() > 0) {
            try {
                jsonObject = new JSONObject(response);

                object = jsonObject.getJSONObject("settings");
                // A success value that is not an integer throws NumberFormatException, which the
                // JSONException handler does not catch, so it reaches the caller.
                status = Integer.parseInt(object.optString("success"));

                message = object.optString("message");

                if (status == 1) {
                    jsonArray = jsonObject.optJSONArray("data");
                    object = jsonArray.optJSONObject(0);
                    // Uses the same takeout test as buildUrl, so the id is written to the slot
                    // that the next request reads.
                    if (((AldaLixApplication) context.getApplicationContext()).getRestaurantType().equalsIgnoreCase(
                            context.getString(R.string.restaurant_type_takeout))) {
                        session.setTakeoutCartId(Integer.parseInt(object.optString("usercart_id")));
                    } else {
                        session.setCartId(Integer.parseInt(object.optString("usercart_id")));
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public String getMessage()
    {
        return message;
    }

    /**
     * Builds the URL for the add_menu_to_cart endpoint, sends it through HttpClient.get and parses
     * the reply before returning.
     */
    public void addToCart(String quantity, String menuMasterId, String orderType, String menuSizeId, String comment, String itemPrice, ArrayList<ModifierGroup> modifierGroups, String customMenuName)
    {
        // Must be set before parseResponse, which stores the returned cart id through this field.
        session = new UserSession(context);
        HttpClient client = new HttpClient();
        parseResponse(client.get(context, buildUrl("https://api.example/app/webservice/add_menu_to_cart", quantity, menuMasterId, orderType, menuSizeId, comment, itemPrice, modifierGroups, customMenuName)));
    }

    public int getStatus()
    {
        return status;
    }

}
