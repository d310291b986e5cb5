package com.aldalix.network;

import android.content.Context;
import android.net.Uri;

import com.aldalix.util.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordApi {

	// Debug Tags
	private final String tag = getClass().getSimpleName();

	private Context context;
	private int statusCode;
	private String message = "";

	public ChangePasswordApi(Context context) {
		this.context = context;
	}

	private String buildUrl(String url, String oldPassword, String newPassword) {
		StringBuilder builder = new StringBuilder(url);
		new ApiConstants();
		UserSession session = new UserSession(context);
		builder.append("?");

		builder.append("&");
		builder.append("user_id");
		builder.append("=");
		builder.append(session.getUserId());
		builder.append("&");

		builder.append("old_password");
		builder.append("=");
		builder.append(Uri.encode(oldPassword));
		builder.append("&");

		builder.append("new_password");
		builder.append("=");
		builder.append(Uri.encode(newPassword));

		return builder.toString();
	}

	private void parseResponse(String responseString) {
		if (responseString != null && responseString.trim().length() > 0) {
			try {
				JSONObject json = new JSONObject(responseString);
				JSONObject jsonSettings = json.optJSONObject("settings");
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

	public void changePassword(String oldPassword, String newPassword) {
		HttpClient client = new HttpClient();
		String url = client.get(context, buildUrl("https://api.example/webservice/user_change_password", oldPassword, newPassword));
		parseResponse(url);
	}

	public int getStatusCode() {
		return statusCode;
	}

}
