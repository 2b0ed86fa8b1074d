package org.lt.update;

import org.cocos2dx.down.LtZipCurVersion;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Extracts the downloaded resource zip (LtZipCurVersion.getZipName(), in the resource folder)
 * into the resource folder, then opens the game.
 */
public class UpdateReleaseZip {
	public int resReleasePre;
	public int resReleaseFileNums;

	private final UpdateActivity activity;

	public UpdateReleaseZip(UpdateActivity activity) {
		this.activity = activity;
	}

	private File getZipFile() {
		String name = LtZipCurVersion.getZipName();
		// With no zip name recorded there is nothing to extract, and callers see null.
		return name == null ? null : new File(PathAndUrl.RESOURCES_PATH + name);
	}

	/** The number of entries in the downloaded zip; 0 when there is none or it can't be read. */
	public int getAllFileLen() {
		File zip = getZipFile();
		if (zip == null || !zip.exists()) {
			return 0;
		}
		try {
			ZipFile zipFile = new ZipFile(zip);
			try {
				return zipFile.size();
			} finally {
				zipFile.close();
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * Extracts the zip, records the version it brings and deletes it; a zip that can't be
	 * extracted is reported as ZipBroken. With no zip to extract the game opens at once.
	 */
	public void unzip() {
		File zip = getZipFile();
		if (zip != null && zip.exists()) {
			try {
				extract(zip);
				// The zip's version is recorded only after every entry has been extracted.
				new LtZipCurVersion(PathAndUrl.RESOURCES_PATH).setCurIniVersion(LtZipCurVersion.getZipVersion());
			} catch (IOException e) {
				e.printStackTrace();
				activity.postMsg(GeneralHandler.ZipBroken, zip.getPath());
				return;
			}
			// The zip is deleted only after a full extraction. A zip that fails stays where it is,
			// and ZipBroken gets its path.
			zip.delete();
			// Clearing the name makes getZipFile return null, so a later unzip goes straight to
			// StartGame.
			LtZipCurVersion.setZipName(null);
			MyApplication.setRealseResEnd(true);
		}
		activity.postMsg(GeneralHandler.StartGame);
	}

	private void extract(File zip) throws IOException {
		// The trailing separator makes the prefix check below reject a sibling folder whose name
		// merely starts with the same characters.
		String base = new File(PathAndUrl.RESOURCES_PATH).getCanonicalPath() + File.separator;
		ZipFile zipFile = new ZipFile(zip);
		try {
			int done = 0;
			for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File out = new File(base, entry.getName());
				// One entry that resolves outside the folder, e.g. "../x", ends the whole
				// extraction, and unzip reports it as ZipBroken.
				if (!out.getCanonicalPath().startsWith(base)) {
					throw new ZipException("entry outside the resource folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					Cocos2dxUnpackApkMgr.copy(zipFile.getInputStream(entry), out);
				}
				done++;
				// With no file count set, every entry reports 100. Otherwise entry 3 of 8 gives
				// 37, posted only when it changes.
				int percent = resReleaseFileNums > 0 ? done * 100 / resReleaseFileNums : 100;
				if (percent != resReleasePre) {
					resReleasePre = percent;
					activity.postMsg(GeneralHandler.Progress, new String[] { done + "/" + resReleaseFileNums, String.valueOf(percent) });
				}
			}
		} finally {
			zipFile.close();
		}
	}
}
