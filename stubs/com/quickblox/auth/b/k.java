// Stand-in for the QuickBlox chat SDK (settings); plain fields.
package com.quickblox.auth.b;

import android.content.Context;

public class k {
    private static final k INSTANCE = new k();

    public Context context;
    public String appId, authKey, authSecret, accountKey;
    public com.quickblox.core.a_2 logLevel;
    public boolean pushEnabled;
    public com.quickblox.core.k strategy;

    public static k a() {
        return INSTANCE;
    }

    public void a(Context context, String appId, String authKey, String authSecret) {
        this.context = context;
        this.appId = appId;
        this.authKey = authKey;
        this.authSecret = authSecret;
    }

    public void b(String accountKey) {
        this.accountKey = accountKey;
    }

    public void a(com.quickblox.core.a_2 logLevel) {
        this.logLevel = logLevel;
    }

    public void a(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public void a(com.quickblox.core.k strategy) {
        this.strategy = strategy;
    }
}
