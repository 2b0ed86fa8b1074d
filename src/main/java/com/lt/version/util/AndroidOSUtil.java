/*
 * Hands a downloaded APK to the system installer through a view intent typed as an Android
 * package.
 */
package com.lt.version.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AndroidOSUtil {
	/** Opens the package installer on folder + fileName. */
	public static void callInstall(Context context, String fileName, String folder) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// folder is joined to fileName by plain concatenation, so it must end in "/".
		intent.setDataAndType(Uri.fromFile(new File(folder + fileName)), "application/vnd.android.package-archive");
		// A new task is needed when the context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
