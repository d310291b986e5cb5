/*
 * Marks the current user's inbox or promotions as read with one GET; the boolean passed to
 * updateStatus picks which. buildUrl takes the user id from UserSession, not from the caller.
 * parseResponse sets statusCode and message, and on success writes the returned affected_rows
 * value into the profile held by the application.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.AldaLixApplication;
import com.aldalix.model.UserProfile;
import com.aldalix.util.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class InboxStatusRequest is for updating inbox and promotion status.
 */
public class InboxStatusRequest 
{

	/** The context. */
	private Context context;

	/** The message. */
	private String message = "";

	/** The user. */
	private UserProfile user;

	/** The status code. */
	private int statusCode;

	/**
	 * Instantiates a new inbox status request.
	 *
	 * @param context the context
	 */
	public InboxStatusRequest(Context context) 
	{
		this.context = context;
	}

	/**
	 * Builds the url.
	 *
	 * @param url the url
	 * @param inbox the inbox
	 * @return the string
	 */
	private String buildUrl(String url,boolean inbox)
	{
		UserSession session = new UserSession(context);

		StringBuilder builder = new StringBuilder(url);
		builder.append("?");
		builder.append("&");
		builder.append("user_id");
		builder.append("=");
		builder.append(session.getUserId());
		// Only the inbox call adds status=Read. For user 42 the inbox url ends
		// ?&user_id=42&status=Read, and the promotion url ends ?&user_id=42.
		if(inbox){
			builder.append("&");
			builder.append("status");
			builder.append("=");
			builder.append("Read");
		}
		
		return builder.toString();
	}

	/**
	 * Parses the response.
	 *
	 * @param response the response
	 */
	private void parseResponse(String response)
	{

		if (response != null && response.trim().length() > 0) 
		{
			try 
			{
				JSONObject jsonMainObject = new JSONObject(response);
				JSONObject jsonSettingsObject = jsonMainObject
						.getJSONObject("settings");
				// A missing or non-numeric success value throws NumberFormatException, which
				// escapes the JSONException handler.
				statusCode = Integer.parseInt(jsonSettingsObject.optString("success"));
				message = jsonSettingsObject.optString("message");

				if(statusCode == 1)
				{
					JSONArray jsonArray = jsonMainObject.getJSONArray("data");
					// Only the first data entry is read. An empty array throws JSONException after
					// statusCode has already been set to 1.
					JSONObject jsonDataObject = jsonArray.getJSONObject(0);
					
					AldaLixApplication aldaLixApplication = (AldaLixApplication) context.getApplicationContext();

					// The shared profile is changed in place and then stored back. A null profile
					// makes the setter throw NullPointerException.
					this.user = aldaLixApplication.getUserSession();
					this.user.setAffectedRows(jsonDataObject.optString("affected_rows"));
					
					aldaLixApplication.setUserSession(this.user);
				}		
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gets the message.
	 *
	 * @return the message
	 */
	public String getMessage()
	{
		return message;
	}
	
	/**
	 * Update status.
	 *
	 * @param inbox is it a inbox or promotion flag
	 */
	public void updateStatus(boolean inbox)
	{
		String url;
		if(inbox)
		{
			url = buildUrl("https://api.example/webservice/change_userinbox_status",inbox);
		}
		else
		{
			url = buildUrl("https://api.example/webservice/read_user_promotion",inbox);
		}
		String res = new HttpClient().get(context, url);
		parseResponse(res);
	}

	public int getStatusCode() 
	{
		return statusCode;
	}

}
