/*
 * Asks the server to start a password reset for an email address through one GET, then records the
 * success code and message the server returns. requestReset is the only entry point, and
 * getStatusCode and getMessage report its outcome.
 */
package com.aldalix.network;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordApi {

	// Debug Tags
	private final String tag = getClass().getSimpleName();
	
	private Context context;
	private int statusCode;
	private String message = "";
	
	
	public ForgetPasswordApi(Context context) {
		this.context = context;
	}
	
	private String buildUrl(String url, String email) {
		StringBuilder builder = new StringBuilder(url);
		builder.append("?");
		
		builder.append("&");
		builder.append("email");
		builder.append("=");
		builder.append(Uri.encode(email));
		
		return builder.toString();
	}
	
	private void parseResponse(String responseString) {
		
		if (responseString != null && responseString.trim().length() > 0) {
			
			try {
				JSONObject json = new JSONObject(responseString);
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
	
	public void requestReset(String email) {
		HttpClient client = new HttpClient();
		String response = client.get(context, buildUrl("https://api.example/webservice/forget_password", email));
		parseResponse(response);
	}
	
	
	public int getStatusCode() {
		return statusCode;
	}
}
