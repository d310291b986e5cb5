// Stands in for the obfuscated HTTP client (OkHttpClient-shaped): real HTTP over HttpURLConnection.
package com.d.a;

import java.util.concurrent.TimeUnit;

public class u {
    int connectTimeout = 10000;
    int readTimeout = 10000;

    public void a(long timeout, TimeUnit unit) {
        connectTimeout = (int) unit.toMillis(timeout);
    }

    public void b(long timeout, TimeUnit unit) {
        readTimeout = (int) unit.toMillis(timeout);
    }

    public e a(w request) {
        return new e(this, request);
    }
}
