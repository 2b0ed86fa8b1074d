package org.cocos2dx.down;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.lt.update.Cocos2dxUnpackApkMgr;

/**
 * The resource version held in a resource folder, and the zip that is to bring the next one.
 */
public class LtZipCurVersion {
	public static final String VERSION_FILE = "version.ini";

	/**
	 * Static, so shared by every instance for the life of the process.
	 */
	private static String zipName = null;
	private static String zipVersion = null;
	private static String downUrl = null;

	private final String resourcesPath;

	public LtZipCurVersion(String resourcesPath) {
		this.resourcesPath = resourcesPath;
	}

	/** The version recorded in the folder, "0" when none is. */
	public String getCurIniVersion() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File(resourcesPath, VERSION_FILE)));
			try {
				String line = reader.readLine();
				// Only the first line counts, trimmed; a blank or missing file both give "0".
				return line == null || line.trim().length() == 0 ? "0" : line.trim();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			return "0";
		}
	}

	public void setCurIniVersion(String version) throws IOException {
		// Overwrites the file with the version and a newline, which getCurIniVersion trims off.
		Cocos2dxUnpackApkMgr.copy(new ByteArrayInputStream((version + "\n").getBytes("UTF-8")), new File(resourcesPath, VERSION_FILE));
	}

	/** Records the version that the downloaded zip brings. */
	public static void writeZipName(String newVer) {
		// Stores only the version; the zip's name is set by setZipName.
		zipVersion = newVer;
	}

	public static String getZipVersion() {
		return zipVersion;
	}

	/** Names the downloaded zip, in the resource folder, that is to be extracted; null for none. */
	public static void setZipName(String name) {
		zipName = name;
	}

	public static String getZipName() {
		return zipName;
	}

	/** Records the download address the server sent. */
	public static void checkDownUrl(String url) {
		downUrl = url;
	}
}
