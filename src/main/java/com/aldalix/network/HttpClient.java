/*
 * Wraps OkHttp for synchronous GET and POST calls that return the response body as a string. The
 * context-taking methods first append device_id and device_type to the query. They also add the
 * session access token, except for login, phone verification, registration and version-list URLs.
 * If a reply shows the account is active on another device, an alert is queued on the calling
 * HomeActivity's UI thread, and its OK button logs the user out. Network exceptions inside the
 * calls are caught and replaced by ApiConstants.networkErrorJson, so callers get a string back.
 */
package com.aldalix.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

import java.util.concurrent.TimeUnit;

public class HttpClient {
    private static final String tag = HttpClient.class.getSimpleName();
    /**
     * Shared across all instances once read from AppUtils. While it is still empty, the next
     * request looks it up again.
     */
    private static String deviceId = "";

    /**
     * Creates a fresh OkHttpClient with 60-second connect and read timeouts for each call. Unlike
     * the context overload, this one adds no device or token parameters to the URL.
     */
    public String post(String webServiceUrl, RequestBody request) {
        String response = "";

        try {
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(60L, TimeUnit.SECONDS);
            client.setReadTimeout(60L, TimeUnit.SECONDS);
            Request.Builder reqBuilder = new Request.Builder();
            reqBuilder.url(webServiceUrl);
            reqBuilder.post(request);

            // Blocks until the whole body has been read. Any exception, including a failed
            // connection, is turned into the error JSON.
            response = client.newCall(reqBuilder.build()).execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
            response = ApiConstants.networkErrorJson();
        }

        return response;
    }

    /** Posts the body to the URL with the device and access token parameters that get adds to its query. */
    public String post(final Context context, String webServiceUrl, RequestBody request) {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = AppUtils.getDeviceId(context);
        }
        ApiConstants constants = new ApiConstants();
        // Makes sure a query separator exists, because each parameter is then appended with a
        // leading "&". A bare URL therefore becomes url?&device_id=...&device_type=...
        if (!webServiceUrl.contains("?")) {
            webServiceUrl = webServiceUrl + "?";
        }

        webServiceUrl = webServiceUrl + "&" + constants.deviceId + "=" + deviceId;
        webServiceUrl = webServiceUrl + "&" + constants.deviceType + "=" + context.getString(R.string.device_type);

        UserSession userSession = new UserSession(context);
        // The match is by substring anywhere in the URL, so any URL containing one of these words
        // is sent without the token.
        if (!webServiceUrl.contains("user_login") && !webServiceUrl.contains("verify_phone_number") && !webServiceUrl.contains("user_registration") && !webServiceUrl.contains("list_version")) {
            webServiceUrl = webServiceUrl + "&access_token=" + userSession.getAccessToken();
        }

        // The reply is inspected only after post returns. The alert is posted through
        // runOnUiThread because Android dialogs must be created and shown on the UI thread.
        String response = post(webServiceUrl, request);
        // A logged-in user gets "success":"100" when the account is in use on another device
        if (!TextUtils.isEmpty(userSession.getAccessToken()) && response.contains("\"success\":\"100\"")) {
            ((HomeActivity) context).runOnUiThread(new Runnable() {
                public void run() {
                    HttpClient.this.showAlertDialog(context, context.getString(R.string.new_app_name), context.getString(R.string.alert_login_with_two_devices));
                }
            });
        }
        return response;
    }

    /**
     * Decorates the URL the same way as the context post, but inside the try. As a result, a
     * failure while building the URL also produces the error JSON instead of an exception.
     */
    public String get(final Context context, String webServiceUrl) {
        String response = "";

        try {
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = AppUtils.getDeviceId(context);
            }
            ApiConstants constants = new ApiConstants();
            if (!webServiceUrl.contains("?")) {
                webServiceUrl = webServiceUrl + "?";
            }

            webServiceUrl = webServiceUrl + "&" + constants.deviceId + "=" + deviceId;
            webServiceUrl = webServiceUrl + "&" + constants.deviceType + "=" + context.getString(R.string.device_type);

            UserSession userSession = new UserSession(context);
            if (!webServiceUrl.contains("user_login") && !webServiceUrl.contains("verify_phone_number") && !webServiceUrl.contains("user_registration") && !webServiceUrl.contains("list_version")) {
                webServiceUrl = webServiceUrl + "&access_token=" + userSession.getAccessToken();
            }

            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(60L, TimeUnit.SECONDS);
            client.setReadTimeout(60L, TimeUnit.SECONDS);
            Request.Builder builder = new Request.Builder();
            builder.url(webServiceUrl);
            response = client.newCall(builder.build()).execute().body().string();
            // A logged-in user gets "success":"100" when the account is in use on another device
            if (!TextUtils.isEmpty(userSession.getAccessToken()) && response.contains("\"success\":\"100\"")) {
                ((HomeActivity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        HttpClient.this.showAlertDialog(context, context.getString(R.string.new_app_name), context.getString(R.string.alert_login_with_two_devices));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = ApiConstants.networkErrorJson();
        }

        return response;
    }

    /**
     * The dialog is not cancelable, so the user has to press OK, which calls logout on the
     * HomeActivity and then dismisses it. An empty message falls back to a generic error string.
     */
    public void showAlertDialog(final Context context, String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setCancelable(false);
        if (TextUtils.isEmpty(message)) {
            message = context.getString(R.string.alert_something_went_wrong);
        }
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((HomeActivity) context).logout();
                dialog.dismiss();
            }
        });
        // Showing a dialog on a finishing activity would fail, so the dialog is skipped in that
        // case. The logout tied to its button then does not happen either.
        if (!((Activity) context).isFinishing()) {
            alertDialog.show();
        }
    }
}
