// Stands in for the password-based encryptor's checked exception (JNCryptor CryptorException-shaped).
package org.a.a;

public class d extends Exception {
    public d(String message, Throwable cause) {
        super(message, cause);
    }
}
