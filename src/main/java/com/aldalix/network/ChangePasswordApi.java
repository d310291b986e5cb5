/*
 * Changes the signed-in user's password with one POST: the user id rides in the query string while
 * the old and new passwords go in a multipart form body. changePassword builds both, sends them,
 * and passes the reply to parseResponse, which records the server's success code and message for
 * getStatusCode and getMessage.
 */
package com.aldalix.network;

import android.content.Context;

import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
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

	/**
	 * Yields url?&user_id=<id>, and the session is read again on every call, so it always uses the
	 * user signed in at that moment.
	 */
	private String buildUrl(String url) {
		StringBuilder builder = new StringBuilder(url);
		UserSession session = new UserSession(context);
		builder.append("?");

		builder.append("&");
		builder.append("user_id");
		builder.append("=");
		builder.append(session.getUserId());

		return builder.toString();
	}

	// the passwords travel in the body, not in the URL
	private RequestBody buildBody(String oldPassword, String newPassword) {
		MultipartBuilder builder = new MultipartBuilder();
		builder.type(MultipartBuilder.FORM);
		builder.addFormDataPart("old_password", oldPassword);
		builder.addFormDataPart("new_password", newPassword);
		return builder.build();
	}

	/**
	 * The success value arrives as a string and is parsed to an int, so "1" gives statusCode 1; a
	 * null, blank or non-JSON body keeps the earlier statusCode and message.
	 */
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
		String response = client.post(context, buildUrl("https://api.example/webservice/user_change_password"), buildBody(oldPassword, newPassword));
		parseResponse(response);
	}

	public int getStatusCode() {
		return statusCode;
	}

}
