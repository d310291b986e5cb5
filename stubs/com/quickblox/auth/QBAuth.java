// Stand-in for the QuickBlox chat SDK (auth API); backed by com.quickblox.ChatBackend.
package com.quickblox.auth;

import com.quickblox.ChatBackend;
import com.quickblox.auth.session.QBSession;

public class QBAuth {
    /** An application session without a user. */
    public static ChatBackend.Performer<QBSession> createSession() {
        return new ChatBackend.Performer<>(p -> {
            ChatBackend.openSession(null);
            return new QBSession();
        });
    }
}
