/*
 * Asks the server to send a new phone verification code for a user. Only the reply's status and
 * message are kept for the caller.
 */
package com.aldalix.network;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationCodeResender {
    private final String tag = getClass().getSimpleName();
    private Context context;
    private String message = "";
    private int status;

    public VerificationCodeResender(Context context) {
        this.context = context;
    }

    /**
     * Only the phone number is URL-encoded, so a leading plus survives the query: +15551234 is
     * sent as %2B15551234.
     */
    private String buildResendUrl(String url, String userId, String phoneNumber) {
        return new StringBuilder(url).append("?").append("&").append("user_id").append("=").append(userId).append("&").append("phone_no").append("=").append(Uri.encode(phoneNumber)).toString();
    }

    private void parseResponse(String json) {
        if (json != null && json.trim().length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject settings = jsonObject.getJSONObject("settings");
                status = Integer.parseInt(settings.optString("success"));
                message = settings.optString("message");
                if (status == 1) {
                    JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);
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
     * Blocks until the reply is parsed. The URL contains none of HttpClient's excluded words, so
     * the session access token is appended to it.
     */
    public void resendVerificationCode(String userId, String phoneNumber) {
        HttpClient httpClient = new HttpClient();
        String response = httpClient.get(this.context, buildResendUrl("https://api.example/webservice/resend_verification_code", userId, phoneNumber));
        parseResponse(response);
    }

    public int getStatus() {
        return this.status;
    }
}
