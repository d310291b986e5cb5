/*
 * Loads restaurants near a latitude and longitude, either the general feed or the user's
 * favourites, and turns each entry and its promotions into RestaurantInfo and Deal objects.
 * loadFeed picks the endpoint and stores favouritesOnly, which both buildUrl and parseRestaurants
 * read, so it must be set before either runs. parseResponse stores the success code and message
 * and parses data only on success. getRestaurants returns the list from the last successful parse,
 * or the empty list the constructor made.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.model.Deal;
import com.aldalix.model.RestaurantInfo;
import com.aldalix.util.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantFeedApi {
	
	private Context context;
	private int statusCode;
	private String message = "";
	/**
	 * Set by loadFeed from favouritesOnly to one of two endpoints before each request.
	 */
	private String feedUrl = "";
	private ArrayList<RestaurantInfo> restaurants;
	private UserSession session;
	/**
	 * Controls both the query, which gets user_id, and which fields each entry yields; only
	 * loadFeed changes it.
	 */
	private boolean favouritesOnly = false;


	public RestaurantFeedApi(Context context) {
		this.context = context;
		restaurants = new ArrayList<RestaurantInfo>();
	}
	
	/**
	 * Example: the favourites query becomes url?&user_id=7&lat=12.5&long=77.6, while the general
	 * feed leaves out user_id and starts url?&lat=. The coordinates are appended as given, without
	 * encoding.
	 */
	private String buildUrl(String url, String latitude, String longitude) {
		StringBuilder builder = new StringBuilder(url);
		session = new UserSession(context);
		
		String userId = session.getUserId();
		builder.append("?");
		
		if (favouritesOnly) {
			builder.append("&");
			builder.append("user_id");
			builder.append("=");
			builder.append(userId);
		}
		
		builder.append("&");
		builder.append("lat");
		builder.append("=");
		builder.append(latitude);
		builder.append("&");
		builder.append("long");
		builder.append("=");
		builder.append(longitude);
		
		return builder.toString();
	}
	
	private void parseResponse(String responseString) {

		if (responseString != null && responseString.trim().length() > 0) {
			
			JSONObject json;
			try {
				json = new JSONObject(responseString);
				JSONObject jsonSettings = json.getJSONObject("settings");
				statusCode = Integer.parseInt(jsonSettings.optString("success"));
				message = jsonSettings.optString("message");
				
				// On any other status the list from an earlier call, or the constructor's empty
				// list, is left as it was.
				if (statusCode == 1) {
					parseRestaurants(json.getJSONArray("data"));
				}
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Replaces restaurants with a new list rather than appending, and reads favouritesOnly as
	 * loadFeed last set it. Favourite entries carry a favourite id and all_type. Feed entries
	 * instead carry all_type_str, taken from the first element of all_type_rest.
	 */
	public void parseRestaurants(JSONArray feedArray) {

		restaurants = new ArrayList<RestaurantInfo>();

		for (int i = 0; i < feedArray.length(); i++) {
			RestaurantInfo restaurant = new RestaurantInfo();
			JSONObject restaurantJson = feedArray.optJSONObject(i);

			if (favouritesOnly) {
				restaurant.setFavouriteId(restaurantJson.optString("u_userfavorites_id"));
				restaurant.setAllType(restaurantJson.optString("all_type"));
			} else {
				// Feed entries are expected to hold an all_type_rest array with at least one
				// object, because its first element is read directly.
				JSONArray typeRestaurantArray = restaurantJson.optJSONArray("all_type_rest");
				JSONObject typeRestaurantJson = typeRestaurantArray.optJSONObject(0);
				restaurant.setAllTypeString(typeRestaurantJson.optString("all_type_str"));
			}
			
			restaurant.setRestaurantName(restaurantJson.optString("r_restaurant_name"));
			restaurant.setRestaurantId(restaurantJson.optString("r_restaurantmaster_id"));
			restaurant.setRestaurantStatus(restaurantJson.optString("restaurant_status"));
			restaurant.setAverageCheckId(restaurantJson.optString("a_averagecheck_id"));
			restaurant.setQrCode(restaurantJson.optString("restaurant_generic_qrcode"));
			restaurant.setDistance(restaurantJson.optString("distance"));
			restaurant.setImage(restaurantJson.optString("r2_image"));
			
			// Every entry is expected to carry select_promotions. Its length becomes
			// promotionCount, and each element becomes one Deal in the same order, so the count
			// matches the list size.
			JSONArray promotionArray = restaurantJson.optJSONArray("select_promotions");
			restaurant.setPromotionCount(promotionArray.length());
			ArrayList<Deal> promotions = new ArrayList<Deal>();
			for (int j = 0; j < promotionArray.length(); j++) {
				Deal promotion = new Deal();
				JSONObject promotionJson = promotionArray.optJSONObject(j);
				promotion.setDescription(promotionJson.optString("r_description"));
				promotion.setEndDate(promotionJson.optString("r_end_date"));
				promotion.setImage(promotionJson.optString("r_image"));
				promotion.setPromotionId(promotionJson.optString("r_restaurantpromotions_id"));
				promotion.setTitle(promotionJson.optString("r_title"));
				promotion.setPromotionType(promotionJson.optString("p_promotion_type"));
				
				promotions.add(promotion);
			}
			restaurant.setPromotions(promotions);
			restaurants.add(restaurant);
		}
	}
	
	public String getMessage() {
		return message;
	}
	
	public int getStatusCode() {
		return statusCode;
	}

	public ArrayList<RestaurantInfo> getRestaurants() {
		return restaurants;
	}
	
	public void loadFeed(String latitude, String longitude, boolean favouritesOnly) {
		this.favouritesOnly = favouritesOnly;
		if (this.favouritesOnly) {
			feedUrl = "https://api.example/webservice/user_favourite_restaurant";
		} else {
			feedUrl = "https://api.example/webservice/feed_listing_front";
		}
		
		HttpClient client = new HttpClient();
		String response = client.get(context, buildUrl(feedUrl, latitude, longitude));
		parseResponse(response);
	}
}
