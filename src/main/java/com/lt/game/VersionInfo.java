package com.lt.game;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionInfo {
	/** The kind of resources this build asks the server for. */
	private static final String RESOURCE_TYPE = "0";

	/**
	 * Created at class load; getInstance always returns this one object.
	 */
	private static final VersionInfo instance = new VersionInfo();

	public static VersionInfo getInstance() {
		return instance;
	}

	/** The manifest's versionName. */
	public String getApkVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// "" when the package manager does not know this app's own package.
			return "";
		}
	}

	public static String getResourceType(Context context) {
		return RESOURCE_TYPE;
	}
}
