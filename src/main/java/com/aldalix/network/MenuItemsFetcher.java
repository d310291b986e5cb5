/*
 * Fetches a restaurant's menu from the web service and sorts it into food, drink and dessert
 * category lists. loadMenuItems has to run first because it sets the application object that
 * buildUrl and both parse methods read. It then builds the query from that object and the session,
 * sends a GET and passes the reply text to parseResponse. parseResponse records status and
 * message, reads the remove-header setting, and calls parseCategory once per category to turn each
 * item array into a MenuCategory. Callers read the results through the getters once the load
 * returns. The three lists are created once in the constructor, and every load appends to them.
 */
package com.aldalix.network;

import android.content.Context;

import com.drfine.R;
import com.aldalix.AldaLixApplication;
import com.aldalix.model.MenuCategory;
import com.aldalix.model.MenuListItem;
import com.aldalix.util.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuItemsFetcher {
    /**
     * Used for string resources, the session and the application object, so it must stay valid for
     * as long as loads run.
     */
    private Context context;
    private ArrayList<MenuCategory> foods;
    private ArrayList<MenuCategory> drinks, desserts;
    /**
     * Server success flag as parsed: 1 means the data block was read. It stays 0 on a new instance
     * until a reply with a settings object arrives.
     */
    private int status;
    private String message = "";
    private AldaLixApplication app;
    private final String tag = this.getClass().getSimpleName();
    /**
     * Set to true only when a restaurant_setting entry names the remove-header setting with the
     * value Yes, in any case. Nothing sets it back to false, so once true it stays true for later
     * loads on this instance.
     */
    private boolean removeMenuHeader = false;

    public MenuItemsFetcher(Context context) {
        this.context = context;
        foods = new ArrayList<>();
        drinks = new ArrayList<>();
        desserts = new ArrayList<>();
    }

    /**
     * Copies each item's fields with optString, so a missing key becomes an empty string, and a
     * null array gives a category with no items. When this category has at least one item it sets
     * the application-wide has-items flag. parseResponse clears that flag first and then calls
     * this method for every category, so the flag ends up true when any category in the reply had
     * items. Needs app to be set by loadMenuItems. Fills and returns the category object passed
     * in.
     */
    private MenuCategory parseCategory(JSONObject catObj, MenuCategory category, JSONArray array) {
        ArrayList<MenuListItem> itemList = new ArrayList<>();
        MenuListItem item = null;
        for (int i = 0; array != null && i < array.length(); i++) {
            item = new MenuListItem();
            JSONObject jsonObject = array.optJSONObject(i);
            item.setRestaurantId(jsonObject.optString("r1_restaurantmaster_id"));
            item.setCustomType(jsonObject.optString("r_custom_type"));
            item.setImage(jsonObject.optString("menu_image"));
            item.setName(jsonObject.optString("menu_name"));
            item.setDescription(jsonObject.optString("r_description"));
            item.setType(jsonObject.optString("type"));
            item.setMenuMasterId(jsonObject.optString("menu_master_id"));
            item.setSizeId(jsonObject.optString("m_menuitemsize_id"));
            item.setPrice(jsonObject.optString("menu_price"));
            itemList.add(item);
        }
        // An empty category leaves the flag as it is, so it cannot clear a true set by an earlier
        // category.
        if (itemList.size() > 0) {
            app.setHasMenuItems(true);
        }
        category.setItems(itemList);
        category.setName(catObj.optString("cat_name"));
        category.setId(catObj.optString("cat_id"));
        return category;
    }

    /**
     * Example with isAvailable "1": the result is
     * url?&type=T&restaurant_id=R&is_all=M&is_available=1. The "&" right after "?" adds an empty
     * first parameter before type. Every value is appended exactly as given.
     */
    private String buildUrl(String url, String isAvailable) {
        UserSession session = new UserSession(context);
        StringBuilder stringBuilder = new StringBuilder(url);
        stringBuilder.append("?");
        stringBuilder.append("&");
        stringBuilder.append("type");
        stringBuilder.append("=");
        // The comparison ignores case. The takeout type is sent as a separate menu-items resource
        // string, and every other restaurant type is sent exactly as the application object
        // reports it.
        if (app.getRestaurantType().equalsIgnoreCase(context.
                getString(R.string.restaurant_type_takeout))) {
            stringBuilder.append(context.getString(R.string.restaurant_type_takeout_for_menu_items));
        } else {
            stringBuilder.append(app.getRestaurantType());
        }
        stringBuilder.append("&");
        stringBuilder.append("restaurant_id");
        stringBuilder.append("=");
        stringBuilder.append(session.getRestaurantId());
        stringBuilder.append("&");
        stringBuilder.append("is_all");
        stringBuilder.append("=");
        stringBuilder.append(app.getMenuBrowseMode());
        stringBuilder.append("&");
        stringBuilder.append("is_available");
        stringBuilder.append("=");
        stringBuilder.append(isAvailable);
        return stringBuilder.toString();
    }

    private void parseResponse(String response) {
        // A null or blank reply leaves status, message, the flag and the three lists unchanged.
        if ((response != null) && (response.trim().length() > 0)) {
            try {
                JSONObject root = new JSONObject(response);
                JSONObject settings = root.optJSONObject("settings");
                // The success value arrives as a string. A missing or non-numeric value makes
                // parseInt throw NumberFormatException, and the JSONException handler below does
                // not catch it.
                status = Integer.parseInt(settings.optString("success"));
                message = settings.optString("message");
                // Cleared before any category is parsed, so only this reply's items decide the
                // flag; parseCategory sets it back to true.
                app.setHasMenuItems(false);
                if (status == 1) {
                    JSONObject data = root.optJSONObject("data");
                    // Each section of data is optional. A missing key is skipped, and the matching
                    // list keeps whatever earlier loads added to it.
                    if (data.has("restaurant_setting")) {
                        JSONArray restaurantSettings = data.optJSONArray("restaurant_setting");
                        for (int p = 0; p < restaurantSettings.length(); p++) {
                            JSONObject setting = restaurantSettings.optJSONObject(p);
                            if (setting.optString("r_setting_name").
                                    equalsIgnoreCase(context.getString(R.string.str_remove_menu_header)) &&
                                    setting.optString("r_setting_value").equalsIgnoreCase("Yes")) {
                                removeMenuHeader = true;
                            }
                        }
                    }
                    // Each food category object holds its items under get_food_items. The drink
                    // and dessert blocks below follow the same shape with their own keys.
                    if (data.has("get_categories_food")) {
                        JSONArray foodCategories = data.optJSONArray("get_categories_food");
                        for (int p = 0; p < foodCategories.length(); p++) {
                            JSONObject categoryJson = foodCategories.optJSONObject(p);
                            JSONArray foodItems = categoryJson.optJSONArray("get_food_items");
                            MenuCategory foodCategory = parseCategory(categoryJson, new MenuCategory(), foodItems);
                            foods.add(foodCategory);
                        }
                    }
                    if (data.has("get_categories_drink")) {
                        JSONArray drinkCategories = data.optJSONArray("get_categories_drink");
                        for (int p = 0; p < drinkCategories.length(); p++) {
                            JSONObject categoryJson = drinkCategories.optJSONObject(p);
                            JSONArray drinkItems = categoryJson.optJSONArray("get_drink_items");
                            MenuCategory drinkCategory = parseCategory(categoryJson, new MenuCategory(), drinkItems);
                            drinks.add(drinkCategory);
                        }
                    }
                    if (data.has("get_categories_dessert")) {
                        JSONArray dessertCategories = data.optJSONArray("get_categories_dessert");
                        for (int p = 0; p < dessertCategories.length(); p++) {
                            JSONObject categoryJson = dessertCategories.optJSONObject(p);
                            JSONArray dessertItems = categoryJson.optJSONArray("get_dessert_items");
                            MenuCategory dessertCategory = parseCategory(categoryJson, new MenuCategory(), dessertItems);
                            desserts.add(dessertCategory);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets app before anything else, because buildUrl, parseResponse and parseCategory all read it
     * and would hit a null field if called before this.
     */
    public void loadMenuItems(String isAvailable) {
        app = (AldaLixApplication) context.getApplicationContext();
        String url = "https://api.restaurant-app.example/webservice/get_menu_items_front";
        String response = new HttpClient().get(context, buildUrl(url, isAvailable));
        parseResponse(response);
    }


    /**
     * Meaningful only after loadMenuItems has parsed a reply containing restaurant_setting.
     */
    public boolean isRemoveMenuHeader() {
        return removeMenuHeader;
    }

    public ArrayList<MenuCategory> getDrinks() {
        return drinks;
    }

    public ArrayList<MenuCategory> getDesserts() {
        return desserts;
    }


    public ArrayList<MenuCategory> getFoods() {
        return foods;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
