/*
 * Sends a "CallServer" notification for the user's table and current order to the server with one
 * GET request. call builds the URL from session values, sends it through HttpClient and passes the
 * reply to parseResponse, which records status and message for the caller to read.
 */
package com.aldalix.network;

import android.content.Context;
import android.text.TextUtils;

import com.aldalix.util.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class CallServer {

	private final Context context;
	private int status;
	private String message = "";
	@SuppressWarnings("unused")
	private final String className = this.getClass().getSimpleName();
	private UserSession session;

	public CallServer(Context context)
	{
		this.context = context;
	}

	/**
	 * Reads settings.success as an int and settings.message. A missing settings object throws
	 * JSONException, which is printed, and the fields keep their previous values.
	 */
	private void parseResponse(String response)
	{
		JSONObject jsonObject;
		JSONObject object;

		if (response != null && response.trim().length() > 0) {
			try {
				jsonObject = new JSONObject(response);

				object = jsonObject.getJSONObject("settings");
				status = Integer.parseInt(object.optString("success"));

				message = object.optString("message");

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private String buildUrl(String baseUrl)
	{
		UserSession session = new UserSession(context);
		StringBuilder stringBuilder = new StringBuilder(baseUrl);

		// The query starts with "?&", the same form the other requests here use.
		stringBuilder.append("?");

		stringBuilder.append("&");
		stringBuilder.append("user_id");
		stringBuilder.append("=");
		stringBuilder.append(session.getUserId());

		// a named table is sent by name, otherwise by id
		if (!TextUtils.isEmpty(session.getTableName())) {
			stringBuilder.append("&");
			stringBuilder.append("table_name");
			stringBuilder.append("=");
			stringBuilder.append(session.getTableName());
		} else {
			stringBuilder.append("&");
			stringBuilder.append("table_id");
			stringBuilder.append("=");
			stringBuilder.append(session.getTableId());
		}

		stringBuilder.append("&");
		stringBuilder.append("notification_type");
		stringBuilder.append("=");
		// notification_type is always the fixed value "CallServer".
		stringBuilder.append("CallServer");

		stringBuilder.append("&");
		stringBuilder.append("restaurant_id");
		stringBuilder.append("=");
		// The restaurant id is sent under a literal "restaurant_id" name, not the ApiConstants
		// name that AddToCart uses.
		stringBuilder.append(session.getRestaurantId());

		stringBuilder.append("&");
		stringBuilder.append("order_id");
		stringBuilder.append("=");
		// The pre-order id is sent as stored, including 0 when the session has none.
		stringBuilder.append(session.getPreOrderId());


		return stringBuilder.toString();
	}

	public String getMessage()
	{
		return message;
	}

	public int getStatus()
	{
		return status;
	}

	/**
	 * Builds the URL for the call_server endpoint, sends it and parses the reply before returning.
	 */
	public void call()
	{
		session = new UserSession(context);
		HttpClient client = new HttpClient();
		parseResponse(client.get(context, buildUrl("https://api.example/app/webservice/call_server")));
	}

}
