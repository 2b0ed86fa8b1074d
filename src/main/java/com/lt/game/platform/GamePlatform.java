package com.lt.game.platform;

public class GamePlatform {
	/** The platform this build is published on. */
	private static final int PLATFORM = 41;

	/**
	 * Sent as "platform" with every request built by combineBasicInfo.
	 */
	public static int getPlatform() {
		return PLATFORM;
	}
}
