/*
 * Deletes one cart entry for the signed-in user with a single GET and keeps the server's verdict
 * for later reads. deleteCartItem builds the query from the given id and the session's user id,
 * sends it, and hands the body to parseResponse, which fills statusCode and message; callers read
 * them through the getters only after deleteCartItem returns.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.util.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class CartItemDeleteApi  {

	// Debug Tags
	private final String tag = getClass().getSimpleName();
	
	private Context context;
	private int statusCode;
	private String message = "";
	
	public CartItemDeleteApi(Context context) {
		this.context = context;
	}
	
	/**
	 * The query string starts as "?&", so an id of 42 for user 7 yields
	 * url?&usercart_detail_id=42&user_id=7, with the id appended as given and not encoded.
	 */
	private String buildUrl(String url, String cartItemId ) {
		StringBuilder builder = new StringBuilder(url);
		builder.append("?");
		
		builder.append("&");
		builder.append("usercart_detail_id");
		builder.append("=");
		builder.append(cartItemId);

		UserSession session = new UserSession(context);
		builder.append("&");
		builder.append("user_id");
		builder.append("=");
		builder.append(session.getUserId());
		
		return builder.toString();
	}
	
	
	private void parseResponse(String responseString) {
		
		// A null, blank or non-JSON body leaves statusCode and message as they were, which is 0
		// and "" on a fresh instance.
		if (responseString != null && responseString.trim().length() > 0) {
			
			JSONObject json;
			try {
				json = new JSONObject(responseString);
				JSONObject jsonSettings = json.getJSONObject("settings");
				statusCode = Integer.parseInt(jsonSettings.optString("success"));
				message = jsonSettings.optString("message");				
			
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
	}
	
	public String getMessage() {
		return message;
	}
	
	public void deleteCartItem(String cartId) {
		HttpClient client = new HttpClient();
		String response = client.get(context, buildUrl("https://api.example/webservice/delete_mycart_item", cartId));
		parseResponse(response);
	}
	
	
	public int getStatusCode() {
		return statusCode;
	}
}
