/*
 * Holds the query parameter names that HttpClient and the loaders append to request URLs, plus a
 * canned error reply that HttpClient returns in place of a body when a network call throws.
 */
package com.aldalix.network;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiConstants {
    /**
     * These are instance fields, so callers create an ApiConstants to read a key. Each value is
     * the exact key text placed in the query string.
     */
    public final String email = "email";
    public final String hotelUniqueId = "hotel_unique_id";
    public final String hotelId = "hotel_id";
    public final String password = "password";
    public final String deviceId = "device_id";
    public final String deviceType = "device_type";
    public final String gender = "gender";
    public final String birthday = "birthday";
    public final String countryCode = "country_code";
    public final String phoneNumber = "phone_number";
    public final String latitude = "lat";
    public final String longitude = "long";
    public final String name = "name";
    public final String restaurantId = "restaurant_id";
    public final String deviceToken = "device_token";

    /**
     * Builds an object with status 0, code 201 and a message, and returns it as text. It returns
     * an empty string only if building the JSON throws. The object has no "settings" key, so
     * loaders that call getJSONObject("settings") on it catch a JSONException and keep their
     * earlier status and message.
     */
    public static String networkErrorJson() {
        String result = "";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", 0);
            jsonObject.put("code", 201);
            jsonObject.put("message", "Network error, Please try after some time.");
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

}
