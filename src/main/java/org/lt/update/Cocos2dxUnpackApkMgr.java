package org.lt.update;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The resources bundled in the APK's assets, under ASSETS_DIR.
 */
public class Cocos2dxUnpackApkMgr {
	static final String ASSETS_DIR = "resources";

	private final Context context;

	public Cocos2dxUnpackApkMgr(Context context) {
		this.context = context;
	}

	public String[] getBundledFiles() throws IOException {
		// Names directly under ASSETS_DIR, without the folder prefix.
		return context.getAssets().list(ASSETS_DIR);
	}

	/** Copies the bundled file name into destDir. */
	public void unpack(String name, String destDir) throws IOException {
		// Overwrites any file named name in destDir; copy closes the asset stream.
		copy(context.getAssets().open(ASSETS_DIR + "/" + name), new File(destDir, name));
	}

	/** Writes in into out, making out's folder, and closes in. */
	public static void copy(InputStream in, File out) throws IOException {
		try {
			// out needs a parent path, because its folder is made through getParentFile.
			out.getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(out);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					os.write(buffer, 0, n);
				}
			} finally {
				os.close();
			}
		} finally {
			// in is closed even when out cannot be opened.
			in.close();
		}
	}
}
