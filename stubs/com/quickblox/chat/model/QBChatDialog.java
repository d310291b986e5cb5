// Stand-in for the QuickBlox chat SDK (dialog as seen by one user); backed by com.quickblox.ChatBackend.
package com.quickblox.chat.model;

import com.quickblox.ChatBackend;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.listeners.QBChatDialogTypingListener;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QBChatDialog implements Serializable {
    private final String dialogId;
    private final String name;
    private final String lastMessage;
    private final ArrayList<Integer> occupants;
    private transient List<QBChatDialogMessageListener> messageListeners;
    private transient List<QBChatDialogTypingListener> typingListeners;

    public QBChatDialog(String dialogId, String name, String lastMessage, ArrayList<Integer> occupants) {
        this.dialogId = dialogId;
        this.name = name;
        this.lastMessage = lastMessage;
        this.occupants = occupants;
    }

    public String getDialogId() {
        return dialogId;
    }

    public String getName() {
        return name;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public List<Integer> getOccupants() {
        return occupants;
    }

    public void initForChat(QBChatService chat) {
        ChatBackend.live(this);
    }

    public List<QBChatDialogMessageListener> messageListeners() {
        if (messageListeners == null) {
            messageListeners = new ArrayList<>();
        }
        return messageListeners;
    }

    public List<QBChatDialogTypingListener> typingListeners() {
        if (typingListeners == null) {
            typingListeners = new ArrayList<>();
        }
        return typingListeners;
    }

    public void addIsTypingListener(QBChatDialogTypingListener listener) {
        ChatBackend.live(this);
        typingListeners().add(listener);
    }

    public void sendIsTypingNotification() throws XMPPException, SmackException.NotConnectedException {
        ChatBackend.typing(ChatBackend.connectedUser(), dialogId, true);
    }

    public void sendStopTypingNotification() throws XMPPException, SmackException.NotConnectedException {
        ChatBackend.typing(ChatBackend.connectedUser(), dialogId, false);
    }

    /** Needs a chat login; saves a copy (date in seconds) when saveToHistory is set. */
    public void sendMessage(QBChatMessage message) throws SmackException.NotConnectedException {
        ChatBackend.deliver(dialogId, message, ChatBackend.connectedUser());
    }

    public void addMessageListener(QBChatDialogMessageListener listener) {
        ChatBackend.live(this);
        messageListeners().add(listener);
    }

    public void removeMessageListrener(QBChatDialogMessageListener listener) {
        messageListeners().remove(listener);
    }
}
