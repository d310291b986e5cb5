/*
 * Reads the saved payment card of the signed-in customer. fetchCards builds a GET URL from the
 * customer and user ids held in UserSession, sends it through HttpClient and lets parseResponse
 * copy the status, message and first card's details into fields. The getters only report what the
 * last fetchCards stored. Every string field starts as "", so the getters return empty text rather
 * than null before any card is parsed.
 */
package com.aldalix.network;

import android.content.Context;
import android.text.TextUtils;

import com.aldalix.util.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StripeCardFetcher {

    // variables for fetched details..
    private final String tag = this.getClass().getSimpleName();


    private String message, error_message, customer_id;

    private String last4;
    private String exp_year;
    private String exp_month;
    private String card_hint;
    private String default_card;


    private int success;
    private boolean hasCard;

    private Context context;

    private UserSession session;

    public StripeCardFetcher( Context context ) {
        message = error_message = customer_id = "";
        last4 = exp_month = exp_year = card_hint = default_card = ""; //intialising values, to avoid null
        this.context = context;
    }


    private void parseResponse(String response) {

        if (response != null && response.trim().length()>0) {
            try {
                JSONObject allResponse = new JSONObject(response);



                // Status and message always come from "settings" first. The first element of
                // "data" is then read whatever that status is, and a missing "data" array fails
                // with an unchecked exception because only JSONException is caught.
                JSONObject objSetting = allResponse.optJSONObject("settings");
                int success = Integer.parseInt(objSetting.optString("success"));
                this.success = success;
                this.message = objSetting.optString("message");

                JSONArray arrayData = allResponse.optJSONArray("data");
                JSONObject objCard = arrayData.getJSONObject(0);

                // Card fields are copied only when the card object has no error_message text. In
                // that case success is set to 1, overriding whatever settings reported.
                if (TextUtils.isEmpty(objCard.optString("error_message"))) {
                    this.success = 1;
                    error_message = objCard.optString("error_message");
                    default_card = objCard.optString("default_card");
                    last4 = objCard.optString("last4");
                    exp_month = objCard.optString("exp_month");
                    exp_year = objCard.optString("exp_year");

                    hasCard = error_message.equalsIgnoreCase("Please add Card from Payment") ? false : true;



                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives url?&cust_id=<id>&user_id=<id>; for example, customer c1 and user 9 give
     * ...stripe_customer_list?&cust_id=c1&user_id=9, with the ids appended as they come from the
     * session.
     */
    private String appendCustomerParams(String url) {
        session = new UserSession(context);
        customer_id = session.getCustomerId();

        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("?").append("&").append("cust_id")
                .append("=").append(customer_id).append("&")
                .append("user_id").
                append("=").append(session.getUserId());

        return urlBuilder.toString();
    }

    /**
     * Stays false until a parse reaches the card branch, and it keeps its last value across later
     * fetches that skip that branch.
     */
    public boolean getHasCard() {
        return hasCard;
    }

    public String getDefaultCard() {
        return default_card;
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return success;
    }

    public void fetchCards() {
        String url = "https://api.example/app/webservice/stripe_customer_list";

        url = appendCustomerParams(url);
        HttpClient httpClient = new HttpClient();
        String response = httpClient.get(context, url);
        parseResponse(response);
    }

    public String getExpYear() {
        return exp_year;
    }

    public String getExpMonth() {
        return exp_month;
    }
}
