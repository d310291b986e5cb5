// Stand-in for the QuickBlox chat SDK (dialog list request builder).
package com.quickblox.core.f;

public class g {
    public int limit = 100;

    public g a(int limit) {
        this.limit = limit;
        return this;
    }
}
