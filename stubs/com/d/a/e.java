// Stands in for the HTTP client's call (OkHttp Call-shaped): executes one request synchronously.
package com.d.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class e {
    private final u client;
    private final w request;

    e(u client, w request) {
        this.client = client;
        this.request = request;
    }

    /** Percent-encodes what a URL may not hold raw (as the real client does). */
    static String target(String url) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            boolean escaped = c == '%' && i + 2 < url.length()
                    && Character.digit(url.charAt(i + 1), 16) >= 0 && Character.digit(url.charAt(i + 2), 16) >= 0;
            if (c > ' ' && c < 127 && "\"<>{}|\\^`".indexOf(c) < 0 && (c != '%' || escaped)) {
                b.append(c);
            } else {
                for (byte x : String.valueOf(c).getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
                    b.append(String.format("%%%02X", x & 0xff));
                }
            }
        }
        return b.toString();
    }

    public y a() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(target(request.url)).openConnection();
        try {
            conn.setConnectTimeout(client.connectTimeout);
            conn.setReadTimeout(client.readTimeout);
            if (request.body != null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                request.body.writeTo(buf);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", request.body.contentType().toString());
                conn.setFixedLengthStreamingMode(buf.size());
                try (OutputStream out = conn.getOutputStream()) {
                    buf.writeTo(out);
                }
            } else {
                conn.setRequestMethod("GET");
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] chunk = new byte[8192];
                    for (int n; (n = in.read(chunk)) != -1; ) {
                        body.write(chunk, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            return new y(new z(body.toByteArray()));
        } finally {
            conn.disconnect();
        }
    }
}
