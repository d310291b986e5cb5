// Stand-in for the QuickBlox chat SDK (error passed to callbacks).
package com.quickblox.core.a;

public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
