package org.lt.update;

import com.lt.game.VersionInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Releases the resources bundled in the APK into the resource folder, once for each APK version.
 */
public class UpdateApkProc {
	/** Records, in the resource folder, the APK version whose resources were released there. */
	private static final String RELEASE_FILE = "apk_release.ini";

	public int resReleasePre;

	private final UpdateActivity activity;
	private final Cocos2dxUnpackApkMgr apkMgr;

	public UpdateApkProc(UpdateActivity activity) {
		this.activity = activity;
		this.apkMgr = new Cocos2dxUnpackApkMgr(activity);
	}

	/** True when the bundled resources of this APK version are in PathAndUrl.RESOURCES_PATH. */
	public boolean UpdateReleaseApk() {
		String apkVersion = VersionInfo.getInstance().getApkVersion(activity);
		String releaseFile = PathAndUrl.RESOURCES_PATH + RELEASE_FILE;
		// The release runs again whenever the recorded version differs from this APK's version,
		// including when nothing has been recorded yet.
		if (apkVersion.equals(activity.ReadCheckRelease(releaseFile))) {
			return true;
		}
		try {
			String[] files = apkMgr.getBundledFiles();
			for (int i = 0; i < files.length; i++) {
				apkMgr.unpack(files[i], PathAndUrl.RESOURCES_PATH);
				// Whole percent of files unpacked, e.g. 3 of 8 files gives 37. Progress is posted
				// only when this number changes.
				int percent = (i + 1) * 100 / files.length;
				if (percent != resReleasePre) {
					resReleasePre = percent;
					activity.postMsg(GeneralHandler.Progress, new String[] { (i + 1) + "/" + files.length, String.valueOf(percent) });
				}
			}
			// The version is recorded only after every file has unpacked, so a failure midway
			// leaves the old record and the next start releases everything again.
			Cocos2dxUnpackApkMgr.copy(new ByteArrayInputStream(apkVersion.getBytes("UTF-8")), new File(releaseFile));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
