/*
 * Sends a user's new mobile number to the server in one GET and keeps the outcome for the caller.
 * changeMobileNumber builds the query url and fetches it through HttpClient. parseResponse then
 * fills statusCode and message from the reply's settings object. getStatusCode and getMessage are
 * meaningful only after that call; before it, or after an empty reply, statusCode stays 0 and
 * message stays empty.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.util.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ChangeMobileNumberRequest changes the mobile number of a user.
 */
public class ChangeMobileNumberRequest
{

	/** The tag. */
	private final String tag = getClass().getSimpleName();

	/** The context. */
	private Context context;

	/** The message. */
	private String message = "";

	/** The status code. */
	private int statusCode;

	/** The preferences. */
	private UserSession preferences;

	/**
	 * Instantiates a new change mobile number request.
	 *
	 * @param context the context
	 */
	public ChangeMobileNumberRequest(Context context)
	{
		this.context = context;
	}

	/**
	 * Builds the url.
	 *
	 * @param url the url
	 * @param userId the user id
	 * @param newMobileNumber the new mobile number
	 * @return the string
	 */
	private String buildUrl(String url, String userId,String newMobileNumber) 
	{
		// With userId 42 and number 5550100 the result is the url followed by
		// ?&user_id=42&mobile_number=5550100. Neither value is encoded here.
		StringBuilder builder = new StringBuilder(url);
		builder.append("?");
		builder.append("&");
		builder.append("user_id");
		builder.append("=");
		builder.append(userId);
		builder.append("&");
		builder.append("mobile_number");
		builder.append("=");
		builder.append(newMobileNumber);

		return builder.toString();
	}

	/**
	 * Parses the response.
	 *
	 * @param response the response
	 */
	private void parseResponse(String response)
	{
		// A null or blank reply skips parsing and leaves the earlier statusCode and message in
		// place.
		if (response != null && response.trim().length() > 0) 
		{
			try 
			{
				JSONObject jsonMainObject = new JSONObject(response);
				JSONObject jsonSettingsObject = jsonMainObject
						.getJSONObject("settings");
				// success must hold an integer string. A missing or non-numeric value throws
				// NumberFormatException, which the JSONException handler below does not catch, so
				// it reaches the caller.
				statusCode = Integer.parseInt(jsonSettingsObject.optString("success"));
				message = jsonSettingsObject.optString("message");
				if(statusCode == 1)
				{
					JSONArray jsonArray = jsonMainObject.getJSONArray("data");
					JSONObject jsonDataObject = jsonArray.getJSONObject(0);
				}		
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	public String getMessage()
	{
		return message;
	}

	
	/**
	 * Change mobile number.
	 *
	 * @param userId the user id
	 * @param newMobileNumber the new mobile number
	 */
	public void changeMobileNumber(String userId,String newMobileNumber)
	{
		preferences = new UserSession(context);

		String url 	= buildUrl("https://api.example/webservice/change_mobile_number",userId,newMobileNumber);
		String res 	= new HttpClient().get(context, url);

		parseResponse(res);
	}

	public int getStatusCode() 
	{
		return statusCode;
	}

}
