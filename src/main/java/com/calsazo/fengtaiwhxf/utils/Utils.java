package com.calsazo.fengtaiwhxf.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * Device and app facts sent with every request, and the values the app keeps between starts.
 */
public class Utils {
	private static final String PREFS = "fengtaiwhxf";
	/** Set when the member page has to reload its data on return. */
	public static boolean isNeedRefresh = false;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getOS() {
		return "android";
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getSYSVersion() {
		return Build.VERSION.RELEASE;
	}

	/** The UUID the server gave this install, or null before one is saved. */
	public static String getUUID(Context context) {
		return prefs(context).getString("UUID", null);
	}

	public static void saveUUID(Context context, String uuid) {
		prefs(context).edit().putString("UUID", uuid).commit();
	}

	public static String getDeviceToken(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** Lower-case hex MD5 digest; passwords are sent as this. */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static int getIgnoreNewVersionTimes(Context context) {
		return prefs(context).getInt("ignoreNewVersionTimes", 0);
	}

	public static void setIgnoreNewVersionTimes(Context context, int times) {
		prefs(context).edit().putInt("ignoreNewVersionTimes", times).commit();
	}

	public static boolean getLoginStatus(Context context) {
		return prefs(context).getBoolean("loginStatus", false);
	}

	public static void setLoginStatus(Context context, boolean status) {
		prefs(context).edit().putBoolean("loginStatus", status).commit();
	}

	/** The logged-in user's id, "" when logged out. */
	public static String getLoginUserId(Context context) {
		return prefs(context).getString("loginUserId", "");
	}

	public static void setLoginUserId(Context context, String userId) {
		prefs(context).edit().putString("loginUserId", userId).commit();
	}
}
