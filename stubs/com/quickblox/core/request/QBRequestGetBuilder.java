// Stand-in for the QuickBlox chat SDK (dialog list request builder).
package com.quickblox.core.request;

public class QBRequestGetBuilder {
    public int limit = 100;

    public QBRequestGetBuilder setLimit(int limit) {
        this.limit = limit;
        return this;
    }
}
