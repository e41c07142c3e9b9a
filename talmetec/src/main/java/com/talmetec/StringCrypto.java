/*
 * Static string helpers. orDefault swaps a null or empty value for a fallback. encode XORs the
 * text with a cycled key and writes the resulting bytes as lowercase hex.
 */
package com.talmetec;

final class StringCrypto {

    static String orDefault(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    /**
     * XOR with the key's bytes, cycled, so the same call encrypts and decrypts.
     */
    static byte[] crypt(byte[] data, String key) {
        // The key must be non-empty, because with zero key bytes i % 0 throws ArithmeticException.
        // Both strings are turned into bytes with the platform default charset.
        byte[] keyBytes = key.getBytes();
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return result;
    }

    /**
     * Hex of the encrypted text, so it can be part of an SQL name.
     */
    static String encode(String text, String key) {
        StringBuilder hex = new StringBuilder();
        for (byte b : crypt(text.getBytes(), key)) {
            // Masking with 0xFF stops negative bytes from sign-extending, so byte -1 becomes 255
            // and prints ff. Each byte gives exactly two digits.
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
