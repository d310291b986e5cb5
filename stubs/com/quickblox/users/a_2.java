// Stand-in for the QuickBlox chat SDK (obfuscated users API); backed by com.quickblox.ChatBackend.
package com.quickblox.users;

import com.quickblox.ChatBackend;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

public class a_2 {
    /** Sign in: needs a matching login and password; opens a session for the user. */
    public static Performer<QBUser> a(QBUser user) {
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
    public static Performer<ArrayList<QBUser>> a(QBPagedRequestBuilder request) {
        return ChatBackend.perform(p -> {
            ArrayList<QBUser> list = new ArrayList<>();
            for (QBUser u : ChatBackend.users) {
                list.add(ChatBackend.copy(u));
            }
            return list;
        });
    }

    /** Sign out; takes effect at the call, performing the result is optional. */
    public static Performer<Void> a() {
        ChatBackend.closeSession();
        return ChatBackend.perform(p -> null);
    }
}
