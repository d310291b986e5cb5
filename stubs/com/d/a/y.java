// Stands in for the HTTP client's response (OkHttp Response-shaped): the body whatever the status.
package com.d.a;

public class y {
    private final z body;

    y(z body) {
        this.body = body;
    }

    public z e() {
        return body;
    }
}
