package com.talmetec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;

final class BitmapLoader {

    /**
     * Decodes a downloaded file, null for a null path.
     */
    @Nullable
    static Bitmap load(@Nullable String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
