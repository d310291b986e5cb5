// Stand-in for the QuickBlox chat SDK (auth API); backed by com.quickblox.ChatBackend.
package com.quickblox.auth;

import com.quickblox.ChatBackend;
import com.quickblox.auth.session.QBSession;
import com.quickblox.core.server.Performer;

public class QBAuth {
    /** An application session without a user. */
    public static Performer<QBSession> createSession() {
        return ChatBackend.perform(p -> {
            ChatBackend.openSession(null);
            return new QBSession();
        });
    }
}
