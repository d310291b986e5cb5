/*
 * Registers a new user. It stores the entered details in UserSession, sends the profile fields as
 * a query with the password in a multipart form body, and on success saves the returned ids in
 * both the application object and the session. register must run before parseResponse, because
 * register assigns the session field that parseResponse writes to. Callers read the outcome
 * through getSuccess and getMessage.
 */
package com.aldalix.network;

import android.content.Context;
import android.net.Uri;

import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.aldalix.AldaLixApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistration {

    private String message = "";
    private final String tag = this.getClass().getSimpleName();
    private com.aldalix.util.UserSession session;
    private com.aldalix.model.UserProfile user;
    private int success;

    private Context context;

    public UserRegistration(Context c) {
        this.context = c;
    }

    /**
     * Email and name are percent-encoded because they are free text that can contain spaces or &.
     * For example, "Ann Lee" becomes "Ann%20Lee". Every other value is appended as given.
     */
    private String buildRegistrationUrl(String baseUrl, String gender, String birthday, String email, String countryCode, String phoneNumber, String latitude, String userName, String longitude) {
        StringBuilder urlString = new StringBuilder(baseUrl);
        urlString.append("?");
        urlString.append("&");
        urlString.append("gender");
        urlString.append("=");
        urlString.append(gender);
        urlString.append("&");
        urlString.append("birthday");
        urlString.append("=");
        urlString.append(birthday);
        urlString.append("&");
        urlString.append("email");
        urlString.append("=");
        urlString.append(Uri.encode(email));
        urlString.append("&");
        urlString.append("country_code");
        urlString.append("=");
        urlString.append(countryCode);
        urlString.append("&");
        urlString.append("phone_number");
        urlString.append("=");
        urlString.append(phoneNumber);
        urlString.append("&");
        urlString.append("lat");
        urlString.append("=");
        urlString.append(latitude);
        urlString.append("&");
        urlString.append("name");
        urlString.append("=");
        urlString.append(Uri.encode(userName));
        urlString.append("&");
        urlString.append("long");
        urlString.append("=");
        urlString.append(longitude);

        return urlString.toString();
    }

    // the password travels in the body, not in the URL
    private RequestBody buildBody(String password) {
        // Builds a multipart form with a single part named password. This form is the request body
        // that register posts.
        MultipartBuilder builder = new MultipartBuilder();
        builder.type(MultipartBuilder.FORM);
        builder.addFormDataPart("password", password);
        return builder.build();
    }

    private void parseResponse(String response) {
        // A null or blank reply returns early, keeping success and message and writing nothing to
        // the session.
        if (response == null || response.trim().length() == 0) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject settings = jsonObject.optJSONObject("settings");
            success = Integer.parseInt(settings.optString("success"));
            message = settings.optString("message");

            // Only success 1 reads user data. Only the first element of the data array is used.
            if (success == 1) {
                JSONArray dataArray = jsonObject.optJSONArray("data");

                JSONObject data = dataArray.optJSONObject(0);

                user = new com.aldalix.model.UserProfile();

                // Missing keys become "" through optString, and those empty values are then
                // written on to the application object and the session.
                user.setUserId(data.optString("u_users_id"));
                user.setStatus(data.optString("u_status"));
                user.setCustomerId(data.optString("cust_id"));

                ((AldaLixApplication) context.getApplicationContext()).setUserSession(user);

                // The same three values also go into the session, so later requests such as the
                // card and favourite calls can read the user and customer ids.
                session.setUserId(user.getUserId());
                session.setUserStatus(user.getStatus());
                session.setCustomerId(user.getCustomerId());

                // save quick blox data to session
                session.setQuickBloxCredentials(data.optString("quickblox_id"),
                        data.optString("quickblox_email"),
                        data.optString("quickblox_password"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getMessage() {
        return message;
    }

    public void register(String gender, String password, String birthday, String email, String countryCode, String phoneNumber, String latitude, String userName, String longitude) {

        // These details are written before the request is sent, so they stay stored even when
        // registration fails or the reply is empty.
        session = new com.aldalix.util.UserSession(context);
        session.setPhoneNumber(phoneNumber);
        session.setCountryCode(countryCode);
        session.saveUser(userName, email, password);

        HttpClient httpClient = new HttpClient();

        // Uses post rather than get, so the password travels in buildBody's form while the other
        // fields stay in the URL.
        String response = httpClient.post(context, buildRegistrationUrl("https://api.example/webservice/user_registration", gender, birthday, email, countryCode, phoneNumber, latitude, userName, longitude), buildBody(password));

        parseResponse(response);

    }

    public int getSuccess() {
        return success;
    }
}
