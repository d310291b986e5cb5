// Stand-in for the QuickBlox chat SDK (chat service); backed by com.quickblox.ChatBackend.
package com.quickblox.chat;

import com.quickblox.ChatBackend;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.model.QBUser;

public class g_2 {
    private static final g_2 INSTANCE = new g_2();
    private final Incoming incoming = new Incoming();

    public static g_2 f() {
        return INSTANCE;
    }

    /** Chat login; the password may be the user's own or one of the user's session tokens. */
    public void a(QBUser user, QBEntityCallback cb) {
        ChatBackend.<Void>perform(p -> {
            ChatBackend.chatLogin(user);
            return null;
        }).performAsync(cb);
    }

    /** Chat logout; always succeeds. */
    public void a(QBEntityCallback<Void> cb) {
        ChatBackend.<Void>perform(p -> {
            ChatBackend.chatUser = null;
            return null;
        }).performAsync(cb);
    }

    public Incoming o() {
        return incoming;
    }

    /** The logged-in chat user, or null. */
    public QBUser j() {
        return ChatBackend.chatUser == null ? null : ChatBackend.copy(ChatBackend.chatUser);
    }

    /** Global message listeners of the logged-in chat user. */
    public static class Incoming {
        public void a(com.quickblox.chat.d.a_2 listener) {
            ChatBackend.globalListeners.add(listener);
        }

        public void b(com.quickblox.chat.d.a_2 listener) {
            ChatBackend.globalListeners.remove(listener);
        }
    }
}
