// Stand-in for the QuickBlox chat SDK (message query builder).
package com.quickblox.chat.request;

public class QBMessageGetBuilder {
    public int limit = 100;

    public QBMessageGetBuilder setLimit(int limit) {
        this.limit = limit;
        return this;
    }
}
