/*
 * Uploads profile edits as a multipart form and, on success, updates the profile held by the
 * application object. editUser builds the body and sends it through the context-free
 * HttpClient.post, so no device or access-token parameters are added. It then passes the submitted
 * values to parseResponse. The local profile is updated from those submitted values, with only the
 * image name taken from the server reply.
 */
package com.aldalix.network;

import android.content.Context;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.aldalix.AldaLixApplication;
import com.aldalix.model.UserProfile;
import com.aldalix.util.UserSession;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileEditor {
    private final String tag = getClass().getSimpleName();
    private Context context;
    private String message = "";
    private int status;
    private UserProfile user;

    public UserProfileEditor(Context context) {
        this.context = context;
    }

    /**
     * Expects the application to already hold a UserProfile; that same object is modified and then
     * set again. UserSession is not touched, so the name, email and phone stored there keep their
     * old values.
     */
    private void parseResponse(String json, String name, String dob, String gender, String phone, String email) {
        if (json != null && json.trim().length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject settings = jsonObject.getJSONObject("settings");
                status = Integer.parseInt(settings.optString("success"));
                message = settings.optString("message");
                if (status == 1) {
                    // The first element of the reply's data array supplies only u_image.
                    JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);
                    AldaLixApplication application = (AldaLixApplication) this.context.getApplicationContext();
                    this.user = application.getUserSession();
                    this.user.setName(name);
                    this.user.setDateOfBirth(dob);
                    this.user.setPhoneNumber(phone);
                    this.user.setEmail(email);
                    this.user.setGender(gender);
                    this.user.setImage(data.optString("u_image"));
                    application.setUserSession(this.user);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getMessage() {
        return this.message;
    }

    public void editUser(String profileImagePath, String name, String dob, String gender, String phone, String email, String isUserImageAdded) {
        HttpClient httpClient = new HttpClient();
        String postUrl = "https://api.example/webservice/edit_user";
        RequestBody body = buildRequestBody(profileImagePath, name, dob, gender, phone, email, isUserImageAdded);
        String response = httpClient.post(postUrl, body);
        parseResponse(response, name, dob, gender, phone, email);
    }

    private RequestBody buildRequestBody(String profileImagePath, String name, String dob, String gender, String phone, String email, String isUserImageAdded) {
        String userId = new UserSession(this.context).getUserId();

        MultipartBuilder builder = new MultipartBuilder();
        builder.type(MultipartBuilder.FORM);
        if (isUserImageAdded.equalsIgnoreCase("true")) {
            File file = new File(profileImagePath);
            String ext = profileImagePath.substring(profileImagePath.lastIndexOf("."));
            if (file.exists()) {
                builder.addFormDataPart("image", "logo" + ".jpg", RequestBody.create(MediaType.parse("image/*"), file));
            }
        }


        builder.addFormDataPart("name", name);
        builder.addFormDataPart("dob", dob);
        builder.addFormDataPart("gender", gender);
        builder.addFormDataPart("phone_numbre", phone);
        builder.addFormDataPart("email", email);
        builder.addFormDataPart("ParamName", "image");
        // The user id comes from UserSession, not from the application's profile object.
        builder.addFormDataPart("user_id", userId);
        return builder.build();
    }

    public int getStatus() {
        return this.status;
    }
}
