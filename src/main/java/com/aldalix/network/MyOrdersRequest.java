/*
 * Fetches the latest order for the current cart with one GET and records its order id as the
 * session's pre-order id. fetchOrders builds the url entirely from UserSession and the
 * application's restaurant type, then sends it through HttpClient. parseResponse sets statusCode
 * and message and, on success, stores orders_id. Callers read getStatusCode and getMessage
 * afterwards.
 */
package com.aldalix.network;

import android.content.Context;

import com.drfine.R;
import com.aldalix.AldaLixApplication;
import com.aldalix.util.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class MyOrdersRequest is for getting latest order detail to perform
 * operation on orders.
 */
public class MyOrdersRequest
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
	 * Instantiates a new my orders request.
	 *
	 * @param context the context
	 */
	public MyOrdersRequest(Context context) 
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
				JSONObject jsonObject = new JSONObject(response);
				JSONObject jsonSettingsObject = jsonObject.getJSONObject("settings");

				// A missing or non-numeric success value throws NumberFormatException, which
				// escapes the JSONException handler.
				statusCode = Integer.parseInt(jsonSettingsObject.optString("success"));
				message = jsonSettingsObject.optString("message");

				if (statusCode == 1) 
				{
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// Only the first data entry is read. An empty array throws JSONException after
					// statusCode is already 1.
					JSONObject jsonDataObject = jsonArray.getJSONObject(0);

					// Without orders_id the stored pre-order id stays as it was. A non-numeric
					// orders_id throws NumberFormatException.
					if(jsonDataObject.has("orders_id"))
					{
						UserSession preferences = new UserSession(context);
						preferences.setPreOrderId(Integer.parseInt(jsonDataObject.optString("orders_id")));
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
		UserSession preferences = new UserSession(context);
		AldaLixApplication aldaLixApplication = (AldaLixApplication) context.getApplicationContext();

		StringBuilder builder = new StringBuilder(url);
		builder.append("?");
		builder.append("&");
		builder.append("user_cart_id");
		builder.append("=");
		// A takeout restaurant type, matched ignoring case, uses the separate takeout cart id;
		// every other type uses the regular cart id. The same test below chooses is_takeout, so
		// the two values always agree.
		if(!aldaLixApplication.getRestaurantType().equalsIgnoreCase(context.getString(R.string.restaurant_type_takeout)))	{
			builder.append(preferences.getCartId());
		}
		else{
			builder.append(preferences.getTakeoutCartId());
		}

		builder.append("&");
		builder.append("is_takeout");
		builder.append("=");
		if(!aldaLixApplication.getRestaurantType().equalsIgnoreCase(context.getString(R.string.restaurant_type_takeout)))
		{
			builder.append("0");
		}
		else
		{
			builder.append("1");
		}
		// pre_order_id is sent only when it is non-zero. For example, cart 7, not takeout,
		// pre-order 0 and user 42 give a url ending ?&user_cart_id=7&is_takeout=0&user_id=42.
		if(preferences.getPreOrderId()!=0)
		{
			builder.append("&");
			builder.append("pre_order_id");
			builder.append("=");
			builder.append(preferences.getPreOrderId());
		}
		builder.append("&");
		builder.append("user_id");
		builder.append("=");
		builder.append(preferences.getUserId());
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

	/**
	 * Gets the status code.
	 *
	 * @return the status code
	 */
	public int getStatusCode() 
	{
		return statusCode;
	}

	/**
	 * Fetch orders.
	 */
	public void fetchOrders() 
	{
		String url = buildUrl("https://api.example/webservice/my_order");

		String res = new HttpClient().get(context, url);

		parseResponse(res);
	}
}
