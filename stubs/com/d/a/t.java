// Stands in for the HTTP client's multipart builder (OkHttp 2 MultipartBuilder-shaped): writes multipart/form-data.
package com.d.a;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class t {
    public static final s e = s.a("multipart/form-data");

    private final String boundary = UUID.randomUUID().toString();
    private final List<String> headers = new ArrayList<>();
    private final List<x> bodies = new ArrayList<>();
    private s type = s.a("multipart/mixed");

    public t a(s type) {
        this.type = type;
        return this;
    }

    public t a(final String name, final String value) {
        headers.add("Content-Disposition: form-data; name=\"" + name + "\"\r\n");
        bodies.add(new x() {
            @Override
            s contentType() {
                return null;
            }

            @Override
            void writeTo(OutputStream out) throws IOException {
                out.write(value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8));
            }
        });
        return this;
    }

    public t a(String name, String fileName, x body) {
        headers.add("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: " + body.contentType() + "\r\n");
        bodies.add(body);
        return this;
    }

    public x a() {
        final s contentType = s.a(type + "; boundary=" + boundary);
        final List<String> h = new ArrayList<>(headers);
        final List<x> b = new ArrayList<>(bodies);
        return new x() {
            @Override
            s contentType() {
                return contentType;
            }

            @Override
            void writeTo(OutputStream out) throws IOException {
                for (int i = 0; i < h.size(); i++) {
                    out.write(("--" + boundary + "\r\n" + h.get(i) + "\r\n").getBytes(StandardCharsets.UTF_8));
                    b.get(i).writeTo(out);
                    out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
                out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
        };
    }
}
