// Stand-in for the QuickBlox chat SDK (message listener).
package com.quickblox.chat.d;

import com.quickblox.chat.model.QBChatMessage;

public interface a_2 {
    void a(String dialogId, QBChatMessage message, Integer senderId);

    void a(String dialogId, com.quickblox.chat.c.a_2 error, QBChatMessage message, Integer senderId);
}
