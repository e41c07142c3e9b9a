/*
 * A static holder for decode, which hands back its input unchanged, null included.
 */
package com.talmetec;

final class StringCodec {

    /**
     * The SDK's own log strings stay encoded: no decoder is written, the text is handed back as it is.
     */
    static String decode(String encoded) {
        return encoded;
    }
}
