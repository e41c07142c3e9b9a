/*
 * Keeps the user's consent choice for one server-hosted agreement. It stores the choice in private
 * preferences, starts a background sync task to upload it, and asks a status endpoint whether the
 * user agreed. The constructor derives a hashed user id, builds the single agreement, and resends
 * any stored choice whose server flag is still false. saveAgreement writes the choice and sets
 * that flag to false before starting the upload, so the record stays pending until the flag is set
 * true again. queryStatus fetches JSON through download and maps its agree field to a number for
 * the callback.
 */
package com.ap.gdpr;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.talmetec.ApSdk;
import com.ap.gdpr.consent.Agreement;
import com.ap.gdpr.consent.StatusCallback;
import com.ap.gdpr.consent.AgreementManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONObject;

public final class GdprConsentManager implements AgreementManager {
    /**
     * Package-visible so code in this package can mark the stored choice as delivered; reading it
     * with a default of true means nothing is pending when no choice was ever saved.
     */
    static final String AGREEMENT_SERVER_STATE = "agreement_server_state";

    private static final String AGREEMENT_STATE = "agreement_state";

    private static final String AGREEMENT_TIMESTAMP = "agreement_timestamp";

    private static final String AGREEMENT_TYPE = "agreement_type";

    private final Agreement[] agreements;

    private final Context context;

    final String userId;

    final SharedPreferences preferences;

    public GdprConsentManager(Context context) {
        this.context = context;

        // The user id is the MD5 hash of the device's ANDROID_ID
        // noinspection HardCodedStringLiteral
        userId = md5(
                Settings.Secure.getString(this.context.getContentResolver(),
                        Settings.Secure.ANDROID_ID), ""
        );

        preferences = this.context.getSharedPreferences("agreements", Context.MODE_PRIVATE);

        // Holds exactly one agreement, and its id is also passed as the consentId query parameter
        // of its URL.
        agreements = new Agreement[] {
                new ServerAgreement(
                        "1fc54da2d68b7ff052bbb7667f4899e6",
                        String.format(
                                // noinspection HardCodedStringLiteral
                                "https://%s/consent/agreement?appId=%s&consentId=%s",
                                "gdpr.adnetwork.example", ApSdk.getAppId(), "1fc54da2d68b7ff052bbb7667f4899e6"
                        )
                )
        };

        // A saved agreement that has not reached the server yet is sent again
        if (!preferences.getBoolean(AGREEMENT_SERVER_STATE, true)) {
            // The defaults apply only to missing keys; saveAgreement writes all four keys
            // together, so a false server flag normally comes with stored values.
            uploadAgreement(
                    preferences.getString(AGREEMENT_TYPE, "nothing"),
                    preferences.getLong(AGREEMENT_TIMESTAMP, System.currentTimeMillis()),
                    preferences.getBoolean(AGREEMENT_STATE, false)
            );
        }
    }

    static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        // Connect and read timeouts are 30 seconds each, and "Connection: close" asks the server
        // not to keep the socket open.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        // noinspection HardCodedStringLiteral
        connection.setRequestProperty("Connection", "close");

        final InputStream inputStream = connection.getInputStream();
        try {
            if (connection.getResponseCode() == 200) {
                final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                final byte[] buf = new byte[1024];
                // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the
                // stream.
                for(int len = 0; (len = inputStream.read(buf, 0, buf.length)) != -1;) {
                    outputStream.write(buf, 0, len);
                }
                outputStream.flush();
                return outputStream.toByteArray();
            } else {
                // Any status other than 200 is an error, including other 2xx codes such as 204.
                throw new IOException("Response code is " + connection.getResponseCode());
            }
        } finally {
            inputStream.close();
        }
    }

    @Override
    public final Agreement[] getAgreements() {
        // Returns the internal array itself, so a caller that changes its slots changes the
        // manager's list.
        return agreements;
    }

    @Override
    public final void saveAgreement(Agreement agreement, long timestamp, boolean agree) {
        // apply() writes asynchronously, and the false server flag marks the choice as not yet
        // delivered.
        preferences.edit()
                .putString(AGREEMENT_TYPE, agreement.getId())
                .putBoolean(AGREEMENT_STATE, agree)
                .putLong(AGREEMENT_TIMESTAMP, timestamp)
                .putBoolean(AGREEMENT_SERVER_STATE, false)
                .apply();

        // The edit is queued before the upload starts, so a pending record exists even if the
        // upload never finishes.
        uploadAgreement(agreement.getId(), timestamp, agree);
    }

    @Override
    public final String getAgreementId() {
        return "9d967bdd1579b37dbaa9fa95d39028e0";
    }

    @Override
    public final void queryStatus(Agreement agreement, StatusCallback listener) {
        final String urlString = String.format(Locale.US,
                // noinspection HardCodedStringLiteral
                "https://%s/consent/status/check?userId=%s&appId=%s&consentId=%s", "gdpr.adnetwork.example", userId,
                ApSdk.getAppId(), agreement.getId()
        );

        // The download runs on the calling thread. Any failure, including bad JSON or a network
        // error, reports the unknown status 0.
        try {
            final byte[] resultData = download(urlString);
            // The bytes are decoded with the platform default charset.
            final JSONObject result = new JSONObject(new String(resultData));

            int state;

            // noinspection HardCodedStringLiteral
            final String agree = result.optString("agree");
            // 1 = agreed, 2 = not agreed, 0 = unknown
            // noinspection HardCodedStringLiteral
            if ("true".equalsIgnoreCase(agree)) {
                state = 1;
                // noinspection HardCodedStringLiteral
            } else if ("false".equalsIgnoreCase(agree)) {
                state = 2;
            } else {
                state = 0;
            }

            listener.onStatus(state);
        } catch (Throwable ignored) {
            listener.onStatus(0);
        }
    }

    private void uploadAgreement(String agreementType, long timestamp, boolean agree) {
        // Each call creates and starts a new task, so two saves in a row start two separate
        // uploads.
        final AgreementSyncTask task = new AgreementSyncTask(this, agreementType, timestamp, agree);
        task.start();
    }

    // Compute the MD5 hash of any string
    private static String md5(String s, String fallback) {
        try {
            // Create MD5 Hash
            final MessageDigest digest;
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            final byte messageDigest[] = digest.digest();

            // Create Hex String
            final StringBuilder hexString = new StringBuilder();
            //noinspection MagicNumber
            for (final byte digest_part : messageDigest) {
                String h;
                // Pads each byte's hex to two digits: byte 0x0A gives "a" and becomes "0a". The
                // 0xFF mask makes the negative byte -1 give "ff" instead of a sign-extended value.
                // Sixteen digest bytes give 32 characters.
                for (h = Integer.toHexString(0xFF & digest_part); h.length() < 2; h = '0' + h) {
                }
                hexString.append(h);
            }
            return hexString.toString();
        } catch (final NoSuchAlgorithmException ignored) {
        }
        // The fallback is returned only when MD5 is unavailable; the constructor passes an empty
        // string.
        return fallback;
    }
}
