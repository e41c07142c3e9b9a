/*
 * A fixed width and height pair, read only from inside the package.
 */
package com.talmetec;

public final class AdSize {

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
