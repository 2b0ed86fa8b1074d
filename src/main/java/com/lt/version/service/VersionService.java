/*
 * A service that cannot be bound, since onBind returns null; it also holds a static finish flag
 * that setFinish writes for any caller.
 */
package com.lt.version.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class VersionService extends Service {
	private static boolean finish = false;

	public static void setFinish(boolean finish) {
		VersionService.finish = finish;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
