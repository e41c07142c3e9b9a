/*
 * Gathers device, network, locale, location and ad-identity facts as static calls. Each call
 * swallows its failures and returns a fallback such as an empty string, "NOT FOUND", "0" or null.
 * init fills the coordinate caches that let getCountry and getPostalCode use the geocoder; without
 * it, getCountry falls back to telephony and the locale. The ad opt-out choice lives in a private
 * SharedPreferences file. md5 and sha1 back the device hash and image file names.
 */
package com.talmetec;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Static helpers that read device, network and locale facts. The static fields are process-wide
 * caches, and "0" marks an unset hash or coordinate.
 */
public final class DeviceInfo {
	private static boolean adTrackingLimited = false;
	/**
	 * Written together by init from one Location, so the two strings always describe the same fix.
	 */
	private static String longitude = "0";
	private static String latitude = "0";
	private static String deviceHash = "0";
	/**
	 * An empty string counts as not cached, the same as null.
	 */
	private static String countryCache;
	private static String postalCodeCache;

	/**
	 * Stores the last known location in the coordinate caches that getCountry and getPostalCode
	 * read.
	 */
	public static void init(@NonNull Context context) {
		Location location = getLastKnownLocation(context);
		// Without a fix the earlier coordinates stay, so a later init with no location keeps the
		// first one.
		if(location != null) {
			longitude = String.valueOf(location.getLongitude());
			latitude = String.valueOf(location.getLatitude());
		}
	}

	/**
	 * Reflection keeps the Play services ads-identifier class optional. Any failure keeps the last
	 * stored value, so a first call that fails returns false.
	 */
	public static boolean isAdTrackingLimited(@NonNull Context context) {
		try {
			Class clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			Method getAdvertisingInfo = clientClass.getDeclaredMethod("getAdvertisingIdInfo", new Class[] {Context.class});
			Object adInfo = getAdvertisingInfo.invoke(null, new Object[] {context});
			// A null from the unboxed call throws and is swallowed, leaving the previous value.
			adTrackingLimited = ((Boolean)adInfo.getClass().getMethod("isLimitAdTrackingEnabled", new Class[0]).invoke(adInfo, new Object[0])).booleanValue();
		} catch (Throwable ignored) {
		}

		return adTrackingLimited;
	}

	/**
	 * Either location permission is enough. The network provider is used when CrashReporter
	 * reports connectivity, otherwise GPS. Returns null without permission, without a location
	 * service, or on any exception.
	 */
	@SuppressLint("MissingPermission")
	@Nullable
	public static Location getLastKnownLocation(@NonNull Context context) {
		boolean fineLocation = hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
		boolean coarseLocation = hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
		if(!fineLocation && !coarseLocation) {
			return null;
		} else {
			// "location" is the LOCATION_SERVICE name.
			LocationManager locationManager = (LocationManager)context.getSystemService("location");
			if(locationManager == null) {
				return null;
			} else {
				try {
					// Either provider may have no last fix, in which case null is returned as is.
					return CrashReporter.isNetworkAvailable(context)?locationManager.getLastKnownLocation("network"):locationManager.getLastKnownLocation("gps");
				} catch (Exception e) {
					Logger.log();
					return null;
				}
			}
		}
	}

	@NonNull
	public static String getAdvertisingId(@NonNull Context context) {
		try {
			// Reflection keeps the Play services dependency optional. A missing class or any
			// invocation error takes the fallback below.
			Class clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			Method getAdvertisingInfo = clientClass.getDeclaredMethod("getAdvertisingIdInfo", new Class[] {Context.class});
			Object adInfo = getAdvertisingInfo.invoke(null, new Object[] {context});
			return (String)adInfo.getClass().getMethod("getId", new Class[0]).invoke(adInfo, new Object[0]);
		} catch (Exception e) {
			// falls back to the device serial
			return StringCrypto.orDefault(Build.SERIAL, "NOT-FOUND");
		}
	}

	public static String getSdkVersion() {
		return "10.16";
	}

