// Stand-in for the QuickBlox chat SDK (message query builder).
package com.quickblox.chat.g;

public class a_2 {
    public int limit = 100;

    public a_2 a(int limit) {
        this.limit = limit;
        return this;
    }
}
