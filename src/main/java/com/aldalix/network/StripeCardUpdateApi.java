/*
 * Updates a saved Stripe card's expiry and, optionally, its billing postcode and country through
 * one GET. It then records the server's success code, message and any card-level error message.
 * updateCard must be the entry point, because it loads the session and customer id into the fields
 * that buildUrl reads.
 */
package com.aldalix.network;

import android.content.Context;
import android.net.Uri;

import com.aldalix.util.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StripeCardUpdateApi {

	// Debug Tags
	private final String tag = getClass().getSimpleName();
	
	private Context context;
	private int statusCode;
	private String message = "";
	private String errorMessage = "";
	private UserSession session;
	private String custId = "";
	
	public StripeCardUpdateApi(Context context) {
		this.context = context;
	}

	/**
	 * Parameters are added in the order exp_month, card_id, cust_id, exp_year, user_id, then
	 * address_zip and address_country when includePostal is true. Only the zip and country are
	 * percent-encoded; the month, year and ids are appended as given.
	 */
	private String buildUrl(String url, String expMonth,
			String expYear, String country, String cardId, String zip, boolean includePostal) {
		
		StringBuilder builder = new StringBuilder(url);
		builder.append("?");
		
		builder.append("&");
		builder.append("exp_month");
		builder.append("=");
		builder.append(expMonth);
		builder.append("&");
		builder.append("card_id");
		builder.append("=");
		builder.append(cardId);
		builder.append("&");
		builder.append("cust_id");
		builder.append("=");
		builder.append(custId);
		builder.append("&");
		builder.append("exp_year");
		builder.append("=");
		builder.append(expYear);
		builder.append("&");
		builder.append("user_id");
		builder.append("=");
		builder.append(session.getUserId());
		
		if (includePostal) {
			builder.append("&");
			builder.append("address_zip");
			builder.append("=");
			builder.append(Uri.encode(zip));
			builder.append("&");
			builder.append("address_country");
			builder.append("=");
			builder.append(Uri.encode(country));
		}
	
		return builder.toString();
	}

	/**
	 * When success is 1, the first data object's error_message becomes errorMessage. A request can
	 * therefore succeed yet still report a card problem through getErrorMessage. On any other
	 * status, errorMessage keeps its previous value.
	 */
	private void parseResponse(String responseString) {
		
		if (responseString != null && responseString.trim().length() > 0) {
			try {
				JSONObject json = new JSONObject(responseString);
				JSONObject jsonSettings = json.optJSONObject("settings");
				statusCode = Integer.parseInt(jsonSettings.optString("success"));
				message = jsonSettings.optString("message");
				
				if (statusCode == 1) {
					
					JSONArray jsonData = json.optJSONArray("data");
					JSONObject jsonCard = jsonData.optJSONObject(0);
					errorMessage = jsonCard.optString("error_message");
				}
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	public void updateCard(String expMonth,
			String expYear, String country, String cardId, String zip, boolean includePostal) {
		// Both fields must be filled before buildUrl runs, since it reads the session's user id
		// and custId directly.
		session = new UserSession(context);
		custId = session.getCustomerId();
		
		HttpClient client = new HttpClient();
		String response = client.get(context, buildUrl("https://api.example/webservice/stripe_update_card", expMonth, expYear, country, cardId, zip, includePostal));
		parseResponse(response);
	}
	
	
	public String getMessage() {
		return message;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
}
