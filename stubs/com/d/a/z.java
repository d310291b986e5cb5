// Stands in for the HTTP client's response body (OkHttp ResponseBody-shaped).
package com.d.a;

import java.nio.charset.StandardCharsets;

public class z {
    private final byte[] bytes;

    z(byte[] bytes) {
        this.bytes = bytes;
    }

    public String e() {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
