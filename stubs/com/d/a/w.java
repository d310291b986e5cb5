// Stands in for the HTTP client's request and its builder (OkHttp Request-shaped); a body makes it a POST.
package com.d.a;

public final class w {
    final String url;
    final x body;

    private w(String url, x body) {
        this.url = url;
        this.body = body;
    }

    public static class a_2 {
        private String url;
        private x body;

        public a_2 a(String url) {
            this.url = url;
            return this;
        }

        public a_2 a(x body) {
            this.body = body;
            return this;
        }

        public w a() {
            return new w(url, body);
        }
    }
}
