/*
 * Logs a user in with one POST and, on success, copies the returned account data into a new
 * UserProfile and the persistent UserSession. login puts the email and the stored device token in
 * the query string, sends the password in a multipart form body, and passes the reply to
 * parseResponse. parseResponse sets statusCode and message, then reads optional blocks under data:
 * the account block fills the profile and the session, and either access token block stores the
 * access token. Callers read getStatusCode, getMessage and getUser after login returns.
 */
package com.aldalix.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.drfine.R;
import com.aldalix.AldaLixApplication;
import com.aldalix.model.UserProfile;
import com.aldalix.util.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest 
{
	/** The tag. */
	private final String tag = getClass().getSimpleName();

	/** The context. */
	private Context context;

	/** The message. */
	private String message = "";

	/** The user. */
	private UserProfile user;

	/** The status code. */
	private int statusCode;
	
	/**
	 * Instantiates a new login request.
	 *
	 * @param context the context
	 */
	public LoginRequest(Context context) 
	{
		this.context = context;
	}

	/**
	 * Builds the url.
	 *
	 * @param url the url
	 * @param email the email
	 * @return the string
	 */
	private String buildUrl(String url, String email) 
	{
		// The device token is read from UserSession at call time. A login made before
		// RegistrationIntentService has saved a token sends whatever the session returns for it.
		UserSession session = new UserSession(context);
	    
		StringBuilder builder = new StringBuilder(url);
		builder.append("?");
		builder.append("&");
		builder.append("email");
		builder.append("=");
		builder.append(Uri.encode(email));
		builder.append("&");
		builder.append("device_token");
		builder.append("=");
		builder.append(session.getDeviceToken());
		return builder.toString();
	}

	/**
	 * Builds the body: the password travels in it, not in the url.
	 *
	 * @param password the password
	 * @return the body
	 */
	private RequestBody buildBody(String password) 
	{
		// FORM makes the body multipart/form-data, holding a single password part.
		MultipartBuilder builder = new MultipartBuilder();
		builder.type(MultipartBuilder.FORM);
		builder.addFormDataPart("password", password);
		return builder.build();
	}

	/**
	 * Parses the response.
	 *
	 * @param response the response
	 */
	private void parseResponse(String response)
	{
		// A null or blank reply skips parsing, leaving statusCode 0 and message empty on a fresh
		// request.
		if (response != null) 
		{
			if (response.trim().length() > 0) 
			{
				try 
				{
					JSONObject jsonMainObject = new JSONObject(response);
					// optJSONObject returns null when settings is missing, so the next line then
					// throws NullPointerException rather than JSONException.
					JSONObject jsonSettingsObject = jsonMainObject
							.optJSONObject("settings");

					// A missing or non-numeric success value throws NumberFormatException, which
					// the JSONException handler does not catch.
					statusCode = Integer.parseInt(jsonSettingsObject.optString("success"));
					message = jsonSettingsObject.optString("message");

					if (statusCode == 1)
					{
						UserSession preferences = new UserSession(context);
						JSONObject jsonDataObject = jsonMainObject
								.optJSONObject("data");

						AldaLixApplication aldaLixApplication = (AldaLixApplication) context.getApplicationContext();
						
						// Without the account block, user keeps its earlier value (null on a first
						// call), and setUserSession below still stores that value.
						if(jsonDataObject.has("check_username_and_pass"))
						{
							JSONArray jsonArray = jsonDataObject.getJSONArray("check_username_and_pass");
							JSONObject jsonCheckUser = jsonArray.getJSONObject(0);

							this.user 	= new UserProfile();

							this.user.setUserId(jsonCheckUser.optString("u_users_id"));
							this.user.setName(jsonCheckUser.optString("u_name"));

							this.user.setQrcodeType(jsonCheckUser.optString("qrcode_type"));
							this.user.setTableName(jsonCheckUser.optString("table_name"));

							this.user.setEmail(jsonCheckUser.optString("u_email"));

							this.user.setPhone(jsonCheckUser.optString("u_phone_no"));
							this.user.setDob(jsonCheckUser.optString("u_d_o_b"));
							this.user.setGender(jsonCheckUser.optString("u_gender"));
							this.user.setStatus(jsonCheckUser.optString("u_status"));

							this.user.setForgotPasswordStatus(jsonCheckUser.optString("u_forgot_password_status"));
							this.user.setNewUserStatus(jsonCheckUser.optString("u_user_status"));
							this.user.setCustId(jsonCheckUser.optString("cust_id"));
							this.user.setPreOrderId(jsonCheckUser.optString("pre_order_id"));
							this.user.setCartId(jsonCheckUser.optString("user_cart_id"));

							this.user.setRestaurantName(jsonCheckUser.optString("restaurant_name"));
							this.user.setRestaurantId(jsonCheckUser.optString("restaurant_id"));		


							preferences.setUserId(user.getUserId());
							preferences.setCartId(user.getCartId());
							preferences.setCustId(user.getCustId());
							preferences.setName(user.getName());
							preferences.setEmail(user.getEmail());
							preferences.setPhone(user.getPhone());
							preferences.setUserStatus(user.getStatus());
							// Every successful login that carries an account block resets the cart
							// count to 0.
							preferences.setCartCount(0);
							// An empty or missing pre_order_id is stored as 0; a non-numeric one
							// throws NumberFormatException.
							preferences.setPreOrderId(Integer.parseInt(TextUtils.isEmpty(user.getPreOrderId())?"0":user.getPreOrderId()));
							preferences.setRestaurantId(user.getRestaurantId());
							preferences.setRestaurantName(user.getRestaurantName());
							preferences.setRestaurantQrCode(jsonCheckUser.optString("restaurant_qrcode"));
							preferences.setTableId(jsonCheckUser.optString("table_id"));

							// The table name is saved only when the qrcode type equals the generic
							// string resource, ignoring case. Other types leave the session's
							// earlier table name in place.
							if(this.user.getQrcodeType().equalsIgnoreCase(context.getString(R.string.str_generic)))
							{
								preferences.setTableName(user.getTableName());
							}
							
							preferences.setQuickbloxCredentials(jsonCheckUser.optString("quickblox_id"), jsonCheckUser.optString("quickblox_email"),
										jsonCheckUser.optString("quickblox_password"));
							// Only No, in any case, gives false. Any other value, including a
							// missing key that reads as empty, gives true.
							preferences.setMultipleChatUser((jsonCheckUser.optString("isMultipleChatUser").equalsIgnoreCase("No")?false:true));
						}
						aldaLixApplication.setUserSession(this.user);
						if(jsonDataObject.has("generate_access_token"))
						{
							JSONArray jsonArray = jsonDataObject.optJSONArray("generate_access_token");
							JSONObject jsonAccessTokenObject = jsonArray.getJSONObject(0);
							preferences.setAccessToken(jsonAccessTokenObject.optString("access_token"));
						}
						// When both token blocks are present, this one runs second, so its access
						// token is the one kept.
						if(jsonDataObject.has("generate_access_token_v1"))
						{
							JSONArray jsonArray = jsonDataObject.optJSONArray("generate_access_token_v1");
							JSONObject jsonAccessTokenObject = jsonArray.getJSONObject(0);
							preferences.setAccessToken(jsonAccessTokenObject.optString("access_token"));
						}
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Gets the user.
	 *
	 * @return the user
	 */
	public UserProfile getUser() 
	{
		// Stays null until a successful reply with an account block has been parsed.
		return user;
	}

	/**
	 * Login.
	 *
	 * @param email the email
	 * @param password the password
	 */
	public void login(String email, String password) 
	{

		String url 	= buildUrl("https://api.example/webservice/user_login",email);

		String res 	= new HttpClient().post(context, url, buildBody(password));

		parseResponse(res);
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

}
