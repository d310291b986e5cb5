// Stands in for the HTTP client's request body (OkHttp RequestBody-shaped).
package com.d.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class x {
    abstract s contentType();

    abstract void writeTo(OutputStream out) throws IOException;

    public static x a(final s type, final File file) {
        return new x() {
            @Override
            s contentType() {
                return type;
            }

            @Override
            void writeTo(OutputStream out) throws IOException {
                try (FileInputStream in = new FileInputStream(file)) {
                    byte[] chunk = new byte[8192];
                    for (int n; (n = in.read(chunk)) != -1; ) {
                        out.write(chunk, 0, n);
                    }
                }
            }
        };
    }
}
