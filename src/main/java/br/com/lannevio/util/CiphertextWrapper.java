/*
 * Holds an AES-GCM ciphertext and its IV as returned by Biometria.encryptData. Both arrays are
 * copied on entry and on every read, so callers never change the stored bytes.
 */
package br.com.lannevio.util;

import java.util.Arrays;

public class CiphertextWrapper {

    private final byte[] ciphertext;
    private final byte[] initializationVector;

    public CiphertextWrapper(byte[] ciphertext, byte[] initializationVector) {
        this.ciphertext = Arrays.copyOf(ciphertext, ciphertext.length);
        this.initializationVector = Arrays.copyOf(initializationVector, initializationVector.length);
    }

    public byte[] getCiphertext() {
        return Arrays.copyOf(ciphertext, ciphertext.length);
    }

    public byte[] getInitializationVector() {
        return Arrays.copyOf(initializationVector, initializationVector.length);
    }

}
