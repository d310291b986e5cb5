// Stand-in for the QuickBlox chat SDK (users API); backed by com.quickblox.ChatBackend.
package com.quickblox.users;

import com.quickblox.ChatBackend;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

public class QBUsers {
    /** Fails through the error callback when the login is taken. */
    public static Performer<QBUser> signUp(QBUser user) {
        return ChatBackend.perform(p -> {
            if (user.getLogin() == null || user.getLogin().isEmpty() || user.getPassword() == null || user.getPassword().isEmpty()) {
                throw ChatBackend.error("login and password are required");
            }
            if (ChatBackend.byLogin(user.getLogin()) != null) {
                throw ChatBackend.error("login has already been taken");
            }
            return ChatBackend.copy(ChatBackend.register(user.getLogin(), user.getPassword()));
        });
    }
}
