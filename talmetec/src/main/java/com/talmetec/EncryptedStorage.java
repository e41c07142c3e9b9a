/*
 * Wraps another Storage so that each request's URL is kept encrypted and Base64-encoded, while
 * method, body, retry count and id pass through unchanged. insert encrypts on the way in,
 * peekEvent reverses it on the way out, and the id-based calls simply forward to the delegate.
 */
package com.talmetec;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Base64;

public final class EncryptedStorage implements Storage {

    private String key;
    Storage delegate;

    public EncryptedStorage(@NonNull Context context, @NonNull Storage delegate) {
        this.delegate = delegate;

        // The key joins the device's ANDROID_ID with a fixed suffix, so reading stored URLs back
        // depends on the device id staying the same as when they were stored.
        this.key = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "VB76tr^%g";
    }

    @Override
    public final void insert(@NonNull Request request) {
        byte[] encryptedUrl = StringCrypto.crypt(request.url.getBytes(), key);
        // peekEvent decodes with the same flag.
        String encoded = Base64.encodeToString(encryptedUrl, Base64.DEFAULT);
        if (encoded == null)
            return;

        delegate.insert(new Request(encoded, request.method, request.body, request.count, request.id));
    }

    @Override
    public final boolean removeEvent(int id) {
        return delegate.removeEvent(id);
    }

    @Override
    public final Request peekEvent() {
        Request request = delegate.peekEvent();
        if (request == null)
            return null;

        final byte[] encryptedUrl = Base64.decode(request.url, Base64.DEFAULT);
        // The same crypt call encrypts in insert, so it must undo itself for the URL to
        // round-trip; getBytes and new String both use the platform default charset.
        byte[] decrypted = StringCrypto.crypt(encryptedUrl, key);
        String url = new String(decrypted);
        return new Request(url, request.method, request.body, request.count, request.id);
    }

    @Override
    public final void resetEventLock(int id) {
        delegate.resetEventLock(id);
    }

    @Override
    public final void incrementEventRetries(int id) {
        delegate.incrementEventRetries(id);
    }
}
