// Stand-in for the QuickBlox chat SDK (incoming messages manager); backed by com.quickblox.ChatBackend.
package com.quickblox.chat;

import com.quickblox.ChatBackend;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;

/** Global message listeners of the logged-in chat user. */
public class QBIncomingMessagesManager {
    public void addDialogMessageListener(QBChatDialogMessageListener listener) {
        ChatBackend.globalListeners.add(listener);
    }

    public void removeDialogMessageListrener(QBChatDialogMessageListener listener) {
        ChatBackend.globalListeners.remove(listener);
    }
}
