/*
 * Fetches the user's appointments for the current restaurant and turns each server record into an
 * Appointment. fetch builds a URL from the session's user and restaurant ids, sends it through
 * HttpClient and passes the reply to parseResponse. parseResponse fills status, message and the
 * list, which callers then read through the getters.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.model.Appointment;
import com.aldalix.util.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentList {

    private final Context context;
    private int status;

    private String message = "";

    /**
     * Replaced with a new list whenever a reply is parsed, so a list a caller obtained earlier
     * does not change.
     */
    private ArrayList<Appointment> appointments = new ArrayList<Appointment>();

    private final String className = getClass().getSimpleName();

    public AppointmentList(Context context) {
        super();

        this.context = context;
    }

    private void parseResponse(String response) {

        if (response != null && response.trim().length() > 0) {

            try {
                JSONObject jsonObject = new JSONObject(response), object;

                object = jsonObject.optJSONObject("settings");

                // Created before status is checked, so a reply reporting failure leaves an empty
                // list.
                appointments = new ArrayList<Appointment>();

                // A non-integer success value throws NumberFormatException, which the
                // JSONException handler below does not catch.
                status = Integer.parseInt(object.optString("success"));

                message = object.optString("message");

                if (status == 1) {

                    JSONArray jsonArray = jsonObject.optJSONArray("data");

                    // Each element of data becomes one Appointment; the appointment's id is taken
                    // from userinbox_id.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        Appointment appointment = new Appointment();

                        object = jsonArray.getJSONObject(i);

                        appointment.setId(object.optString("userinbox_id"));
                        appointment.setDate(object.optString("date"));
                        appointment.setTime(object.optString("time"));
                        appointment.setDescription(object.optString("description"));
                        // This local shadows the status field, so the appointment status never
                        // overwrites the request status.
                        String status = object.optString("appointment_status");

                        // Any status containing "cancel" in any case is shown as "Cancelled"; for
                        // example, "CANCELED_BY_USER" becomes "Cancelled", and other values pass
                        // through unchanged.
                        if (status.toLowerCase().contains("Cancel".toLowerCase())) {
                            status = "Cancelled";
                        }
                        appointment.setStatus(status);
                        appointments.add(appointment);
                    }
                } else if (message.equalsIgnoreCase("No record found.")) {
                    // an empty list is not an error
                    status = 1;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Starts the query with "?&" and sends user_id plus the restaurant id, whose parameter name
     * comes from ApiConstants.restaurantId.
     */
    private String buildUrl(String baseUrl) {

        UserSession session = new UserSession(context);
        ApiConstants constants = new ApiConstants();
        StringBuilder stringBuilder = new StringBuilder(baseUrl);

        stringBuilder.append("?");

        stringBuilder.append("&");
        stringBuilder.append("user_id");
        stringBuilder.append("=");
        stringBuilder.append(session.getUserId());
        stringBuilder.append("&");
        stringBuilder.append(constants.restaurantId);
        stringBuilder.append("=");
        stringBuilder.append(session.getRestaurantId());


        return stringBuilder.toString();
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public ArrayList<Appointment> getAppointments() {
        return appointments;
    }

    /**
     * Sends the request and parses the reply before returning, so the getters reflect this call
     * when a reply was parsed.
     */
    public void fetch() {
        HttpClient client = new HttpClient();
        parseResponse(client.get(context, buildUrl("https://api.example/app/webservice/appointment_listing")));
    }
}
