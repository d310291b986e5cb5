// Stand-in for the QuickBlox chat SDK (settings); the in-process backend needs none of them.
package com.quickblox.auth.b;

import android.content.Context;

public class k {
    private static final k INSTANCE = new k();

    public static k a() {
        return INSTANCE;
    }

    public void a(Context context, String appId, String authKey, String authSecret) {
    }

    public void b(String accountKey) {
    }

    public void a(com.quickblox.core.a_2 logLevel) {
    }

    public void a(boolean pushEnabled) {
    }

    public void a(com.quickblox.core.k strategy) {
    }
}
