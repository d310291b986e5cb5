// Stand-in for the QuickBlox chat SDK (push event): keeps the recipients and the message.
package com.quickblox.messages.model;

import com.quickblox.core.helper.StringifyArrayList;

/**
 * Keeps only recipients and message and ignores environment and type, unlike the SDK's event.
 */
public class QBEvent {
    private StringifyArrayList<Integer> userIds;
    private String message;

    public StringifyArrayList<Integer> getUserIds() {
        return userIds;
    }

    public void setUserIds(StringifyArrayList<Integer> userIds) {
        this.userIds = userIds;
    }

    /** Only the one environment exists here. */
    public void setEnvironment(QBEnvironment environment) {
    }

    /** Only the one notification type exists here. */
    public void setNotificationType(QBNotificationType notificationType) {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
