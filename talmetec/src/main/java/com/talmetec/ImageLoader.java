/*
 * Fetches an image through ImageDownloader.get and decodes it straight into a Bitmap, never
 * writing it to disk.
 */
package com.talmetec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.io.InputStream;

final class ImageLoader {

    /**
     * GETs and decodes the image, null on failure.
     */
    @Nullable
    @WorkerThread
    static Bitmap load(String url) {
        // Closing is skipped for a null resource, so a non-200 result needs no special case.
        try (InputStream in = ImageDownloader.get(url)) {
            // decodeStream returns null for data it cannot decode.
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.log();
            return null;
        }
    }
}
