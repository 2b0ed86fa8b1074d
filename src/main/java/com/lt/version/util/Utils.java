/*
 * Helpers for the update requests. combineBasicInfo appends the device and build facts that
 * DownThread posts. IsNetworkAvailable reports whether an active network is connected, and
 * String2Int parses numbers leniently.
 */
package com.lt.version.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.lt.game.platform.GamePlatform;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Utils {

	/** Adds the facts about this device and build that every request to the server carries. */
	public static void combineBasicInfo(Context context, String type, List<NameValuePair> params) {
		// Pairs are appended, never replaced, so calling this twice on one list repeats each name.
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("androidId", DeviceUtil.getAndroidId(context)));
		params.add(new BasicNameValuePair("imei", DeviceUtil.getIMEI(context)));
		params.add(new BasicNameValuePair("channelId", DeviceUtil.getChannelId(context)));
		params.add(new BasicNameValuePair("package", context.getPackageName()));
		params.add(new BasicNameValuePair("platform", String.valueOf(GamePlatform.getPlatform())));
		params.add(new BasicNameValuePair("model", Build.MODEL));
		params.add(new BasicNameValuePair("osVersion", String.valueOf(Build.VERSION.SDK_INT)));
	}

	public static boolean IsNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service or no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 0 when s is not a number. */
	public static int String2Int(String s) {
		try {
			// Trimming lets " 12 " give 12; null, "abc" or an overflowing "3000000000" all throw
			// and fall through to 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
