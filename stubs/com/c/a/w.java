// Stands in for the pub/sub client's checked exception (PubNub 3 PubnubException-shaped).
package com.c.a;

public class w extends Exception {
    public w(String message) {
        super(message);
    }
}
