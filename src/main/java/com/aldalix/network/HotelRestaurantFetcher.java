/*
 * Loads the restaurants tied to a hotel near a given position. fetchRestaurants builds a GET URL
 * from the hotel id, latitude and longitude, sends it through HttpClient and passes the text to
 * parseResponse. Parsing records the status and message from "settings" and, on success, maps
 * every "data" element to a HotelRestaurant. Results are kept in fields, so getRestaurants,
 * getMessage and getStatusCode are meant to be read after fetchRestaurants returns.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.model.HotelRestaurant;
import com.aldalix.util.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelRestaurantFetcher {



    /**
     * Null until the first successful response. A fresh list replaces it on each success, and any
     * other outcome leaves it untouched.
     */
    private ArrayList<HotelRestaurant> restaurants;
    private String message;
    private int mSuccess;
    private final String tag = this.getClass().getSimpleName();

    private String customerId;

    private UserSession session;

    private Context context;

    public HotelRestaurantFetcher( Context context) {

        customerId = message = "";
        session = new UserSession(context);
        this.context = context;

    }

    /**
     * Produces url?&hotel_id=..&lat=..&long=.., with each value URL-encoded; hotel 7 at 12.5,-3
     * gives the tail ?&hotel_id=7&lat=12.5&long=-3. Each call also rebuilds the session and
     * refreshes customerId from it.
     */
    private String buildRestaurantListUrl(String url, String hotelId, String lat, String long_) {
        session = new UserSession(context);
        customerId = session.getCustomerId();

        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("?")
                .append("&").append("hotel_id").append("=").append(encodeParam(hotelId)).append("&")
                .append("lat").append("=").append(encodeParam(lat)).append("&")
                .append("long").append("=").append(encodeParam(long_));
        return urlBuilder.toString();
    }

    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A null or blank response changes nothing. Only JSONException is caught, so a missing
     * "settings" object or a non-numeric success value ends in an unchecked exception from this
     * method.
     */
    private void parseResponse(String response) {


        if (response != null && response.trim().length() > 0) {
            try {

                JSONObject allResponse = new JSONObject(response);


                JSONObject settingObject = allResponse.optJSONObject("settings");
                int success = Integer.parseInt(settingObject.optString("success"));
                this.mSuccess = success;
                this.message = settingObject.optString("message");



                if (success == 1) {

                    // The list is created before the loop, so a success with an empty "data" array
                    // yields an empty list rather than null.
                    restaurants = new ArrayList<HotelRestaurant>();

               /*Dumping values into the class objects*/
                 JSONArray dataArray = allResponse.optJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        HotelRestaurant restaurant = new HotelRestaurant();
                        // getJSONObject throws if an element is not an object. That aborts the
                        // loop and leaves the list holding only the restaurants added so far.
                        JSONObject restaurantObj = dataArray.getJSONObject(i);
                        restaurant.setHotelRestaurantId(restaurantObj.optString("h_hotelrestaurant_id"));
                        restaurant.setRestaurantId(restaurantObj.optString("r_restaurantmaster_id"));
                        restaurant.setRestaurantName(restaurantObj.optString("r_restaurant_name"));
                        restaurant.setImage(restaurantObj.optString("r2_image"));
                        restaurant.setRestaurantType(restaurantObj.optString("restaurant_type"));
                        restaurant.setAverageCheckId(restaurantObj.optString("a_averagecheck_id"));
                        // optString gives "" for any absent key, so every restaurant field is
                        // non-null. Distance is kept as the server's text, not as a number.
                        restaurant.setDistance(restaurantObj.optString("distance"));
                        restaurants.add(restaurant);
                    }

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<HotelRestaurant> getRestaurants() {
        return restaurants;
    }

    public void fetchRestaurants( String hotelId, String lat, String lng) {
        String url = "https://api.example/app/webservice/hotel_restaurant_list_iphone";
        url = buildRestaurantListUrl(url, hotelId, lat, lng);
        HttpClient httpClient = new HttpClient();
        String response = httpClient.get(context, url);
        parseResponse(response);
    }

    public String getMessage() {

        return this.message;
    }

    public int getStatusCode() {
        return this.mSuccess;
    }

}
