/*
 * Fetches the details of one menu entry for the current user and restaurant. It turns the JSON
 * reply into a MenuDetailData with menu items, sizes and modifier groups, each group holding its
 * options. load first resets menuData to an empty object, then builds a GET URL from the given
 * menu id and UserSession values and sends it through HttpClient. It passes the reply to
 * parseResponse. When the success flag is 1, the parser replaces menuData with a newly filled
 * object; otherwise the empty one from load remains.
 */
package com.aldalix.network;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuDetailLoader {
    private final String tag = getClass().getSimpleName();
    private Context context;
    /**
     * Never null once load has run, because load assigns an empty object before the request. A
     * failed or blank reply therefore yields empty data rather than null.
     */
    private com.aldalix.model.MenuDetailData menuData;
    /**
     * Value of settings.success; 1 means success.
     */
    private int status;
    /**
     * Holds settings.message from the last non-blank reply that had a settings object; it stays
     * empty before that.
     */
    private String message = "";

    /**
     * Create with a context and call {@link #load(String) load}.
     * {@link #getStatus() getStatus} returns the server's success flag.
     *
     * @param context
     */
    public MenuDetailLoader(Context context) {
        this.context = context;
    }

    /**
     * User and restaurant ids are read from the session at call time, and menuId is appended as
     * given. A null menuId therefore appears as the text "null". For example, user 7, menu 31 and
     * restaurant 4 give ...?&user_id=7&menu_master_id=31&restaurant_id=4.
     */
    private String buildMenuUrl(String baseUrl, String menuId) {
        com.aldalix.util.UserSession session = new com.aldalix.util.UserSession(context);
        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        urlBuilder.append("?");
        urlBuilder.append("&");
        urlBuilder.append("user_id");
        urlBuilder.append("=");
        urlBuilder.append(session.getUserId());
        urlBuilder.append("&");
        urlBuilder.append("menu_master_id");
        urlBuilder.append("=");
        urlBuilder.append(menuId);
        urlBuilder.append("&");
        urlBuilder.append("restaurant_id");
        urlBuilder.append("=");
        urlBuilder.append(session.getRestaurantId());

        return urlBuilder.toString();
    }

    private void parseResponse(String response) {
        // A null or blank reply skips parsing, so status and message keep their earlier values.
        if (response != null && response.trim().length() > 0) {
            JSONObject settings;
            try {
                JSONObject responseJson = new JSONObject(response);

                // getJSONObject throws when settings is missing. The catch below absorbs it, and
                // status and message keep their earlier values.
                settings = responseJson.getJSONObject("settings");
                status = Integer.parseInt(settings.optString("success"));
                message = settings.optString("message");

                if (status == 1) {
                    // A new object replaces the empty one set in load. If an exception stops
                    // parsing partway, menuData keeps this partly filled object, for example items
                    // and sizes but no modifiers.
                    menuData = new com.aldalix.model.MenuDetailData();

                    JSONObject data = responseJson.optJSONObject("data");
                    JSONArray jsonData;

                    //Menu items
                    jsonData = data.optJSONArray("get_menu_master");
                    ArrayList<com.aldalix.model.MenuItem> menuItems = new ArrayList<>();
                    com.aldalix.model.MenuItem menuItem;
                    JSONObject menuItemJson;
                    // Menu items are read in reply order, with every field copied as a string
                    // through optString, so absent keys become empty strings.
                    for (int i = 0; i < jsonData.length(); i++) {
                        menuItemJson = jsonData.optJSONObject(i);
                        menuItem = new com.aldalix.model.MenuItem();
                        menuItem.setRestaurantMasterId(menuItemJson.optString("restaurantmaster_id"));
                        menuItem.setMenuMasterId(menuItemJson.optString("menumaster_id"));
                        menuItem.setName(menuItemJson.optString("name"));
                        menuItem.setDescription(menuItemJson.optString("description"));
                        menuItem.setType(menuItemJson.optString("type"));
                        menuItem.setTags(menuItemJson.optString("tags"));
                        menuItem.setCuisineType(menuItemJson.optString("cuisine_type"));
                        menuItem.setSpiceLevel(menuItemJson.optString("spice_level"));
                        menuItem.setImage(menuItemJson.optString("image"));
                        menuItem.setSizeType(menuItemJson.optString("r_size_type"));
                        menuItem.setPreferenceTypeId(menuItemJson.optString("r_preference_type_id"));
                        menuItem.setNaturePreferenceType(menuItemJson.optString("naturepreference_type"));

                        menuItems.add(menuItem);
                    }
                    menuData.setMenuItems(menuItems);

                    //Sizes
                    jsonData = data.optJSONArray("get_sizes");
                    ArrayList<com.aldalix.model.MenuSize> sizes = new ArrayList<>();
                    com.aldalix.model.MenuSize size;
                    JSONObject sizeJson;
                    // The null check in the loop condition means a reply without get_sizes gives
                    // an empty sizes list instead of stopping the parse.
                    for (int i = 0; jsonData != null && i < jsonData.length(); i++) {
                        sizeJson = jsonData.optJSONObject(i);

                        size = new com.aldalix.model.MenuSize();
                        size.setSizeType(sizeJson.optString("size_type"));
                        size.setPrice(sizeJson.optString("price"));
                        size.setMenuItemSizeId(sizeJson.optString("m_menuitemsize_id"));

                        sizes.add(size);
                    }
                    menuData.setSizes(sizes);

                    //Modifiers
                    jsonData = data.optJSONArray("get_modifier");

                    ArrayList<com.aldalix.model.ModifierGroup> modifierGroups = new ArrayList<>();
                    com.aldalix.model.ModifierGroup modifierGroup;
                    JSONObject modifierJson;

                    // As with sizes, a missing get_modifier array gives an empty group list.
                    for (int iMod = 0; jsonData != null && iMod < jsonData.length(); iMod++) {
                        modifierJson = jsonData.optJSONObject(iMod);

                        //Options
                        ArrayList<com.aldalix.model.ModifierOption> modifierOptions = new ArrayList<>();
                        com.aldalix.model.ModifierOption option;

                        // Options are read only when the group has this key. A group without it is
                        // still added, with an empty option list.
                        if (modifierJson.has("get_modifier_options")) {
                            // getJSONArray throws if the key holds a value that is not an array.
                            // That ends the rest of parsing through the catch and leaves menuData
                            // without modifiers.
                            JSONArray optionsJson = modifierJson.getJSONArray("get_modifier_options");
                            JSONObject optionJson;
                            for (int iOption = 0; iOption < optionsJson.length(); iOption++) {
                                optionJson = optionsJson.optJSONObject(iOption);

                                option = new com.aldalix.model.ModifierOption();
                                option.setOptionId(optionJson.optString("option_id"));
                                option.setOptionText(optionJson.optString("option_text"));
                                option.setPrice(optionJson.optString("price"));

                                modifierOptions.add(option);
                            }
                        }


                        // The group is built after its options, so setOptions receives the
                        // finished list. Its counts and choice flags stay strings for the caller
                        // to interpret.
                        modifierGroup = new com.aldalix.model.ModifierGroup();
                        modifierGroup.setId(modifierJson.optString("menuitemmodifiers_id"));
                        modifierGroup.setQuestion(modifierJson.optString("modifier_question"));
                        modifierGroup.setOptionalChoice(modifierJson.optString("optional_choice"));
                        modifierGroup.setMultiOptionalChoice(modifierJson.optString("multioptional_choice"));
                        modifierGroup.setTotalOption(modifierJson.optString("total_option"));
                        modifierGroup.setNoChoices(modifierJson.optString("no_choices"));
                        modifierGroup.setNoFreeChoices(modifierJson.optString("no_free_choices"));
                        modifierGroup.setOptions(modifierOptions);
                        modifierGroups.add(modifierGroup);
                    }
                    menuData.setModifiers(modifierGroups);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get the data parsed from the JSON that was fetched from the network
     * @return data for Menu items, sizes and modifiers in their respective lists
     */
    public com.aldalix.model.MenuDetailData getMenuData() {
        return menuData;
    }

    /**
     * Requests the menu details and parses the response.
     */
    public void load(String menuId) {
        // Resetting here means data from a previous menu id never survives into this load's
        // result, even when the new reply fails.
        menuData = new com.aldalix.model.MenuDetailData();
        String url = buildMenuUrl("https://api.example/app/webservice/menu_master_detail_front", menuId);
        String response = new HttpClient().get(context, url);

        parseResponse(response);
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
}
