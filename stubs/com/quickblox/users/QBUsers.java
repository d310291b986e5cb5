// Stand-in for the QuickBlox chat SDK (users API); backed by com.quickblox.ChatBackend.
package com.quickblox.users;

import com.quickblox.ChatBackend;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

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

    /** Needs a matching login and password; opens a session for the user. */
    public static Performer<QBUser> signIn(QBUser user) {
        return ChatBackend.perform(p -> {
            QBUser u = ChatBackend.byLogin(user.getLogin());
            if (u == null || !u.getPassword().equals(user.getPassword())) {
                throw ChatBackend.error("Unauthorized");
            }
            ChatBackend.openSession(u.getId());
            return ChatBackend.copy(u);
        });
    }

    /** Every user. */
    public static Performer<ArrayList<QBUser>> getUsers(QBPagedRequestBuilder request) {
        // The paging builder is ignored, so every user comes back in one list.
        return ChatBackend.perform(p -> {
            ArrayList<QBUser> list = new ArrayList<>();
            for (QBUser u : ChatBackend.users) {
                list.add(ChatBackend.copy(u));
            }
            return list;
        });
    }

    /** Takes effect at the call; performing the result is optional. */
    public static Performer<Void> signOut() {
        ChatBackend.closeSession();
        return ChatBackend.perform(p -> null);
    }
}
