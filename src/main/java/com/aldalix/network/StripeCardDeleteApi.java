/*
 * Removes a saved Stripe card by sending the session's Stripe customer id, the card id and the
 * user id in one GET, then records the server's success code and message. deleteCard is the entry
 * point, and getStatusCode and getMessage report its outcome afterwards.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.model.CardItem;
import com.aldalix.util.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StripeCardDeleteApi {

	// Debug Tags
	private final String tag = getClass().getSimpleName();
	
	private Context context;
	private int statusCode;
	private String message = "";
	private ArrayList<CardItem> cards;
	private UserSession session;
	
	public StripeCardDeleteApi(Context context) {
		this.context = context;
	}
	
	/**
	 * Produces url?&cust_id=<customer>&card_id=<card>&user_id=<user>. The session is created here
	 * and kept in the field.
	 */
	private String buildUrl(String url, String cardId) {
		
		session = new UserSession(context);
		StringBuilder builder = new StringBuilder(url);
		
		builder.append("?");
		
		builder.append("&");
		builder.append("cust_id");
		builder.append("=");
		builder.append(session.getCustomerId());
		builder.append("&");
		builder.append("card_id");
		builder.append("=");
		builder.append(cardId);
		builder.append("&");
		builder.append("user_id");
		builder.append("=");
		builder.append(session.getUserId());
	
		return builder.toString();
	}
	
	
	private void parseResponse(String responseString) {
		
		if (responseString != null && responseString.trim().length() > 0) {
			
			try {
				JSONObject json = new JSONObject(responseString);
				JSONObject jsonSettings = json.optJSONObject("settings");
				
				cards = new ArrayList<CardItem>();
				statusCode = Integer.parseInt(jsonSettings.optString("success"));
				message = jsonSettings.optString("message");
				
				// On success, data must contain at least one object; otherwise getJSONObject
				// throws, and the catch leaves statusCode and message as already set.
				if (statusCode == 1) {
					
					JSONArray jsonData = json.optJSONArray("data");
					JSONObject jsonCard = jsonData.getJSONObject(0);
				}
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
	}
	
	public String getMessage() {
		return message;
	}
	
	public void deleteCard(String cardId) {
		HttpClient client = new HttpClient();
		String response = client.get(context, buildUrl("https://api.example/webservice/stripe_delete_card", cardId));
		parseResponse(response);
	}
	
	
	public int getStatusCode() {
		return statusCode;
	}
	
}
