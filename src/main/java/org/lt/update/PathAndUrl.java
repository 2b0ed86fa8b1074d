package org.lt.update;

/**
 * Where the launcher keeps its files; setPicSaveDir in UpdateActivity fills the paths at start.
 */
public class PathAndUrl {
	/** The folder, on the card or in the app's data, that holds the game's resources. */
	public static final String PROJECT_NAME = "ltgame";

	/**
	 * null until setPicSaveDir runs; code that reads these earlier gets null.
	 */
	public static String DATA_PATH = null;
	public static String USEABLE_STORAGE_PATH = null;
	/** Ends in "/". */
	public static String RESOURCES_PATH = null;
}
