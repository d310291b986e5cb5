// Stand-in for the QuickBlox chat SDK (no-session exception).
package com.quickblox.core.a;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
