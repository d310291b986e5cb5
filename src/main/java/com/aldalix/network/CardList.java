/*
 * Fetches the user's saved payment cards and maps each server record to a CardItem. fetch builds a
 * URL with the session's customer id and user id, sends it through HttpClient and passes the reply
 * to parseResponse. parseResponse rebuilds the list and sets status and message for the getters.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.model.CardItem;
import com.aldalix.util.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardList {

	private final Context context;
	private int status;
	private String message = "";
	@SuppressWarnings("unused")
	private final String className = this.getClass().getSimpleName();
	private UserSession session;
	/**
	 * Replaced on every parsed reply, so a failed reply that still parses leaves it empty.
	 */
	private ArrayList<CardItem> cards = new ArrayList<CardItem>();

	public CardList(Context context)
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
				cards = new ArrayList<CardItem>();

				// A non-integer success value throws NumberFormatException, which the
				// JSONException handler does not catch.
				status = Integer.parseInt(object.optString("success"));

				message = object.optString("message");

				if (status == 1) {
					jsonArray = jsonObject.optJSONArray("data");

					for (int i = 0; i < jsonArray.length(); i++) {
						CardItem item = new CardItem();
						object = jsonArray.getJSONObject(i);

						item.setLast4(object.optString("last4"));
						item.setBrand(object.optString("brand"));
						// The month comes from p_expiration_month while the year comes from
						// exp_year; these are the key names the server sends.
						item.setExpMonth(object.optString("p_expiration_month"));
						item.setExpYear(object.optString("exp_year"));
						item.setName(object.optString("name"));
						item.setCvcCheck(object.optString("cvc_check"));
						item.setCardId(object.optString("card_id"));
						item.setZipCode(object.optString("p_zip_code"));
						item.setCountryId(object.optString("p_country_id"));
						// Every field is read first, but only records that contain a last4 key are
						// kept, so placeholder entries without a card are dropped.
						if (object.has("last4")) {
							cards.add(item);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private String buildUrl(String baseUrl)
	{
		// Assigns the session field, so it is set from the first fetch on.
		session = new UserSession(context);
		StringBuilder stringBuilder = new StringBuilder(baseUrl);

		stringBuilder.append("?");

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

	public String getMessage()
	{
		return message;
	}

	public int getStatus()
	{
		return status;
	}

	/**
	 * Sends the request to the stripe_list_cards endpoint and parses the reply before returning.
	 */
	public void fetch()
	{
		HttpClient client = new HttpClient();
		parseResponse(client.get(context, buildUrl("https://api.example/app/webservice/stripe_list_cards")));
	}

	public ArrayList<CardItem> getCards()
	{
		return cards;
	}

}
