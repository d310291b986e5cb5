/*
 * Fetches the current restaurant's app and restaurant fees and stores them in the application
 * object as a FeeSettings. fetch builds a URL with the session's restaurant id, sends it through
 * HttpClient and passes the reply to parseResponse. parseResponse converts the values and replaces
 * the application's settings only when the server reports success.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.AldaLixApplication;
import com.aldalix.model.FeeSettings;
import com.aldalix.util.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantFees {

	private final Context context;
	private int status;
	private String message = "";
	@SuppressWarnings("unused")
	private final String className = this.getClass().getSimpleName();

	public RestaurantFees(Context context)
	{
		this.context = context;
	}

	private void parseResponse(String response)
	{
		JSONObject jsonObject;
		JSONObject object;
		JSONArray jsonArray;
		if (response != null && response.trim().length() > 0) {
			try {
				jsonObject = new JSONObject(response);

				// A missing settings object throws JSONException, which is printed, and status and
				// message keep their previous values.
				object = jsonObject.getJSONObject("settings");
				// A non-integer success value throws NumberFormatException, which the
				// JSONException handler does not catch.
				status = Integer.parseInt(object.optString("success"));

				message = object.optString("message");

				if (status == 1) {

					jsonArray = jsonObject.optJSONArray("data");

					// An empty data array makes getJSONObject(0) throw JSONException, so the
					// application's fee settings stay as they were.
					object = jsonArray.getJSONObject(0);

					FeeSettings feeSettings = new FeeSettings();

					// the server sends percentages and cents, stored here as fractions and dollars
					feeSettings.setAppFeePercentage(Float.parseFloat(object.optString("r_app_feepercentage")) / 100.0f);
					// For example, r_app_fee_cent "30" becomes 0.30 and r_app_feepercentage "2.5"
					// becomes 0.025; an empty value throws NumberFormatException.
					feeSettings.setAppFeeCent(Float.parseFloat(object.optString("r_app_fee_cent")) / 100.0f);

					feeSettings.setRestaurantFeePercentage(Float.parseFloat(object.optString("r_restaurant_fee_percentage")) / 100.0f);
					feeSettings.setRestaurantFeeCent(Float.parseFloat(object.optString("r_restaurant_fee_cent")) / 100.0f);

					// The hotel fees are separate fields with the same percentage and cent
					// conversion.
					feeSettings.setAppFeePercentageHotel(Float.parseFloat(object.optString("r_app_fee_percentage_hotel")) / 100.0f);
					feeSettings.setAppFeeCentHotel(Float.parseFloat(object.optString("r_app_fee_cent_hotel")) / 100.0f);

					feeSettings.setRestaurantFeePercentageHotel(Float.parseFloat(object.optString("r_restaurant_fee_percentage_hotel")) / 100.0f);
					feeSettings.setRestaurantFeeCentHotel(Float.parseFloat(object.optString("r_restaurant_fee_cent_hotel")) / 100.0f);

					((AldaLixApplication) context.getApplicationContext()).setFeeSettings(feeSettings);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Sends only restaurant_id after a leading "?&".
	 */
	private String buildUrl(String baseUrl)
	{

		UserSession session = new UserSession(context);
		StringBuilder stringBuilder = new StringBuilder(baseUrl);

		stringBuilder.append("?");

		stringBuilder.append("&");
		stringBuilder.append("restaurant_id");
		stringBuilder.append("=");
		stringBuilder.append(session.getRestaurantId());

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
	 * Sends the request to the get_restaurant_fees endpoint and parses the reply before returning.
	 */
	public void fetch()
	{
		HttpClient client = new HttpClient();
		parseResponse(client.get(context, buildUrl("https://api.example/app/webservice/get_restaurant_fees")));
	}

}
