/*
 * Looks up a hotel from a scanned QR code value. checkQrCode builds a GET URL carrying the code,
 * sends it through HttpClient, and passes the response text to parseResponse. Parsing sets message
 * and success from the "settings" object. Only when success is 1 does it build a HotelInfo from
 * the first "data" entry and store that hotel's id and name in UserSession. Callers run
 * checkQrCode first and then read getStatusCode, getMessage and getHotel. A null or blank response
 * leaves all three at their earlier values.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.model.HotelInfo;
import com.aldalix.util.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HotelQrFetcher {

    private String message;
    private int    success;
    private final String tag = this.getClass().getSimpleName();
    private HotelInfo hotel;



    private Context context;

    public HotelQrFetcher(Context context) {
        message = "";
        this.context = context;
    }

    /**
     * Yields the base URL followed by "?&hotel_unique_id=" and the encoded code; for example, code
     * "A B" gives ...check_hotel_qrcode?&hotel_unique_id=A+B.
     */
    private String appendQrCodeParams(String url, String qrCode) {
        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("?")
                .append("&").append("hotel_unique_id").append("=").append(encodeParam(qrCode));
        return urlBuilder.toString();
    }

    /**
     * String.valueOf turns a null value into the text "null" before encoding. UTF-8 is always
     * supported, so the checked exception is rethrown unchecked instead of being declared.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only JSONException is caught here, so a missing or non-numeric success string makes
     * Integer.parseInt throw NumberFormatException out to the caller.
     */
    private void parseResponse(String response) {
        if (response != null && response.trim().length()>0) {
            try {
                JSONObject allObject = new JSONObject(response);


                JSONObject settingObject = allObject.getJSONObject("settings");
                int success = Integer.parseInt(settingObject.optString("success"));
                this.success = success;
                this.message = settingObject.optString("message");


                	/*JSON DATA*/
                if (success == 1) {

                    JSONArray data = allObject.optJSONArray("data");
                    JSONObject hotelInfoObj = data.optJSONObject(0);


                    // A new HotelInfo replaces the earlier one only on success. After a failed
                    // check, getHotel still returns the previous hotel, or null if none was ever
                    // found.
                    hotel = new HotelInfo();
                    try {

                        hotel.setAddress(hotelInfoObj.optString("h_address"));
                        hotel.setHotelId(hotelInfoObj.optString("h_hotelmaster_id"));
                        hotel.setHotelName(hotelInfoObj.optString("h_hotel_name"));
                        hotel.setPhoneNumber(hotelInfoObj.optString("h_phone_no"));
                        // The session keeps the found hotel's id and name for later use. Any
                        // exception in these setters is printed and swallowed, which can leave
                        // hotel only partly filled.
                        UserSession session = new UserSession(context);
                        session.setHotelId(hotel.getHotelId());
                        session.setHotelName(hotel.getHotelName());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public HotelInfo getHotel() {
        return hotel;
    }

    public void checkQrCode(String qrCode) {
        String url = "https://api.example/app/webservice/check_hotel_qrcode";
        url = appendQrCodeParams(url, qrCode);
        HttpClient httpClient = new HttpClient();
        String response = httpClient.get(context, url);
        parseResponse(response);
    }
    public String getMessage() {
        return this.message;
    }
    public int getStatusCode() {
        return this.success;
    }

}
