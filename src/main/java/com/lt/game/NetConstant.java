package com.lt.game;

public class NetConstant {
	/** The update server; the Java system property lt.server points the app at another one. */
	public static final String SERVER_URL = System.getProperty("lt.server", "http://127.0.0.1:8765");

	/**
	 * Both are built once at class load, so lt.server must be set before then.
	 */
	public static final String APK_URL = SERVER_URL + "/update";
	public static final String LOG_URL = SERVER_URL + "/log";
}
