package com.lt.version.util;

import android.os.Environment;

import org.lt.update.PathAndUrl;

public class JoyConstants {
	/**
	 * Read once at class load; later mounting or unmounting is not seen.
	 */
	public static boolean is_exists_sdCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

	/**
	 * Also fixed at class load, even when no card is mounted.
	 */
	public static String JOY_CACHE_SDCARD_PATH = Environment.getExternalStorageDirectory().getPath() + "/" + PathAndUrl.PROJECT_NAME + "/Cache/";

	/** The download cache in use, ending in "/"; set by UpdateActivity.setPicSaveDir. */
	public static String JOY_CACHE_PATH = null;

	/** Ending of a download's config file: while it exists, the download goes on. */
	public static final String ConfigAppend = ".cfg";
	/** Ending of a download's suspended part. */
	public static final String SuspendAppend = ".tmp";
}
