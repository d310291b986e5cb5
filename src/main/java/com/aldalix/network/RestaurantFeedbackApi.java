/*
 * Sends a user's ratings and free-text comment for the session's current restaurant in one GET and
 * records the server's success code and message. submitFeedback passes the three ratings and the
 * comment to buildUrl. buildUrl adds the user and restaurant ids from the session and, when there
 * is one, the order id. Only the message is exposed to callers.
 */
package com.aldalix.network;

import android.content.Context;
import android.net.Uri;

import com.aldalix.util.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantFeedbackApi {

	// Debug Tags
	private final String tag = getClass().getSimpleName();
	
	private Context context;
	private int statusCode;
	private String message = "";
	
	
	public RestaurantFeedbackApi(Context context) {
		this.context = context;
	}
	
	/**
	 * The parameters arrive as service, food, ambience, but the query lists rate_food before
	 * rate_service, so the names, not the positions, tie each value to its field. Here message is
	 * the parameter holding the user's text, not the field that holds the server's reply. Only
	 * that text is percent-encoded; the ratings and ids are appended as given.
	 */
	private String buildUrl(String url, String service, String food, String ambience, String message) {
		
		UserSession session = new UserSession(context);
		
		StringBuilder builder = new StringBuilder(url);
		
		builder.append("?");
		builder.append("&");
		builder.append("user_id");
		builder.append("=");
		builder.append(session.getUserId());
		builder.append("&");
		builder.append("restaurant_id");
		builder.append("=");
		builder.append(session.getRestaurantId());
		builder.append("&");
		builder.append("rate_food");
		builder.append("=");
		builder.append(food);
		builder.append("&");
		builder.append("rate_service");
		builder.append("=");
		builder.append(service);
		builder.append("&");
		builder.append("rate_ambience");
		builder.append("=");
		builder.append(ambience);
		builder.append("&");
		builder.append("message");
		builder.append("=");
		builder.append(Uri.encode(message));
		
		// An order id of 0 means there is no current order, so order_id is omitted.
		if (session.getOrderId() != 0) {
			builder.append("&");
			builder.append("order_id");
			builder.append("=");
			builder.append(session.getOrderId());
		}
		
		return builder.toString();
	}
	
	private void parseResponse(String responseString) {
		
		if (responseString != null && responseString.trim().length() > 0) {
			
			try {
				JSONObject json = new JSONObject(responseString);
				JSONObject jsonSettings = json.getJSONObject("settings");
				statusCode = Integer.parseInt(jsonSettings.optString("success"));
				message = jsonSettings.optString("message");
				

				// On success, data must hold at least one object. A missing or empty array throws
				// JSONException, which is caught after statusCode and message are already set.
				if (statusCode == 1) {
					
					JSONArray jsonData = json.getJSONArray("data");
					JSONObject jsonFeedback = jsonData.getJSONObject(0);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public String getMessage() {
		return message;
	}
	
	public void submitFeedback(String service, String food, String ambience, String message) {
		HttpClient client = new HttpClient();
		String response = client.get(context, buildUrl("https://api.example/webservice/add_restaurant_feedback", service, food, ambience, message));
		parseResponse(response);
	}
}
