// Stands in for the Facebook login manager: signs in as the account in the system property
// "facebook.account" (JSON of the Graph "me" fields), else reports cancel; callbacks run on the main thread.
package com.facebook.login;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The callback manager is ignored; only the last callback is kept.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** No sign-in is kept between calls. */
    public void logOut() {
    }

    /**
     * No login screen appears and fragment and permissions are ignored, unlike the library.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        final FacebookCallback<LoginResult> cb = callback;
        final String account = System.getProperty("facebook.account");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account == null || account.trim().isEmpty()) {
                cb.onCancel();
                return;
            }
            try {
                cb.onSuccess(new LoginResult(new AccessToken(new JSONObject(account))));
            } catch (JSONException e) {
                cb.onError(new FacebookException(e.getMessage()));
            }
        });
    }
}
