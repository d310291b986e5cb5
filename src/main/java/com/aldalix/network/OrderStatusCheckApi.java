/*
 * Asks the server for the status of the session's current order and folds the reply into a single
 * statusCode. checkOrderStatus sends order_id, plus cart_id when the session has one.
 * parseResponse then lets the first data element's o_status override the server's success code,
 * and noStatusRecord marks replies whose data carries no o_status.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.util.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusCheckApi {

	// Debug Tags
	private final String tag = getClass().getSimpleName();
	
	private Context context;
	private int statusCode;
	private String message = "";
	private boolean orderActive = false;
	private boolean noStatusRecord = false;
	
	public OrderStatusCheckApi(Context context) {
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
				
				// There are three cases. With no data array, or an empty one, the server's success
				// stands. With o_status, "1" forces statusCode 1 and any other value forces 0,
				// whatever success said. With data but no o_status, noStatusRecord is set and
				// statusCode is forced to 1. Example: success 0 with o_status "1" yields
				// statusCode 1.
				JSONObject jsonData = json.optJSONArray("data") == null ? null : json.optJSONArray("data").optJSONObject(0);
				if (jsonData == null) {
					// no record: the server's status and message stand
				} else if (jsonData.has("o_status")) {
					orderActive = jsonData.getString("o_status").equalsIgnoreCase("1") ? true : false;
					
					if (orderActive) {
						statusCode = 1;
					} else {
						statusCode = 0;
					}
				} else {
					noStatusRecord = true;
					statusCode = 1;
				}
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
	}
	
	
	private String buildUrl(String url) {
		
		StringBuilder builder = new StringBuilder(url);
		UserSession session = new UserSession(context);
		
		builder.append("?");
		
		builder.append("&");
		builder.append("order_id");
		builder.append("=");
		builder.append(session.getOrderId());
		
		// A cart id of 0 is treated as absent, so the cart_id parameter is left out.
		if (session.getCartId() != 0) {
			builder.append("&");
			builder.append("cart_id");
			builder.append("=");
			builder.append(session.getCartId());
		}
		
		return builder.toString();
	}
	
	
	public boolean isNoStatusRecord() {
		return noStatusRecord;
	}


	public int getStatusCode() {
		return statusCode;
	}
	
	public void checkOrderStatus() {
		HttpClient client = new HttpClient();
		String response = client.get(context, buildUrl("https://api.example/webservice/check_order_status"));
		parseResponse(response);
	}

}
