/*
 * Confirms a phone number with a verification code and, on success, signs the user in locally.
 * verifyPhoneNumber creates the UserSession that parseResponse writes to, then builds the query,
 * runs a blocking GET and parses the reply. Callers read the outcome through getStatus and
 * getMessage afterwards. Because the URL contains verify_phone_number, HttpClient sends it without
 * an access token, and the token from the reply is then saved to the session.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.AldaLixApplication;
import com.aldalix.model.UserProfile;
import com.aldalix.util.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerifier {
    private final String tag = getClass().getSimpleName();
    private Context context;
    private String message = "";
    private int status;
    private UserProfile user;
    /**
     * Assigned only in verifyPhoneNumber, which therefore has to run before parseResponse uses it.
     */
    private UserSession userSession;

    public PhoneVerifier(Context context) {
        this.context = context;
    }

    /**
     * For user 42 and code 1234 this yields url?&user_id=42&verification_code=1234&device_token=
     * followed by the token stored in the session.
     */
    private String buildVerifyUrl(String url, String userId, String verificationCode) {
        ApiConstants constants = new ApiConstants();
        UserSession session = new UserSession(this.context);
        return new StringBuilder(url).append("?").append("&").append("user_id").append("=").append(userId).append("&").append("verification_code").append("=").append(verificationCode).append("&").append(constants.deviceToken).append("=").append(session.getDeviceToken()).toString();
    }

    private void parseResponse(String json) {
        if (json != null && json.trim().length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject settings = jsonObject.getJSONObject("settings");
                status = Integer.parseInt(settings.optString("success"));
                message = settings.optString("message");
                AldaLixApplication application;
                if (status == 1) {
                    // A successful payload holds three arrays. user_verification supplies the user
                    // id, select_user the profile, and generate_access_token the token. Only
                    // element 0 of each is used.
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray verifications = data.getJSONArray("user_verification");
                    user = new UserProfile();
                    JSONArray tokens = data.getJSONArray("generate_access_token");
                    JSONObject selectedUser = data.getJSONArray("select_user").getJSONObject(0);
                    application = (AldaLixApplication) this.context.getApplicationContext();
                    user.setUserId(verifications.getJSONObject(0).optString("u_users_id"));
                    user.setName(selectedUser.optString("u_name"));
                    user.setEmail(selectedUser.optString("u_email"));
                    user.setPhoneNumber(selectedUser.optString("u_phone_no"));
                    user.setDateOfBirth(selectedUser.optString("u_d_o_b"));
                    user.setGender(selectedUser.optString("u_gender"));
                    user.setStatus(selectedUser.optString("u_status"));
                    user.setUserStatus(selectedUser.optString("u_user_status"));
                    user.setForgotPasswordStatus(selectedUser.optString("u_forgot_password_status"));
                    // The profile goes to the application object in full, and field by field into
                    // UserSession. Date of birth and gender are not copied into UserSession.
                    application.setUserSession(user);
                    userSession.setUserId(user.getUserId());
                    userSession.setUserName(user.getName());
                    userSession.setEmail(user.getEmail());
                    userSession.setPhoneNumber(user.getPhoneNumber());
                    userSession.setUserStatus(user.getStatus());
                    // Once this token is stored, later HttpClient requests carry it and become
                    // subject to the other-device check.
                    userSession.setAccessToken(tokens.getJSONObject(0).optString("access_token"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * Blocks until the reply is parsed. A getStatus of 1 afterwards means the user is now stored.
     */
    public void verifyPhoneNumber(String userId, String verificationCode) {
        this.userSession = new UserSession(this.context);
        HttpClient httpClient = new HttpClient();
        String response = httpClient.get(this.context, buildVerifyUrl("https://api.example/webservice/verify_phone_number", userId, verificationCode));
        parseResponse(response);
    }

    public int getStatus() {
        return this.status;
    }
}
