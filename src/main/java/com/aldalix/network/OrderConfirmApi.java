/*
 * Confirms the session's current order with a GET carrying its order and user ids, then reads the
 * server's reply. parseResponse records the success code and message. When the server does not
 * report success but returns data, the is_pending flag decides whether the order counts as
 * confirmed. Callers read getStatusCode and isPending afterwards.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.util.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmApi {
	
	// Debug Tags
	private final String tag = getClass().getSimpleName();
	
	private Context context;
	private int statusCode;
	private String message = "";
	private boolean pending = false;

	public OrderConfirmApi(Context context) {
		this.context = context;
	}
	
	
	private void parseResponse(String responseString) {
		
		if (responseString != null && responseString.trim().length() > 0) {
			JSONObject json;
			try {
				json = new JSONObject(responseString);
				JSONObject jsonSettings = json.getJSONObject("settings");
				statusCode = Integer.parseInt(jsonSettings.optString("success"));
				message = jsonSettings.optString("message");
				
				
				// Example: success 0 with data [{"is_pending":"0"}] gives pending false and
				// statusCode 1, while is_pending "1" keeps statusCode 0 and sets pending true. A
				// data element without is_pending makes getString throw JSONException, so only the
				// success code and message already stored remain.
				if (statusCode != 1 && json.optJSONArray("data") != null) {
					JSONObject jsonData = json.optJSONArray("data").optJSONObject(0);
					pending = jsonData.getString("is_pending").equalsIgnoreCase("0") ? false : true; 
					
					if (!pending) {
						statusCode = 1;
					}
				}
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Yields url?&order_id=<order>&user_id=<user> from the values currently in the session.
	 */
	private String buildUrl(String url) {
		
		StringBuilder builder = new StringBuilder(url);
		UserSession session = new UserSession(context);
		
		builder.append("?");
		builder.append("&");
		
		builder.append("order_id");
		builder.append("=");
		builder.append(session.getOrderId());
		builder.append("&");
		builder.append("user_id");
		builder.append("=");
		builder.append(session.getUserId());
		
		return builder.toString();
	}
	
	public boolean isPending() {
		return pending;
	}
	
	public String getMessage() {
		return message;
	}


	public int getStatusCode() {
		return statusCode;
	}
	
	public void confirmOrder() {
		HttpClient client = new HttpClient();
		String response = client.get(context, buildUrl("https://api.example/webservice/confirm_order"));
		parseResponse(response);
	}
}
