package com.telrelix.paytype.skypaynewlib;

import android.os.Handler;

/**
 * Hands the game's handler from SkyThridShop to SkyPayNewActivity.
 */
public class SkyNewHelpler {
	private static Handler mHandler;

	public static Handler getmHandler() {
		return mHandler;
	}

	/**
	 * One static slot: the last handler set wins until it is replaced.
	 */
	public static void setmHandler(Handler handler) {
		mHandler = handler;
	}
}
