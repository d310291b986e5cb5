// Stand-in for the QuickBlox chat SDK (session, with its user or none).
package com.quickblox.auth.session;

public class QBSession {
    private final Integer userId;

    public QBSession(Integer userId) {
        this.userId = userId;
    }

    public Integer getUserId() {
        return userId;
    }
}
