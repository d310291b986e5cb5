// Stand-in for the QuickBlox chat SDK (session with a user).
package com.quickblox.auth.b;

public class d {
    private final Integer userId;

    public d(Integer userId) {
        this.userId = userId;
    }

    public Integer b() {
        return userId;
    }
}
