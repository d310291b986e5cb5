// Stands in for the AES-256 password-based encryptor (AES256JNCryptor-shaped); hands on to org.cryptonode.jncryptor.
package org.a.a;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;

public class b_2 implements e {
    private final AES256JNCryptor cryptor = new AES256JNCryptor();

    @Override
    public byte[] a(byte[] plaintext, char[] password) throws d {
        try {
            return cryptor.encryptData(plaintext, password);
        } catch (CryptorException ex) {
            throw new d(ex.getMessage(), ex);
        }
    }
}
