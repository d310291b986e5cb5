// Stand-in for the QuickBlox chat SDK (settings); the in-process backend needs none of them.
package com.quickblox.auth.session;

import android.content.Context;

import com.quickblox.core.LogLevel;
import com.quickblox.core.SubscribePushStrategy;

public class QBSettings {
    private static final QBSettings INSTANCE = new QBSettings();

    public static QBSettings getInstance() {
        return INSTANCE;
    }

    /**
     * Ignored here; QuickBlox needs these keys before any API call.
     */
    public void init(Context context, String appId, String authKey, String authSecret) {
    }

    public void setAccountKey(String accountKey) {
    }

    public void setLogLevel(LogLevel logLevel) {
    }

    public void setEnablePushNotification(boolean pushEnabled) {
    }

    public void setSubscribePushStrategy(SubscribePushStrategy strategy) {
    }
}
