/*
 * Fetches fee settings, the saved card list and the Stripe default card in one request and fills
 * three independent sections from the reply. fetch builds a URL from the session's restaurant,
 * customer and user ids, sends it through HttpClient and passes the reply to parseResponse. A
 * section is filled only when its key appears in data. Fee settings go to the application object,
 * while cards and default card details stay here for the getters.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.AldaLixApplication;
import com.aldalix.model.CardItem;
import com.aldalix.model.FeeSettings;
import com.aldalix.util.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeesAndCardDetails {

	private final Context context;
	private int status;
	/**
	 * Remain empty strings until a stripe_get_cust section is parsed.
	 */
	private String message = "", errorMessage = "", defaultCard = "", last4 = "", expMonth = "", expYear = "";
	/**
	 * False until a stripe_get_cust section reports a card.
	 */
	private boolean cardOnFile = false;
	@SuppressWarnings("unused")
	private final String className = this.getClass().getSimpleName();
	/**
	 * parseResponse appends to this list and never creates a new one, so a second fetch on the
	 * same object adds to the cards from the first.
	 */
	private ArrayList<CardItem> cards = new ArrayList<CardItem>();

	public FeesAndCardDetails(Context context)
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

				object = jsonObject.optJSONObject("settings");
				status = Integer.parseInt(object.optString("success"));

				message = object.optString("message");

				if (status == 1) {

					JSONObject data = jsonObject.optJSONObject("data");

					FeeSettings feeSettings = new FeeSettings();

					// Uses the same conversion as RestaurantFees: percentages become fractions and
					// cents become dollars. For example, "2.5" becomes 0.025 and "30" cents
					// becomes 0.30. An empty or non-numeric value throws NumberFormatException.
					if (data.has("get_restaurant_fees")) {

						jsonArray = data.optJSONArray("get_restaurant_fees");

						object = jsonArray.optJSONObject(0);

						feeSettings.setAppFeePercentage(Float.parseFloat(object.optString("r_app_feepercentage")) / 100.0f);
						feeSettings.setAppFeeCent(Float.parseFloat(object.optString("r_app_fee_cent")) / 100.0f);

						feeSettings.setRestaurantFeePercentage(Float.parseFloat(object.optString("r_restaurant_fee_percentage")) / 100.0f);
						feeSettings.setRestaurantFeeCent(Float.parseFloat(object.optString("r_restaurant_fee_cent")) / 100.0f);

						feeSettings.setAppFeePercentageHotel(Float.parseFloat(object.optString("r_app_fee_percentage_hotel")) / 100.0f);
						feeSettings.setAppFeeCentHotel(Float.parseFloat(object.optString("r_app_fee_cent_hotel")) / 100.0f);

						feeSettings.setRestaurantFeePercentageHotel(Float.parseFloat(object.optString("r_restaurant_fee_percentage_hotel")) / 100.0f);
						feeSettings.setRestaurantFeeCentHotel(Float.parseFloat(object.optString("r_restaurant_fee_cent_hotel")) / 100.0f);

						((AldaLixApplication) context.getApplicationContext()).setFeeSettings(feeSettings);
					}

					// Only records that contain last4 are kept, the same rule CardList uses.
					if (data.has("list_cards")) {

						jsonArray = data.optJSONArray("list_cards");
						for (int i = 0; i < jsonArray.length(); i++) {
							CardItem item = new CardItem();
							object = jsonArray.optJSONObject(i);

							item.setLast4(object.optString("last4"));
							item.setBrand(object.optString("brand"));
							item.setExpMonth(object.optString("p_expiration_month"));
							item.setExpYear(object.optString("exp_year"));
							item.setName(object.optString("name"));
							item.setCvcCheck(object.optString("cvc_check"));
							item.setCardId(object.optString("card_id"));
							item.setZipCode(object.optString("p_zip_code"));
							item.setCountryId(object.optString("p_country_id"));
							if (object.has("last4")) {
								cards.add(item);
							}
						}
					}

					// Default card details come from the first element of stripe_get_cust.
					if (data.has("stripe_get_cust")) {

						jsonArray = data.optJSONArray("stripe_get_cust");
						object = jsonArray.optJSONObject(0);
						errorMessage = object.optString("error_message");

						defaultCard = object.optString("default_card");

						last4 = object.optString("last4");
						expMonth = object.optString("exp_month");
						expYear = object.optString("exp_year");

						// There is a card on file unless error_message equals the "Please add Card
						// from Payment" text, ignoring case; a missing error_message reads as ""
						// and so counts as a card on file.
						cardOnFile = !errorMessage.equalsIgnoreCase("Please add Card from Payment");
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Sends restaurant_id, cust_id and user_id after a leading "?&".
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

		stringBuilder.append("&");
		stringBuilder.append("cust_id");
		stringBuilder.append("=");
		stringBuilder.append(session.getCustomerId());

		stringBuilder.append("&");
		stringBuilder.append("user_id");
		stringBuilder.append("=");
		stringBuilder.append(session.getUserId());


		return stringBuilder.toString();
	}

	public String getDefaultCard()
	{
		return defaultCard;
	}

	public boolean hasCardOnFile()
	{
		return cardOnFile;
	}

	public ArrayList<CardItem> getCards()
	{
		return cards;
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
	 * Sends the request to the get_fees_and_stripe_details endpoint and parses the reply before
	 * returning.
	 */
	public void fetch()
	{
		HttpClient client = new HttpClient();
		parseResponse(client.get(context, buildUrl("https://api.example/app/webservice/get_fees_and_stripe_details")));
	}

}
