// Stands in for the pub/sub client's callback (PubNub 3 Callback-shaped); every method is an empty default.
package com.c.a;

public abstract class f {
    public void d(String channel, Object message) {
    }

    public void a(String channel, v error) {
    }

    public void c(String channel, Object message) {
    }

    public void b(String channel, Object message) {
    }

    public void a(String channel, Object message) {
    }
}
