/*
 * Sends a card payment for the current order and records the server's answer. submit first copies
 * the restaurant, table, user and customer ids from a new UserSession into fields. It then builds
 * a query URL from those fields, the session's order and cart ids, and the given amounts, each
 * formatted to two decimals. The card type and number go in a multipart form POST through
 * HttpClient. parseResponse stores the success flag, the message and any error_message from the
 * first data entry.
 */
package com.aldalix.network;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.drfine.R;
import com.aldalix.AldaLixApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSubmitter {
    private final String tag = getClass().getSimpleName();
    private Context context;
    /**
     * Parsed from settings.success, where 1 means success. It stays 0 until a non-blank reply with
     * a settings object is parsed.
     */
    private int status;
    private String message = "";
    /**
     * Filled only when the first data entry of the reply has error_message. Otherwise it keeps its
     * previous value, which starts out empty.
     */
    private String errorMessage = "";
    private com.aldalix.util.UserSession session;
    /**
     * Copied from the session at the start of each submit, so the URL builder reads values taken
     * at that moment.
     */
    private String userId = "", tableId = "", restaurantId = "", customerId;

    /**
     * Create with a context and call {@link #submit submit}.
     * {@link #getStatus() getStatus} returns the server's success flag.
     *
     * @param context
     */
    public PaymentSubmitter(Context context) {
        this.context = context;
    }

    /**
     * Amounts are floats rendered by AppUtils.formatTwoDecimals. payment_status is always Approve
     * and employee_id is always 0. submit passes its amount, tip, fees, tax and total in these
     * positions, so payment_amount comes from amount and order_total comes from total.
     */
    private String buildPaymentUrl(String baseUrl, float paymentAmount, float tipAmount, float convenienceFees, float tax, float orderAmount) {
        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        urlBuilder.append("?");
        urlBuilder.append("&");
        urlBuilder.append("restaurant_id");
        urlBuilder.append("=");
        urlBuilder.append(restaurantId);
        urlBuilder.append("&");
        urlBuilder.append("order_id");
        urlBuilder.append("=");
        urlBuilder.append(session.getOrderId());
        urlBuilder.append("&");
        urlBuilder.append("payment_status");
        urlBuilder.append("=");
        urlBuilder.append("Approve");
        urlBuilder.append("&");
        urlBuilder.append("order_total");
        urlBuilder.append("=");
        urlBuilder.append(com.aldalix.util.AppUtils.formatTwoDecimals(orderAmount));
        urlBuilder.append("&");
        urlBuilder.append("tip");
        urlBuilder.append("=");
        urlBuilder.append(com.aldalix.util.AppUtils.formatTwoDecimals(tipAmount));
        urlBuilder.append("&");
        urlBuilder.append("table_id");
        urlBuilder.append("=");
        AldaLixApplication application = (AldaLixApplication) context.getApplicationContext();
        // Every restaurant type except takeout sends the session's table id as it is.
        if (!application.getRestaurantType().equalsIgnoreCase(context.getString(R.string.restaurant_type_takeout))) {
            urlBuilder.append(session.getTableId());
        } else {
            //For takeout, the table id is sent only when both the takeout table id and the table id are set
            if (TextUtils.isEmpty(session.getTakeoutTableId()) || session.getTakeoutTableId().equalsIgnoreCase("0")) {
                urlBuilder.append("0");
            } else {
                if (TextUtils.isEmpty(session.getTableId()) || session.getTableId().equalsIgnoreCase("0")) {
                    urlBuilder.append("0");
                } else {
                    if (TextUtils.isEmpty(session.getTableId()) || session.getTableId().equalsIgnoreCase("0")) {
                        urlBuilder.append("0");
                    } else {
                        urlBuilder.append(session.getTableId());
                    }
                }
            }
        }
        urlBuilder.append("&");
        urlBuilder.append("user_id");
        urlBuilder.append("=");
        urlBuilder.append(userId);
        urlBuilder.append("&");
        urlBuilder.append("updated_tax");
        urlBuilder.append("=");
        urlBuilder.append(com.aldalix.util.AppUtils.formatTwoDecimals(tax));
        urlBuilder.append("&");
        urlBuilder.append("iphone_application_fees");
        urlBuilder.append("=");
        urlBuilder.append(com.aldalix.util.AppUtils.formatTwoDecimals(convenienceFees));
        urlBuilder.append("&");
        urlBuilder.append("is_card_notification_add");
        urlBuilder.append("=");
        // Takeout sends is_card_notification_add=0, and every other restaurant type sends 1.
        if (application.getRestaurantType().equalsIgnoreCase(context.getString(R.string.restaurant_type_takeout))) {
            urlBuilder.append("0");
        } else {
            urlBuilder.append("1");
        }
        urlBuilder.append("&");
        urlBuilder.append("cust_id");
        urlBuilder.append("=");
        urlBuilder.append(customerId);
        urlBuilder.append("&");
        urlBuilder.append("payment_amount");
        urlBuilder.append("=");
        urlBuilder.append(com.aldalix.util.AppUtils.formatTwoDecimals(paymentAmount));
        urlBuilder.append("&");
        urlBuilder.append("employee_id");
        urlBuilder.append("=");
        urlBuilder.append("0");
        // cart_id is added only when the session cart id is non-zero. For example, cart 40 appends
        // &cart_id=40, while 0 leaves the parameter out.
        if (session.getCartId() != 0) {
            urlBuilder.append("&");
            urlBuilder.append("cart_id");
            urlBuilder.append("=");
            urlBuilder.append(session.getCartId());
        }

        return urlBuilder.toString();
    }

    // the card details travel in the body, not in the URL
    private RequestBody buildPaymentBody(String cardType, String cardNumber) {
        MultipartBuilder builder = new MultipartBuilder();
        builder.type(MultipartBuilder.FORM);
        builder.addFormDataPart("card_type", cardType);
        builder.addFormDataPart("card_number", cardNumber);
        return builder.build();
    }

    private void parseResponse(String response) {
        if (response != null && response.trim().length() > 0) {
            JSONObject settings;
            try {
                JSONObject responseJson = new JSONObject(response);

                settings = responseJson.getJSONObject("settings");
                status = Integer.parseInt(settings.optString("success"));
                message = settings.optString("message");

                JSONArray dataJsonArray = responseJson.optJSONArray("data");
                // data is read as a JSON array, and only its first element is checked for
                // error_message.
                if (dataJsonArray.length() > 0) {
                    JSONObject data = dataJsonArray.optJSONObject(0);
                    if (data.has("error_message")) {
                        errorMessage = data.optString("error_message");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Sends the payment and parses the response.
     * @param amount
     * @param tip
     * @param convenienceFees
     * @param tax
     * @param total
     */
    public void submit(float amount, float tip, float convenienceFees, float tax, float total, String cardType, String cardNumber) {
        // Session values are read again on every submit, so changes made since construction are
        // picked up.
        session = new com.aldalix.util.UserSession(context);
        restaurantId = session.getRestaurantId();
        tableId = session.getTableId();
        userId = session.getUserId();
        customerId = session.getCustomerId();
        String url = buildPaymentUrl("https://api.example/app/webservice/mobile_user_payment", amount, tip, convenienceFees, tax, total);
        // The POST returns the reply text, which is parsed before submit returns, so getStatus and
        // getErrorMessage are ready right after this call.
        String response = new HttpClient().post(context, url, buildPaymentBody(cardType, cardNumber));
        parseResponse(response);
    }

    public int getStatus() {
        return status;
    }
}
