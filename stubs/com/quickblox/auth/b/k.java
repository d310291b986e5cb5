// Stand-in for the QuickBlox chat SDK (settings); the in-process backend needs none of them.
package com.quickblox.auth.b;

import android.content.Context;

import com.quickblox.core.LogLevel;
import com.quickblox.core.SubscribePushStrategy;

public class k {
    private static final k INSTANCE = new k();

    public static k a() {
        return INSTANCE;
    }

    public void a(Context context, String appId, String authKey, String authSecret) {
    }

    public void b(String accountKey) {
    }

    public void a(LogLevel logLevel) {
    }

    public void a(boolean pushEnabled) {
    }

    public void a(SubscribePushStrategy strategy) {
    }
}
