/*
 * Fetches the stored details of a Stripe card for the signed-in user and copies the card's brand
 * and number into the UserSession. fetchCard builds a query from the card id plus the session's
 * customer and user ids, then sends it. parseResponse records the success code and message before
 * walking the returned cards.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.model.CardItem;
import com.aldalix.util.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StripeCardListApi {

	// Debug Tags
	private final String tag = getClass().getSimpleName();
	
	private Context context;
	private int statusCode;
	private String message = "";
	/**
	 * The constructor creates a session and buildUrl replaces it, so parseResponse writes the
	 * brand and number through whichever instance buildUrl left.
	 */
	private UserSession session;
	private String custId = "";
	
	public StripeCardListApi(Context context) {
		session = new UserSession(context);
		this.context = context;
	}
	
	
	/**
	 * Example: card "card_1", customer "cus_9" and user 7 give
	 * url?&card_id=card_1&cust_id=cus_9&user_id=7. As a side effect, the customer id is cached in
	 * custId.
	 */
	private String buildUrl(String url, String cardId) {
		session = new UserSession(context);
		custId = session.getCustomerId();
		
		StringBuilder builder = new StringBuilder(url);
		builder.append("?");
		
		builder.append("&");
		builder.append("card_id");
		builder.append("=");
		builder.append(cardId);
		builder.append("&");
		builder.append("cust_id");
		builder.append("=");
		builder.append(custId);
		builder.append("&");
		builder.append("user_id");
		builder.append("=");
		builder.append(session.getUserId());
	
		return builder.toString();
	}
	
	
	private void parseResponse(String responseString) {
		
		if (responseString != null && responseString.trim().length() > 0) {
			try {
				CardItem card = null;
				JSONObject json = new JSONObject(responseString);
				JSONObject jsonSettings = json.optJSONObject("settings");
				statusCode = Integer.parseInt(jsonSettings.optString("success"));
				message = jsonSettings.optString("message");
				
				if (statusCode == 1) {
					
					JSONArray cardsArray = json.optJSONArray("data");
					
					// Each pass overwrites the session values, so when data holds several cards
					// the session keeps the brand and number of the last one.
					for (int i = 0; i < cardsArray.length(); i++) {
						card = new CardItem();
						
						JSONObject cardJson = cardsArray.getJSONObject(i);
						card.setCardNumber(cardJson.optString("card_number"));
						card.setBrand(cardJson.optString("brand"));
						card.setExpMonth(cardJson.optString("exp_month"));
						card.setExpYear(cardJson.optString("exp_year"));
						card.setErrorMessage(cardJson.optString("error_message"));
						card.setZipCode(cardJson.optString("zipcode"));
						card.setCountry(cardJson.optString("country"));
						
						// Remember the card's brand and number in the session
						session.setCardBrand(card.getBrand());
						session.setCardNumber(card.getCardNumber());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public String getMessage() {
		return message;
	}
	
	public void fetchCard(String cardId) {
		HttpClient client = new HttpClient();
		String response = client.get(context, buildUrl("https://api.example/webservice/stripe_view_card_detail", cardId));
		parseResponse(response);
	}
	
	public int getStatusCode() {
		return statusCode;
	}
}
