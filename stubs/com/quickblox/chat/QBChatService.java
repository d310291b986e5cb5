// Stand-in for the QuickBlox chat SDK (chat service); backed by com.quickblox.ChatBackend.
package com.quickblox.chat;

import com.quickblox.ChatBackend;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.model.QBUser;

public class QBChatService {
    private static final QBChatService INSTANCE = new QBChatService();
    private final QBIncomingMessagesManager incoming = new QBIncomingMessagesManager();

    public static QBChatService getInstance() {
        return INSTANCE;
    }

    /** Chat login; the password may be the user's own or one of the user's session tokens. */
    public void login(QBUser user, QBEntityCallback cb) {
        ChatBackend.<Void>perform(p -> {
            ChatBackend.chatLogin(user);
            return null;
        }).performAsync(cb);
    }

    /** Chat logout; always succeeds. */
    public void logout(QBEntityCallback<Void> cb) {
        ChatBackend.<Void>perform(p -> {
            ChatBackend.chatUser = null;
            return null;
        }).performAsync(cb);
    }

    public QBIncomingMessagesManager getIncomingMessagesManager() {
        return incoming;
    }

    /** The logged-in chat user, or null. */
    public QBUser getUser() {
        return ChatBackend.chatUser == null ? null : ChatBackend.copy(ChatBackend.chatUser);
    }
}
