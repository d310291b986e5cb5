/*
 * Asks the server to apply a promotion to the current cart with one GET request carrying the cart
 * id and, when one is stored, the session's app promo id. apply builds the URL, sends it through
 * HttpClient and hands the reply to parseResponse, which sets status.
 */
package com.aldalix.network;

import android.content.Context;
import android.text.TextUtils;

import com.drfine.R;
import com.aldalix.AldaLixApplication;
import com.aldalix.util.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyPromotion {

    private final Context context;
    private int status;
    private String message = "";
    @SuppressWarnings("unused")
    private final String className = this.getClass().getSimpleName();

    public ApplyPromotion(Context context) {
        this.context = context;
    }

    /**
     * Reads success into status only when the top-level object has a key named "true"; any other
     * parsed object sets status to 0. An empty reply leaves status unchanged.
     */
    private void parseResponse(String response) {
        JSONObject jsonObject;

        if (response != null && response.trim().length() > 0) {
            try {
                jsonObject = new JSONObject(response);

                if (jsonObject.has("true")) {
                    status = Integer.parseInt(jsonObject.optString("success"));
                } else {
                    status = 0;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private String buildUrl(String baseUrl) {

        UserSession session = new UserSession(context);
        StringBuilder sb = new StringBuilder(baseUrl);

        sb.append("?");

        sb.append("user_cart_id");
        sb.append("=");

        // Takeout restaurants send the takeout cart id and all others the dine-in cart id,
        // matching the slot AddToCart writes.
        if (((AldaLixApplication) context.getApplicationContext()).getRestaurantType()
                .equalsIgnoreCase(context.getString(R.string.restaurant_type_takeout))) {
            sb.append(session.getTakeoutCartId());
        } else {
            sb.append(session.getCartId());
        }

        // app_promo_id is added only when the session holds a non-empty value.
        if (!TextUtils.isEmpty(session.getAppPromoId())) {
            sb.append("&");
            sb.append("app_promo_id");
            sb.append("=");
            sb.append(session.getAppPromoId());
        }

        return sb.toString();
    }

    /**
     * Builds the URL for the promotion endpoint, sends it and parses the reply before returning.
     */
    public void apply() {
        HttpClient client = new HttpClient();
        parseResponse(client.get(context, buildUrl("https://api.example/app/qr_code/apply_max_promotion_takeout.php")));
    }

}
