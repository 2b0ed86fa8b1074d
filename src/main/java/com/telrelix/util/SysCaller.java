package com.telrelix.util;

import android.os.Environment;

public class SysCaller {
	/** True when external storage is mounted. */
	public static boolean hasSDCard() {
		// A card mounted read-only does not count as mounted.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
