/*
 * Fetches URLs with 5-second connect and read timeouts and saves images in the ap-images folder
 * under the cache directory. Each file is named by the MD5 of its URL. init creates the folder up
 * front, and download recreates it too, so saving works even after the cache is cleared. get is
 * shared with ImageLoader, which decodes instead of saving. download blocks on network and disk.
 */
package com.talmetec;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads ad images into the SDK's folder in the cache dir.
 */
final class ImageDownloader {

    static void init(Context context) {
        folder(context).mkdirs();
    }

    private static File folder(Context context) {
        return new File(context.getCacheDir(), "ap-images");
    }

    /**
     * The body of a GET, null for a status other than 200.
     */
    @Nullable
    static InputStream get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        // getResponseCode sends the request. Any status but 200, such as 204 or 404, disconnects
        // and returns null. A caller that receives a stream owns it and must close it.
        if (connection.getResponseCode() != 200) {
            connection.disconnect();
            return null;
        }
        return connection.getInputStream();
    }

    /**
     * The path of the downloaded file, null on any failure.
     */
    @Nullable
    @WorkerThread
    static String download(Context context, String url) {
        try {
            InputStream in = get(url);
            if (in == null) {
                return null;
            }
            // The same URL always maps to the same name, so a repeat download overwrites the
            // earlier file.
            File file = new File(folder(context), DeviceInfo.md5(url));
            file.getParentFile().mkdirs();
            // Both the network stream and the file are closed on exit, even after a read error.
            try (InputStream source = in; OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = source.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getPath();
        } catch (Exception e) {
            Logger.log();
            return null;
        }
    }
}
