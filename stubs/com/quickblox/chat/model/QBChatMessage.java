// Stand-in for the QuickBlox chat SDK (message).
package com.quickblox.chat.model;

import java.util.HashMap;

public class QBChatMessage {
    private final HashMap<String, String> properties = new HashMap<>();
    private String dialogId;
    private long dateSent;
    private String body;
    private Integer senderId;
    private boolean saveToHistory;

    public QBChatMessage() {
    }

    public QBChatMessage copy() {
        QBChatMessage m = new QBChatMessage();
        m.properties.putAll(properties);
        m.dialogId = dialogId;
        m.dateSent = dateSent;
        m.body = body;
        m.senderId = senderId;
        m.saveToHistory = saveToHistory;
        return m;
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public long getDateSent() {
        return dateSent;
    }

    public void setDateSent(long dateSent) {
        this.dateSent = dateSent;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public boolean isSaveToHistory() {
        return saveToHistory;
    }

    public void setSaveToHistory(boolean saveToHistory) {
        this.saveToHistory = saveToHistory;
    }
}
