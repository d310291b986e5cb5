// Stand-in for the QuickBlox chat SDK (push manager).
package com.quickblox.messages.services;

import com.quickblox.ChatBackend;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class QBPushManager {
    private static final QBPushManager INSTANCE = new QBPushManager();
    private final LinkedHashSet<QBSubscribeListener> listeners = new LinkedHashSet<>();

    public static QBPushManager getInstance() {
        return INSTANCE;
    }

    public void addListener(QBSubscribeListener listener) {
        listeners.add(listener);
    }

    /**
     * onSubscriptionError is never raised here, and a deletion always passes true, whatever
     * happened.
     */
    void fire(boolean created) {
        for (QBSubscribeListener l : new ArrayList<>(listeners)) {
            ChatBackend.post(() -> {
                if (created) {
                    l.onSubscriptionCreated();
                } else {
                    l.onSubscriptionDeleted(true);
                }
            });
        }
    }

    public interface QBSubscribeListener {
        void onSubscriptionCreated();

        void onSubscriptionDeleted(boolean deleted);

        void onSubscriptionError(Exception e, int code);
    }
}
