// Stand-in for the QuickBlox chat SDK (message listener).
package com.quickblox.chat.listeners;

import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.model.QBChatMessage;

public interface QBChatDialogMessageListener {
    void processMessage(String dialogId, QBChatMessage message, Integer senderId);

    /**
     * Never called here, unlike QuickBlox.
     */
    void processError(String dialogId, QBChatException error, QBChatMessage message, Integer senderId);
}
