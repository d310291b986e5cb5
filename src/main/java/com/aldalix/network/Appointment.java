/*
 * Sends a user's appointment request for a restaurant, or a change to one, to the web service as a
 * GET query, and keeps the success code and message from the reply. saveAppointment and
 * updateAppointment each build a URL, fetch it through HttpClient and pass the reply to
 * parseResponse, which writes the success and message fields. Callers read the outcome through
 * getSuccess and getMessage after the call returns. Both fields keep their previous values when a
 * reply is empty or cannot be parsed, so a reused instance can still report an earlier result.
 */
package com.aldalix.network;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Appointment {

    private String message = "";
    private final String tag = this.getClass().getSimpleName();

    private int success;

    private Context context;

    public Appointment(Context c) {
        this.context = c;
    }

    /**
     * Only the message is percent-encoded. Free text such as "Table for 2 & wine" therefore stays
     * one parameter value instead of splitting into an extra one. Ids, date and time are appended
     * exactly as given.
     */
    private String buildAppointmentUrl(String baseUrl, String userId, String restaurantId, String appointmentMessage, String date, String time) {
        StringBuilder urlString = new StringBuilder(baseUrl);
        urlString.append("?");
        urlString.append("&");
        urlString.append("user_id");
        urlString.append("=");
        urlString.append(userId);
        urlString.append("&");
        urlString.append("restaurant_id");
        urlString.append("=");
        urlString.append(restaurantId);
        urlString.append("&");
        urlString.append("message");
        urlString.append("=");
        urlString.append(android.net.Uri.encode(appointmentMessage));
        urlString.append("&");
        urlString.append("date");
        urlString.append("=");
        urlString.append(date);
        urlString.append("&");
        urlString.append("time");
        urlString.append("=");
        urlString.append(time);

        return urlString.toString();
    }

    private String buildUpdateUrl(String baseUrl, String userId, String restaurantId, String appointmentMessage, String date, String time, String status, String userType, String usersInboxId) {

        // Builds on the full save query, so both endpoints get the same five base parameters, then
        // appends the three parameters that only an update sends.
        StringBuilder urlString = new StringBuilder(buildAppointmentUrl(baseUrl, userId, restaurantId, appointmentMessage, date, time));
        urlString.append("&");
        urlString.append("status");
        urlString.append("=");
        urlString.append(status);
        urlString.append("&");
        urlString.append("UpdatedBy");
        urlString.append("=");
        urlString.append(userType);
        urlString.append("&");
        urlString.append("usersinbox_id");
        urlString.append("=");
        urlString.append(usersInboxId);

        return urlString.toString();
    }

    private void parseResponse(String response) {
        // A null or blank reply returns at once and leaves success and message as they were, which
        // is 0 and "" on a fresh instance.
        if (response == null || response.trim().length() == 0) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            // getJSONObject throws when settings is absent. Control then goes to the catch, and
            // both fields stay untouched.
            JSONObject settings = jsonObject.getJSONObject("settings");
            success = Integer.parseInt(settings.optString("success"));
            message = settings.optString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getMessage() {
        return message;
    }

    public void saveAppointment(String userId, String restaurantId, String appointmentMessage, String date, String time) {

        HttpClient httpClient = new HttpClient();

        String response = httpClient.get(context, buildAppointmentUrl("https://api.example/webservice/save_appointment", userId, restaurantId, appointmentMessage, date, time));

        parseResponse(response);

    }

    /**
     * Sends the same parameters as saveAppointment plus status, the updating user type and the
     * inbox id, to the update endpoint.
     */
    public void updateAppointment(String userId, String restaurantId, String appointmentMessage, String date, String time, String status, String userType, String usersInboxId) {

        HttpClient httpClient = new HttpClient();

        String response = httpClient.get(context, buildUpdateUrl("https://api.example/webservice/update_appointment", userId, restaurantId, appointmentMessage, date, time, status, userType, usersInboxId));

        parseResponse(response);
    }

    public int getSuccess() {
        return success;
    }
}
