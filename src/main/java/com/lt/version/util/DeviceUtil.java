package com.lt.version.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtil {
	/** The manifest's meta-data that names the channel this build is published on. */
	private static final String CHANNEL_KEY = "CHANNEL_ID";

	public static String getAndroidId(Context context) {
		// Returned as the system gives it, unlike the other getters here, which turn missing
		// values into "".
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** "" when the phone state can't be read. */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	/** "" when the manifest names no channel. */
	public static String getChannelId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A numeric meta-data value is stored as a number, so 0012 comes back as "12".
			Object channel = info.metaData == null ? null : info.metaData.get(CHANNEL_KEY);
			return channel == null ? "" : channel.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
