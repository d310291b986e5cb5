/*
 * Compares the installed app version with the version the server lists, and reports a mismatch as
 * a failure. checkVersion sends one GET. parseResponse reads statusCode and message from settings
 * and, on success, compares versionName with v_version_number from the first data entry. A
 * differing version sets statusCode to 0 and message to the update alert string; callers read both
 * afterwards.
 */
package com.aldalix.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drfine.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckRequest 
{
	/** The tag. */
	private final String tag = getClass().getSimpleName();

	/** The context. */
	private Context context;

	/** The message. */
	private String message = "";

	/** The status code. */
	private int statusCode;

	/**
	 * Instantiates a new version check request.
	 *
	 * @param context the context
	 */
	public VersionCheckRequest(Context context) 
	{
		this.context = context;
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

				JSONObject jsonObject 			= 	new JSONObject(response);
				JSONObject jsonSettingsObject 	= 	jsonObject.getJSONObject("settings");

				// A missing or non-numeric success value throws NumberFormatException, which is
				// not caught here.
				statusCode = Integer.parseInt(jsonSettingsObject.optString("success"));
				message 	= jsonSettingsObject.optString("message");

				if(statusCode == 1)
				{
					JSONArray jsonArray = jsonObject.optJSONArray("data");
					// optJSONArray returns null when data is missing, so getJSONObject then throws
					// NullPointerException; an empty array throws JSONException instead.
					JSONObject jsonDataObj = jsonArray.getJSONObject(0);

					try 
					{
						// The check uses plain string equality ignoring case, so 1.2 against 1.2.0
						// counts as different, and so does a newer installed build. If the package
						// lookup fails, the server's status and message stand.
						PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

						// An installed version that differs from the server's one counts as a failure.
						if(!packageInfo.versionName.equalsIgnoreCase(jsonDataObj.optString("v_version_number"))){

							statusCode = 0;
							message = context.getString(R.string.alert_a_new_version_is_available_on_market);
						}
					} 
					catch (PackageManager.NameNotFoundException e) 
					{
						e.printStackTrace();
					}

				}	
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the url.
	 *
	 * @param url the url
	 * @return the string
	 */
	private String buildUrl(String url)
	{
		// No parameters are added, so the request goes to the given url unchanged.
		StringBuilder builder = new StringBuilder(url);

		return builder.toString();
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

	public int getStatusCode() 
	{
		return statusCode;
	}

	/**
	 * Check version.
	 */
	public void checkVersion() 
	{
		String url 	= buildUrl("https://api.example/webservice/list_version");
		String res 	= new HttpClient().get(context, url);

		parseResponse(res);
	}
}
