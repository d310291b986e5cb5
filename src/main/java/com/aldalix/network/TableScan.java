/*
 * Sends a scanned QR code to the web service and, on success, builds a HotelRestaurant from the
 * reply and makes it the app's current venue. scanTable builds the query and passes both the reply
 * and the scanned code to parseResponse. parseResponse writes the restaurant, table, QR code, type
 * and hotel values into UserSession and hands the restaurant to the application object. Requests
 * that later read the restaurant id from the session, such as favouriting or fetching the profile,
 * then act on this venue. getRestaurant returns null until a scan succeeds.
 */
package com.aldalix.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.aldalix.AldaLixApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableScan {

    private final String tag = this.getClass().getSimpleName();

    private Context context;

    private String message = "";

    private int success;

    private com.aldalix.model.HotelRestaurant scannedRestaurant;

    public TableScan(Context context) {
        this.context = context;
    }

    private String buildScanUrl(String url, String userId, String qrCode, String qrCodeType, String tableName) {
        StringBuilder urlString = new StringBuilder(url);
        urlString.append("?");
        urlString.append("&");
        urlString.append("user_id");
        urlString.append("=");
        urlString.append(userId);
        urlString.append("&");
        urlString.append("qrcode");
        urlString.append("=");
        // The QR content is percent-encoded, so a code holding & or = stays one parameter value.
        urlString.append(Uri.encode(qrCode));
        urlString.append("&");
        urlString.append("qrcode_type");
        urlString.append("=");
        urlString.append(qrCodeType);

        // table_name is optional. TextUtils.isEmpty treats null and "" alike, so the parameter is
        // left out in both cases.
        if (!TextUtils.isEmpty(tableName)) {
            urlString.append("&");
            urlString.append("table_name");
            urlString.append("=");
            urlString.append(tableName);
        }

        return urlString.toString();
    }

    /**
     * The scanned code is passed in, so the session stores exactly what was scanned rather than a
     * value taken from the reply.
     */
    private void parseResponse(String response, String qrCode) {
        if (response == null || response.trim().length() == 0) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject settings = jsonObject.getJSONObject("settings");
            success = Integer.parseInt(settings.optString("success"));
            message = settings.optString("message");

            // Only success 1 builds a restaurant. Other codes update only success and message and
            // keep any earlier scannedRestaurant.
            if (success == 1) {
                JSONArray dataArray = jsonObject.optJSONArray("data");
                JSONObject result = dataArray.optJSONObject(0);

                scannedRestaurant = new com.aldalix.model.HotelRestaurant();

                scannedRestaurant.setRestaurantStatus(result.optString("restsaurant_status"));
                // This catch swallows any failure while the model, the session or the application
                // object are being filled. Steps already done stay done, so the session can end up
                // holding part of a scan.
                try {
                    scannedRestaurant.setRestaurantName(result.optString("restaurant_name"));
                    scannedRestaurant.setRestaurantId(result.optString("restaurant_master_id"));
                    scannedRestaurant.setType(result.optString("r1_type"));
                    scannedRestaurant.setTableId(result.optString("r_restauranttables_id"));
                    scannedRestaurant.setRestaurantTypeStatus(result.optString("restaurant_type_status"));
                    scannedRestaurant.setHotelId(result.optString("r_hotelmaster_id"));
                    scannedRestaurant.setHotelName(result.optString("hotel_name"));
                    // Each flag is true only for "Yes" in any letter case. A missing key gives ""
                    // and so false.
                    scannedRestaurant.setDineInOn(result.optString("dine_in_on").equalsIgnoreCase("Yes") ? true : false);
                    scannedRestaurant.setBarOn(result.optString("bar_on").equalsIgnoreCase("Yes") ? true : false);
                    scannedRestaurant.setHotelOn(result.optString("hotel_on").equalsIgnoreCase("Yes") ? true : false);

                    com.aldalix.util.UserSession session = new com.aldalix.util.UserSession(context);

                    session.setRestaurantId(scannedRestaurant.getRestaurantId());
                    // the venue name names the order's channel (MyCartFragment.trackOrder)
                    session.setRestaurantName(scannedRestaurant.getName());
                    session.setTableId(scannedRestaurant.getTableId());
                    session.setQrCode(qrCode);
                    session.setRestaurantType(scannedRestaurant.getRestaurantType());
                    session.setHotelId(result.optString("r_hotelmaster_id"));

                    // The cast requires the application context to be AldaLixApplication. If it is
                    // not, the cast throws after the session has already been updated, and the
                    // inner catch absorbs the error.
                    AldaLixApplication aldaLixApplication = (AldaLixApplication) context.getApplicationContext();

                    aldaLixApplication.setScannedRestaurant(scannedRestaurant);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public com.aldalix.model.HotelRestaurant getRestaurant() {
        return this.scannedRestaurant;
    }

    /**
     * Blocks until HttpClient returns a reply, then updates the state that the getters expose.
     */
    public void scanTable(String userId, String qrCode, String qrCodeType, String tableName) {

        HttpClient httpClient = new HttpClient();

        String response = httpClient.get(context, buildScanUrl("https://api.example/webservice/scan_table_id", userId, qrCode, qrCodeType, tableName));

        parseResponse(response, qrCode);
    }

    public String getMessage() {
        return message;
    }


    public int getSuccess() {
        return success;
    }
}