	/**
	 * Computed once per process from the app id and the current time, so the value changes between
	 * launches. Not synchronized: concurrent first calls can each compute a hash, and the last
	 * write wins.
	 */
	public static String getDeviceHash() {
		// If md5 fails it returns an empty string. That value is stored and never recomputed,
		// because only "0" triggers a new computation.
		if(deviceHash.equals("0")) {
			deviceHash = md5(ApSdk.getAppId() + getDateTime());
		}

		return deviceHash;
	}

	/**
	 * A tablet needs both sides to be at least 600dp. At density 2.0, 1200x1920 px is 600x960 dp,
	 * so true. At 3.0 it is 400x640 dp, so false. Any exception gives false.
	 */
	public static boolean isTablet(@NonNull Context context) {
		boolean tabletSize = false;
		try {
			DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
			// getWidth and getHeight follow the current orientation, but both sides are tested, so
			// rotation does not change the answer.
			Display display = ((WindowManager)context.getSystemService("window")).getDefaultDisplay();
			int widthPixels = display.getWidth();
			int heightPixels = display.getHeight();
			float scaleFactor = displayMetrics.density;
			float widthDp = (float)widthPixels / scaleFactor;
			float heightDp = (float)heightPixels / scaleFactor;
			tabletSize = widthDp >= 600.0F && heightDp >= 600.0F;
		} catch (Exception ignored) {
		}

		return tabletSize;
	}

