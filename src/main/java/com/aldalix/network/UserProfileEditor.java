package com.aldalix.network;

import android.content.Context;

import com.d.a.s;
import com.d.a.t;
import com.d.a.x;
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

    private void parseResponse(String json, String name, String dob, String gender, String phone, String email) {
        if (json != null && json.trim().length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject join2 = jsonObject.getJSONObject("settings");
                status = Integer.parseInt(join2.optString("success"));
                message = join2.optString("message");
                if (status == 1) {
                    JSONObject jsonObject1 = jsonObject.getJSONArray("data").getJSONObject(0);
                    AldaLixApplication application = (AldaLixApplication) this.context.getApplicationContext();
                    this.user = application.getUserSession();
                    this.user.setName(name);
                    this.user.setDateOfBirth(dob);
                    this.user.setPhoneNumber(phone);
                    this.user.setEmail(email);
                    this.user.setGender(gender);
                    this.user.setImage(jsonObject1.optString("u_image"));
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
        x body = buildRequestBody(profileImagePath, name, dob, gender, phone, email, isUserImageAdded);
        String response = httpClient.post(postUrl, body);
        parseResponse(response, name, dob, gender, phone, email);
    }

    private x buildRequestBody(String profileImagePath, String name, String dob, String gender, String phone, String email, String isUserImageAdded) {
        String userId = new UserSession(this.context).getUserId();

        t builder = new t();
        builder.a(t.e);
        if (isUserImageAdded.equalsIgnoreCase("true")) {
            File file = new File(profileImagePath);
            String ext = profileImagePath.substring(profileImagePath.lastIndexOf("."));
            if (file.exists()) {
                builder.a("image", "logo" + ".jpg", x.a(s.a("image/*"), file));
            }
        }


        builder.a("name", name);
        builder.a("dob", dob);
        builder.a("gender", gender);
        builder.a("phone_numbre", phone);
        builder.a("email", email);
        builder.a("ParamName", "image");
        builder.a("user_id", userId);
        return builder.a();
    }

    public int getStatus() {
        return this.status;
    }
}
