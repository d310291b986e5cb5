// Stand-in for the QuickBlox chat SDK (push event).
package com.quickblox.messages.model;

import com.quickblox.core.b.i;

public class QBEvent {
    private i<Integer> userIds;
    private QBEnvironment environment;
    private QBNotificationType notificationType;
    private String message;

    public i<Integer> getUserIds() {
        return userIds;
    }

    public void setUserIds(i<Integer> userIds) {
        this.userIds = userIds;
    }

    public QBEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(QBEnvironment environment) {
        this.environment = environment;
    }

    public QBNotificationType getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(QBNotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
