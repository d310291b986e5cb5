// Stands in for the HTTP client's media type (OkHttp MediaType-shaped).
package com.d.a;

public final class s {
    private final String value;

    private s(String value) {
        this.value = value;
    }

    public static s a(String value) {
        return new s(value.trim());
    }

    @Override
    public String toString() {
        return value;
    }
}
