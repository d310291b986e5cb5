/*
 * Saves a payment card on the server with a POST request. save chooses the endpoint: a new user
 * gets a customer created with the card, and an existing user gets the card added to their stored
 * customer id. save loads email, name and customer id from the session into fields and sets
 * baseUrl before buildUrl reads them. The card number and security code go into a multipart body,
 * and the other details go into the query. parseResponse stores the returned card id, and a
 * customer id when present, back into the session.
 */
package com.aldalix.network;

import android.content.Context;
import android.net.Uri;

import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardSaver {

	private final Context context;
	private int status;
	/**
	 * Filled by save before buildUrl runs; buildUrl starts from baseUrl, so calling it before save
	 * would have no endpoint.
	 */
	private String message = "", errorMessage = "", cardId = "", baseUrl, email = "", name = "", customerId = "";
	@SuppressWarnings("unused")
	private final String className = this.getClass().getSimpleName();
	/**
	 * Set in save; buildUrl reads the user id through it and parseResponse writes card and
	 * customer ids through it.
	 */
	private UserSession session;

	public CardSaver(Context context)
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

				// On success, data's first element supplies the card id, kept in the field and the
				// session, and any error_message text.
				if (status == 1) {

					jsonArray = jsonObject.optJSONArray("data");
					object = jsonArray.optJSONObject(0);
					errorMessage = object.optString("error_message");

					cardId = object.optString("card_id");

					session.setCardId(cardId);

					// cust_id is copied into the session only when the reply contains it.
					if (object.has("cust_id")) {
						session.setCustomerId(object.optString("cust_id"));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Email and name go through Uri.encode; expiry, zip code, country and ids are appended as
	 * given.
	 */
	private String buildUrl(String expMon, String expYear, String countryId, String zipCode, boolean isNewUser)
	{
		StringBuilder stringBuilder = new StringBuilder(baseUrl);

		stringBuilder.append("?");

		stringBuilder.append("&");
		stringBuilder.append("exp_month");
		stringBuilder.append("=");
		stringBuilder.append(expMon);

		stringBuilder.append("&");
		stringBuilder.append("zip_code");
		stringBuilder.append("=");
		stringBuilder.append(zipCode);


		stringBuilder.append("&");
		stringBuilder.append("country");
		stringBuilder.append("=");
		stringBuilder.append(countryId);

		// an existing Stripe customer gets the card added to its account
		if (!isNewUser) {
			stringBuilder.append("&");
			stringBuilder.append("cust_id");
			stringBuilder.append("=");
			stringBuilder.append(customerId);
		}
		stringBuilder.append("&");
		stringBuilder.append("email");
		stringBuilder.append("=");
		stringBuilder.append(Uri.encode(email));

		stringBuilder.append("&");
		stringBuilder.append("name");
		stringBuilder.append("=");
		stringBuilder.append(Uri.encode(name));

		stringBuilder.append("&");
		stringBuilder.append("exp_year");
		stringBuilder.append("=");
		stringBuilder.append(expYear);

		stringBuilder.append("&");
		stringBuilder.append("user_id");
		stringBuilder.append("=");
		stringBuilder.append(session.getUserId());

		return stringBuilder.toString();
	}

	// the card number and security code travel in the body, not in the URL
	private RequestBody buildBody(String number, String securityCode)
	{
		// Builds a multipart form. The card number passes through AppUtils.encryptToBytes and then
		// AppUtils.encodeBase64Safe before it is sent as card_number, and cvc is sent as given.
		MultipartBuilder builder = new MultipartBuilder();
		builder.type(MultipartBuilder.FORM);
		builder.addFormDataPart("card_number", AppUtils.encodeBase64Safe(AppUtils.encryptToBytes(number)));
		builder.addFormDataPart("cvc", securityCode);
		return builder.build();
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	/**
	 * The session is read before the endpoint is chosen, because buildUrl needs the email, name
	 * and customer id fields and parseResponse needs the session.
	 */
	public void save(String cardNumber, String expMon, String expYear, String countryId, String securityCode, String zipCode, boolean isNewUser)
	{

		session = new UserSession(context);

		email = session.getEmail();
		name = session.getName();
		customerId = session.getCustomerId();
		// isNewUser selects both the endpoint here and whether buildUrl sends cust_id.
		if (isNewUser) {
			baseUrl = "https://api.example/app/webservice/stripe_create_customer";
		} else {
			baseUrl = "https://api.example/app/webservice/save_user_card_stripe";

		}
		HttpClient client = new HttpClient();
		// Posts the URL and body through HttpClient and parses the reply before returning.
		parseResponse(client.post(context, buildUrl(expMon, expYear, countryId, zipCode, isNewUser), buildBody(cardNumber, securityCode)));
	}

	public String getCardId()
	{
		return cardId;
	}

	public String getMessage()
	{
		return message;
	}

	public int getStatus()
	{
		return status;
	}

}
