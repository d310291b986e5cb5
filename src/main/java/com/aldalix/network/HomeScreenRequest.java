/*
 * Fetches a user's home screen data with one GET and copies it into the UserProfile held by the
 * application object. loadHomeScreen builds the url, runs the request through HttpClient and hands
 * the reply to parseResponse. parseResponse sets statusCode and message and, on success, updates
 * the shared profile in place before storing it back. Callers read getStatusCode and getMessage
 * after loadHomeScreen returns.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.AldaLixApplication;
import com.aldalix.model.UserProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class HomeScreenRequest loads the home screen data of a user.
 */
public class HomeScreenRequest 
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
	 * Instantiates a new home screen request.
	 *
	 * @param context the context
	 */
	public HomeScreenRequest(Context context) 
	{
		this.context = context;
	}

	/**
	 * Builds the url.
	 *
	 * @param url the url
	 * @param userId the user id
	 * @return the string
	 */
	private String buildUrl(String url, String userId)
	{
		// For userId 42 this yields the url followed by ?&user_id=42.
		StringBuilder builder = new StringBuilder(url);
		builder.append("?");
		builder.append("&");
		builder.append("user_id");
		builder.append("=");
		builder.append(userId);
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

				if(statusCode == 1){
					// Only the first data entry is read. An empty array throws JSONException,
					// which is caught after statusCode and message already hold the success
					// values.
					JSONArray jsonArray = jsonMainObject.getJSONArray("data");
					JSONObject jsonDataObject = jsonArray.getJSONObject(0);
					
					AldaLixApplication aldaLixApplication = (AldaLixApplication) context.getApplicationContext();
					
					// The application's own profile object is changed directly, so holders of the
					// same reference see the new values before setUserSession runs. If
					// getUserSession returns null, the first setter throws NullPointerException.
					this.user = aldaLixApplication.getUserSession();
					// optString gives an empty string for a missing key, so absent fields
					// overwrite earlier values with empty text.
					this.user.setPromotionUnread(jsonDataObject.optString("user_promotion_unread"));
					this.user.setEmail(jsonDataObject.optString("u_email"));
					this.user.setName(jsonDataObject.optString("u_name"));
					this.user.setPhone(jsonDataObject.optString("u_phone_no"));
					this.user.setDob(jsonDataObject.optString("u_d_o_b"));

					// A missing, empty or blank gender such as "  " is stored as "-"; any other
					// value is kept untrimmed.
					String strGender = "-";
					if(jsonDataObject.optString("u_gender").trim().length() > 0)
					{
						strGender = jsonDataObject.optString("u_gender");
					}
					this.user.setGender(strGender);

					this.user.setStatus(jsonDataObject.optString("u_status"));
					this.user.setImage(jsonDataObject.optString("u_image"));
					this.user.setUserStatus(jsonDataObject.optString("u_user_status"));
					this.user.setUserInbox(jsonDataObject.optString("user_inbox"));
					this.user.setRewards(jsonDataObject.optString("rewards"));
					this.user.setGifts(jsonDataObject.optString("gifts"));
					this.user.setCity(jsonDataObject.optString("u_city"));
					this.user.setState(jsonDataObject.optString("u_state"));
					this.user.setFavRestaurant(jsonDataObject.optString("user_fav_restaurant"));
					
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
	 * Load home screen.
	 *
	 * @param userId the user id
	 */
	public void loadHomeScreen(String userId)
	{
		String url 	= buildUrl("https://api.example/webservice/home_screen", userId);
		String res 	= new HttpClient().get(context, url);

		parseResponse(res);
	}

	public int getStatusCode() 
	{
		return statusCode;
	}

}
