// Stands in for the pub/sub client's error object (PubNub 3 PubnubError-shaped).
package com.c.a;

public class v {
    public final String message;

    v(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
