// Stand-in for the QuickBlox chat SDK (push subscription service); subscriptions land in com.quickblox.ChatBackend.subscriptions.
package com.quickblox.messages.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.quickblox.ChatBackend;

public class SubscribeService extends Service {
    /** Subscribes the session user to pushes. */
    public static void subscribeToPushes(Context context, boolean subscribe) {
        // The context and the subscribe flag are ignored, and creation is reported even without a
        // session user.
        if (ChatBackend.sessionUser != null) {
            ChatBackend.subscriptions.add(ChatBackend.sessionUser);
        }
        QBPushManager.getInstance().fire(true);
    }

    /** Unsubscribes the session user. */
    public static void unSubscribeFromPushes(Context context) {
        ChatBackend.subscriptions.remove(ChatBackend.sessionUser);
        QBPushManager.getInstance().fire(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
