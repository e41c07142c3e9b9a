package com.talmetec;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class AdRequestBuilder {

    public static HashMap<String, String> buildRequestParams(@NonNull Context context, @NonNull String key, @NonNull String appId) {

        HashMap<String, String> params = new HashMap<>();

        String timestamp = DeviceInfo.getDateTime();
        String token = DeviceInfo.md5(appId + timestamp);
        String adId = DeviceInfo.getAdvertisingId(context);

        // the consent flag is read reflectively from the SDK entry point
        try {
            Field fConsent = ApSdk.class.getDeclaredField("consent");
            fConsent.setAccessible(true);
            AtomicBoolean consent = (AtomicBoolean) fConsent.get(null);
            if (consent != null) {
                params.put("consent", consent.get() ? "1" : "0");
            }
        } catch (Throwable ignored) {
        }

        params.put("imei", DeviceInfo.md5(adId));
        params.put("imei_sha", DeviceInfo.sha1(adId));
        params.put("deviceUniqueness", "ADV");

        boolean advIdLimited = DeviceInfo.isAdTrackingLimited(context);

        if (advIdLimited) {
            params.put("android_id", DeviceInfo.getAndroidIdMd5(context));
            params.put("android_id_sha", DeviceInfo.getAndroidIdSha1(context));
            params.put("zip", DeviceInfo.getPostalCode(context) + "");
        }

        params.put("APIKEY", key);
        params.put("appId", appId);

        boolean isAdBlock = false;
        try {
            isAdBlock = DeviceInfo.isAdOptOut(context);
            params.put("optout", String.valueOf(isAdBlock));
        } catch (NoSuchFieldException ignored) {
        }

        if (!(advIdLimited && isAdBlock)) {
            String longitude = "0";
            String latitude = "0";
            String provider = null;
            String locationType = null;
            String locAccuracy = "0.0";
            Location location = DeviceInfo.getLastKnownLocation(context);
            if (location != null) {
                longitude = location.getLongitude() + "";
                latitude = location.getLatitude() + "";
                provider = location.getProvider();
                locationType = "1";
                locAccuracy = location.getAccuracy() + "";
            }
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            params.put("locProvider", provider);
            params.put("locType", locationType);
            params.put("locAccuracy", locAccuracy);
            params.put("country", DeviceInfo.getCountry(context));
        }

        params.put("token", token);
        params.put("request_timestamp", DeviceInfo.getDateTime());

        String packageName = context.getApplicationContext().getPackageName();
        Log.w("AP-SDK-X", "Package name in request: " + packageName);
        params.put("packageName", packageName);
        params.put("version", DeviceInfo.getOsVersion());
        params.put("carrier", DeviceInfo.getSimOperator(context));
        params.put("networkOperator", DeviceInfo.getNetworkOperator(context));
        params.put("phoneModel", DeviceInfo.getModel());
        params.put("manufacturer", DeviceInfo.getManufacturer());
        params.put("sdkversion", DeviceInfo.getSdkVersion());

        params.put("wifi", DeviceInfo.isWifi(context) + "");

        params.put("useragent", CrashReporter.getUserAgent(context));
        params.put("screenSize", DeviceInfo.getScreenSize(context));
        params.put("networkSubType", DeviceInfo.getMobileSubtype(context));
        params.put("isTablet", String.valueOf(DeviceInfo.isTablet(context)));
        params.put("SD", DeviceInfo.getDensity(context));
        params.put("isConnectionFast", DeviceInfo.isFastMobileNetwork(context) + "");
        params.put("unknownsource", DeviceInfo.getInstallNonMarketApps(context) + "");
        params.put("appName", DeviceInfo.getAppName(context));
        params.put("dpi", DeviceInfo.getDensityDpi(context));
        params.put("src", "universal");
        params.put("sessionId", DeviceInfo.getDeviceHash());

        params.put("language", DeviceInfo.getLanguage());
        params.put("locale", Locale.getDefault() + "");
        params.put("adv_id", DeviceInfo.getAdvertisingId(context));
        params.put("adOpt", DeviceInfo.isAdTrackingLimited(context) + "");
        params.put("orientation", context.getResources().getConfiguration().orientation + "");

        String permissions = buildPermissionsJson(context);
        params.put("permissions", permissions);

        return params;
    }

    private static String buildPermissionsJson(Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("email", 0);
            json.put("imei", 0);
            boolean fine = DeviceInfo.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            boolean coarse = DeviceInfo.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (fine || coarse) {
                json.put("loc", 1);
            } else {
                json.put("loc", 0);
            }
            return json.toString();
        } catch (Exception ignored) {
        }
        return null;
    }
}