	/**
	 * Local time to the second, then the default zone's long name, its ID and its short
	 * standard-time name, joined by underscores. Returns "00" on
	 * failure.
	 */
	public static String getDateTime() {
		SimpleDateFormat dateFormat = null;

		try {
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date now = new Date();
			// The first and last parts follow the default locale, so the text varies with the
			// device language as well as the zone.
			return dateFormat.format(now) + "_" + dateFormat.getTimeZone().getDisplayName() + "_" + dateFormat.getTimeZone().getID() + "_" + dateFormat.getTimeZone().getDisplayName(false, TimeZone.SHORT);
		} catch (Exception e) {
			return "00";
		}
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		// The int API level becomes text, for example "28".
		return "" + android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * Hex is zero-padded to 32 digits. A null Android ID throws inside the try and yields "NOT
	 * FOUND".
	 */
	public static String getAndroidIdMd5(Context context) {
		String android_ID;
		try {
			Context appContext = context.getApplicationContext();
			android_ID = Settings.Secure.getString(appContext.getContentResolver(), "android_id");
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(android_ID.getBytes(), 0, android_ID.length());
			// Signum 1 reads the digest as non-negative, so no minus sign appears. %032x restores
			// leading zeros, so a digest whose first byte is 0x0a keeps its leading 0.
			return String.format("%032x", new Object[] {new BigInteger(1, digest.digest())});
		} catch (Exception e) {
			return "NOT FOUND";
		}
	}

	/**
	 * Unlike the MD5 variant, this hex is not zero-padded, so a digest with leading zero nibbles
	 * gives fewer than 40 characters.
	 */
	public static String getAndroidIdSha1(@NonNull Context context) {
		String android_ID;
		try {
			Context appContext = context.getApplicationContext();
			android_ID = Settings.Secure.getString(appContext.getContentResolver(), "android_id");
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(android_ID.getBytes(), 0, android_ID.length());
			return (new BigInteger(1, digest.digest())).toString(16);
		} catch (Exception e) {
			return "NOT FOUND";
		}
	}

	public static String getSimOperator(@NonNull Context context) {
		String carrierName = "";

		// Null on devices without a telephony service, hence the check.
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
		// The name is read only when the SIM is ready; otherwise the result is empty.
		if(telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			carrierName = telephonyManager.getSimOperatorName();
		}

		return carrierName;
	}

	public static String getNetworkOperator(@NonNull Context context) {
		String networkOperator = "";
		TelephonyManager manager = (TelephonyManager)context.getSystemService("phone");
		// Only a GSM phone reports an operator name. Other types give an empty string.
		if(manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
			networkOperator = manager.getNetworkOperatorName();
		}

		return networkOperator;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * Returns 1 or 0 rather than a boolean, matched on the type name "WIFI".
	 */
	public static int isWifi(@NonNull Context context) {
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService("connectivity");
		NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
		// For example, a connected WIFI network gives 1, while a connected MOBILE network or no
		// network gives 0.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getTypeName().equals("WIFI")?1:0;
	}

	/**
	 * Subtype name of any connected network that is not WIFI. Empty when nothing is connected.
	 */
	public static String getMobileSubtype(@NonNull Context context) {
		String networkTypeName = "";
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService("connectivity");
		NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
		// Any connected type other than WIFI reaches this branch, not only mobile.
		if(activeNetworkInfo != null && activeNetworkInfo.isConnected() && !activeNetworkInfo.getTypeName().equals("WIFI")) {
			networkTypeName = activeNetworkInfo.getSubtypeName();
		}

		return networkTypeName;
	}

	public static boolean isFastMobileNetwork(@NonNull Context context) {
		try {
			ConnectivityManager connManager = (ConnectivityManager)context.getSystemService("connectivity");
			if(connManager == null) {
				return false;
			} else {
				NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
				if(activeNetwork == null) {
					return false;
				} else if(!activeNetwork.isConnected()) {
					return false;
				} else {
					// WIFI always counts as fast, and anything other than MOBILE counts as slow.
					int networkType = activeNetwork.getType();
					if(networkType == ConnectivityManager.TYPE_WIFI) {
						return true;
					} else if(networkType != ConnectivityManager.TYPE_MOBILE) {
						return false;
					} else {
						// The mobile subtypes in the true list (UMTS, EVDO, HSPA family, LTE,
						// eHRPD, HSPA+) are fast. Older and unknown codes fall to the default
						// false.
						switch(activeNetwork.getSubtype()) {
							case TelephonyManager.NETWORK_TYPE_UNKNOWN:
							case TelephonyManager.NETWORK_TYPE_GPRS:
							case TelephonyManager.NETWORK_TYPE_EDGE:
							case TelephonyManager.NETWORK_TYPE_CDMA:
							case TelephonyManager.NETWORK_TYPE_1xRTT:
							case TelephonyManager.NETWORK_TYPE_IDEN:
							default:
								return false;
							case TelephonyManager.NETWORK_TYPE_UMTS:
							case TelephonyManager.NETWORK_TYPE_EVDO_0:
							case TelephonyManager.NETWORK_TYPE_EVDO_A:
							case TelephonyManager.NETWORK_TYPE_HSDPA:
							case TelephonyManager.NETWORK_TYPE_HSUPA:
							case TelephonyManager.NETWORK_TYPE_HSPA:
							case TelephonyManager.NETWORK_TYPE_EVDO_B:
							case TelephonyManager.NETWORK_TYPE_LTE:
							case TelephonyManager.NETWORK_TYPE_EHRPD:
							case TelephonyManager.NETWORK_TYPE_HSPAP:
								return true;
						}
					}
				}
			}
		} catch (Exception e) {
			// For example, a SecurityException from reading network state without permission ends
			// here as false.
			Logger.log();
			return false;
		}
	}

	public static String getScreenSize(@NonNull Context context) {
		Point size = new Point();
		String result = "";

		try {
			WindowManager windowManager = (WindowManager)context.getSystemService("window");
			Display display = windowManager.getDefaultDisplay();
			// getSize gives the app's display area, which can be smaller than the physical panel
			// when system bars take space.
			display.getSize(size);

			// Pixel size as width_height, e.g. "1080_1920". Empty on failure.
			result = size.x + "_" + size.y;
		} catch (Exception ignored) {
		}

		return result;
	}

	/**
	 * Cached after the first non-empty result. Coordinates other than "0" go through the geocoder.
	 * Otherwise the SIM or network country is used, then the default locale. An empty geocoder
	 * result leaves the cache unchanged, possibly null.
	 */
	public static String getCountry(@NonNull Context context) {
		try {
			// A cached empty name is not returned, so the next call looks the country up again.
			if(countryCache != null && !countryCache.isEmpty()) {
				return countryCache;
			} else {
				Geocoder geocoder = new Geocoder(context);
				// A real coordinate of exactly 0, on the equator or prime meridian, is treated as
				// no fix and takes the telephony path.
				if(latitude != null && !latitude.equals("0") && longitude != null && !longitude.equals("0")) {
					// Blocking lookup on the calling thread. An IOException from it lands in the
					// catch, which returns the current cache.
					List fromLocation = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
					if(!fromLocation.isEmpty()) {
						countryCache = ((Address)fromLocation.get(0)).getCountryName();
					}

					return countryCache;
				} else {
					// A null from telephony moves on to the locale. Its display country is empty
					// for a locale without a country.
					countryCache = getCountryFromTelephony(context);
					if(countryCache == null) {
						countryCache = Locale.getDefault().getDisplayCountry();
					}

					return countryCache;
				}
			}
		} catch (Exception e) {
			Logger.log();
			// The cache is returned unchanged, possibly null.
			return countryCache;
		}
	}

	/**
	 * Same cache and coordinate rule as getCountry, but with no fallback: without coordinates it
	 * returns the cached value, which may be null.
	 */
	public static String getPostalCode(@NonNull Context context) {
		try {
			if(postalCodeCache != null && !postalCodeCache.isEmpty()) {
				return postalCodeCache;
			} else {
				Geocoder geocoder = new Geocoder(context);
				if(latitude != null && !latitude.equals("0") && longitude != null && !longitude.equals("0")) {
					List fromLocation = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
					if(!fromLocation.isEmpty()) {
						// An address without a postal code stores null, so the next call tries the
						// geocoder again.
						postalCodeCache = ((Address)fromLocation.get(0)).getPostalCode();
					}

					return postalCodeCache;
				} else {
					return postalCodeCache;
				}
			}
		} catch (Exception e) {
			Logger.log();
			return postalCodeCache;
		}
	}

	public static String getLanguage() {
		// A language name in the default locale, for example "English", not an ISO code.
		return Locale.getDefault().getDisplayLanguage();
	}

	public static String getDensity(@NonNull Context context) {
		// The scale factor as text, for example "2.0".
		return String.valueOf(context.getResources().getDisplayMetrics().density);
	}

	public static String getDensityDpi(@NonNull Context context) {
		DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
		return mDisplayMetrics.densityDpi + "";
	}

	public static String getAppName(@NonNull Context context) {
		try {
			PackageManager pm = context.getPackageManager();

			ApplicationInfo ai;
			try {
				// A missing package is handled here, so it gives "(unknown)" rather than the outer
				// empty string.
				ai = pm.getApplicationInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				ai = null;
			}

			return (String)(ai != null?pm.getApplicationLabel(ai):"(unknown)");
		} catch (Exception e) {
			Logger.log();
			return "";
		}
	}

	public static String getInstallNonMarketApps(@NonNull Context context) {
		try {
			// API 17 to 20 read Settings.Global; other levels read Settings.Secure. Any exception
			// yields "0".
			if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			{
				// Settings.Global exists only from API 17, which sets the lower bound of this
				// branch.
				return Settings.Global.getString(context.getContentResolver(),
						android.provider.Settings.Global.INSTALL_NON_MARKET_APPS);
			}
			else
			{
				return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS);
			}
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * Returns an empty string on failure. Output is zero-padded to 32 hex digits.
	 */
	public static String md5(String s) {
		String md5 = "";

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			digest.update(s.getBytes());
			md5 = String.format("%032x", new Object[] {new BigInteger(1, digest.digest())});
		} catch (Exception e) {
			Logger.log();
		}

		return md5;
	}

	/**
	 * Returns an empty string on failure. Output is not zero-padded.
	 */
	public static String sha1(String s) {
		String sha1 = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(s.getBytes());
			// Leading zero nibbles are dropped. For example, a digest whose first byte is 0x00
			// gives at most 38 characters.
			sha1 = (new BigInteger(1, digest.digest())).toString(16);
		} catch (Exception e) {
			Logger.log();
		}

		return sha1;
	}

	/**
	 * sms and tel both follow a ready SIM. storePictures needs both the write permission and
	 * mounted storage. Returns null on any exception.
	 */
	public static JSONObject getCapabilities(@NonNull Context context) {
		try {
			boolean sms = false;
			boolean tel = false;
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
			if(telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				sms = true;
				tel = true;
			}

			Intent editIntent = new Intent("android.intent.action.EDIT");
			// Any handler for EDIT counts as a calendar.
			List list = context.getPackageManager().queryIntentActivities(editIntent, PackageManager.MATCH_DEFAULT_ONLY);
			boolean hasCalendar = list.size() > 0;
			boolean hasExternalStoragePermission = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
			String state = Environment.getExternalStorageState();
			boolean storePictures = hasExternalStoragePermission && state.equals("mounted");
			// Always reported true; no device check decides it.
			boolean inlineVideo = true;
			// Builds, for example,
			// {"sms":true,"tel":true,"calendar":false,"storePictures":true,"inlineVideo":true}.
			JSONObject ret = new JSONObject();
			ret.put("sms", sms);
			ret.put("tel", tel);
			ret.put("calendar", hasCalendar);
			ret.put("storePictures", storePictures);
			ret.put("inlineVideo", inlineVideo);
			return ret;
		} catch (Exception e) {
			// Any exception, such as a JSONException from put, gives null, so callers get no
			// partial object.
			return null;
		}
	}

	/**
	 * Callers must treat NoSuchFieldException as "no choice yet". The key is checked first, so the
	 * default true is never returned.
	 */
	public static boolean isAdOptOut(@NonNull Context context) throws NoSuchFieldException {
		// File "daoptout" with key "adopt"; setAdOptOut writes the same pair.
		SharedPreferences sp = context.getSharedPreferences("daoptout", Context.MODE_PRIVATE);
		// no choice has been stored yet
		if(!sp.contains("adopt")) {
			throw new NoSuchFieldException();
		}
		return sp.getBoolean("adopt", true);
	}

	public static void setAdOptOut(@NonNull Context context, boolean optOut) {
		// The same file the reader opens.
		SharedPreferences sp = context.getSharedPreferences("daoptout", Context.MODE_PRIVATE);
		// apply writes to disk in the background, but the new value is visible to isAdOptOut right
		// away.
		sp.edit().putBoolean("adopt", optOut).apply();
	}

	/**
	 * Errors count as denied.
	 */
	public static boolean hasPermission(@NonNull Context context, String permission) {
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
			} else {
				// Before M, checkSelfPermission is not available, so the calling-or-self check is
				// used.
				return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * SIM country comes first; the network country is read only when the phone type is not
	 * CDMA. Only two-letter codes are accepted. Returns a display name in the default locale, or
	 * null.
	 */
	private static String getCountryFromTelephony(Context c) {
		String countryCode = null;

		try {
			TelephonyManager telephonyManager = (TelephonyManager)c.getSystemService("phone");
			String simCountryIso = telephonyManager.getSimCountryIso();
			if(simCountryIso != null && simCountryIso.length() == 2) {
				// Locale.US lowercasing keeps locale rules, such as Turkish dotted and dotless i,
				// from changing the code.
				countryCode = simCountryIso.toLowerCase(Locale.US);
			} else if(telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
				String networkCountryIso = telephonyManager.getNetworkCountryIso();
				if(networkCountryIso != null && networkCountryIso.length() == 2) {
					countryCode = networkCountryIso.toLowerCase(Locale.US);
				}
			}
		} catch (Exception ignored) {
		}

		// A country-only Locale names the country in the default locale. For example, "fr" gives
		// "France" under English.
		return countryCode != null?(new Locale("", countryCode)).getDisplayCountry():null;
	}
}
