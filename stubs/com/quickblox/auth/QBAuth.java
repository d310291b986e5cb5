// Stand-in for the QuickBlox chat SDK (auth API); backed by com.quickblox.ChatBackend.
package com.quickblox.auth;

import com.quickblox.ChatBackend;
import com.quickblox.auth.session.QBSession;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

public class QBAuth {
    /** An application session without a user. */
    public static Performer<QBSession> createSession() {
        return ChatBackend.perform(p -> {
            ChatBackend.openSession(null);
            return new QBSession(null);
        });
    }

    /** Checks the credentials; an unknown login is registered on the spot (memory is per process). */
    public static Performer<QBSession> createSession(QBUser user) {
        return ChatBackend.perform(p -> {
            if (user.getLogin() == null || user.getPassword() == null) {
                throw ChatBackend.error("Unauthorized");
            }
            QBUser u = ChatBackend.byLogin(user.getLogin());
            // QuickBlox answers an unknown login with an authentication error instead.
            if (u == null) {
                u = ChatBackend.register(user.getLogin(), user.getPassword());
            } else if (!u.getPassword().equals(user.getPassword())) {
                throw ChatBackend.error("Unauthorized");
            }
            ChatBackend.openSession(u.getId());
            return new QBSession(u.getId());
        });
    }
}
