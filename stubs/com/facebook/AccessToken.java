// Stands in for the Facebook access token: carries the signed-in account's Graph "me" fields.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    /**
     * Holds profile fields, not a token string.
     */
    final JSONObject account;

    public AccessToken(JSONObject account) {
        this.account = account;
    }
}
