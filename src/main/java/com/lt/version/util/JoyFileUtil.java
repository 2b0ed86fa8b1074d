package com.lt.version.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Files of the download cache, JoyConstants.JOY_CACHE_PATH.
 */
public class JoyFileUtil {

	/** Writes one line a value into the cache file name; false when it can't be written. */
	public static boolean createCacheConfigFile(String name, String[] lines) {
		try {
			// JOY_CACHE_PATH must be set before any call here.
			new File(JoyConstants.JOY_CACHE_PATH).mkdirs();
			Writer writer = new OutputStreamWriter(new FileOutputStream(JoyConstants.JOY_CACHE_PATH + name), "UTF-8");
			try {
				for (String line : lines) {
					// A null line is written as an empty line, so the file always has lines.length
					// lines.
					writer.write(line == null ? "" : line);
					writer.write("\n");
				}
			} finally {
				writer.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean deleteCacheFile(String name) {
		// false when the file is absent or cannot be deleted.
		return new File(JoyConstants.JOY_CACHE_PATH + name).delete();
	}

	/** Moves the finished cache file to savePath + fileName. */
	public static boolean renameCacheToFile(String cacheName, String savePath, String fileName) {
		File dest = new File(savePath, fileName);
		dest.getParentFile().mkdirs();
		// renameTo only works within one file system, so savePath should be on the cache's volume.
		dest.delete();
		return new File(JoyConstants.JOY_CACHE_PATH + cacheName).renameTo(dest);
	}
}
