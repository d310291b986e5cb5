/*
 * Downloads the country list with one GET that has no parameters and turns each entry into a
 * Country. fetchCountries must run before getCountries: it creates a fresh empty list, then
 * parseResponse fills it only when the server reports success 1. Before the first fetch,
 * getCountries returns null.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.model.Country;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryListApi {

	// Debug Tags
	private final String tag = getClass().getSimpleName();
	
	private Context context;
	private int statusCode;
	private String message = "";
	private ArrayList<Country> countries;

	public CountryListApi(Context context) {
		this.context = context;
	}

	private void parseResponse(String responseString) {

		if (responseString != null && responseString.trim().length() > 0) {

			try {
				JSONObject json = new JSONObject(responseString);
				JSONObject jsonSettings = json.getJSONObject("settings");
				statusCode = Integer.parseInt(jsonSettings.optString("success"));
				message = jsonSettings.optString("message");

				// Entries are read only on success; any other status leaves the list empty while
				// message still carries the server's text.
				if (statusCode == 1) {
					
					JSONArray countryArray = json.getJSONArray("data");
					for (int i = 0; i < countryArray.length(); i++) {

						// getJSONObject throws JSONException for an element that is not an object;
						// the catch then ends the loop and keeps the countries already added.
						JSONObject countryJson = countryArray.getJSONObject(i);
						Country country = new Country();
						country.setCountryId(countryJson.optString("country_id"));
						country.setCountryName(countryJson.optString("country"));
						country.setCountryCode(countryJson.optString("country_code"));
						country.setPhoneCode(countryJson.optString("country_phone_code"));
						country.setCountryImage(countryJson.optString("country_image"));
						country.setImageName(countryJson.optString("image_name"));
						
						countries.add(country);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the URL unchanged; this endpoint takes no query parameters.
	 */
	private String buildUrl(String url) {
		return new StringBuilder(url).toString();
	}
	
  public ArrayList<Country> getCountries() {
	return countries;
}
	
	public String getMessage() {
		return message;
	}

	public int getStatusCode() {
		return statusCode;
	}


	public void fetchCountries() {
		countries = new ArrayList<Country>();
		HttpClient client = new HttpClient();
		String response = client.get(context, buildUrl("https://api.example/webservice/country_list"));
		parseResponse(response);
	}
}
