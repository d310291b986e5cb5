// Stand-in for the QuickBlox chat SDK (push event): keeps the recipients and the message.
package com.quickblox.messages.model;

import com.quickblox.core.b.i;

public class QBEvent {
    private i<Integer> userIds;
    private String message;

    public i<Integer> getUserIds() {
        return userIds;
    }

    public void setUserIds(i<Integer> userIds) {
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
