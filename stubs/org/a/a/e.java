// Stands in for the password-based encryptor interface (JNCryptor-shaped).
package org.a.a;

public interface e {
    byte[] a(byte[] plaintext, char[] password) throws d;
}
