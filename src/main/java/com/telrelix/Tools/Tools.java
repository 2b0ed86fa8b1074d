package com.telrelix.Tools;

import android.os.Bundle;

public class Tools {
	private static Bundle extra;

	/** The game's launch facts (MD5, PACKAGE, USER_ID, GAME_ID), as the game handed them in. */
	public static Bundle getExtra() {
		// null until setExtra is called; the Bundle is held as passed, not copied.
		return extra;
	}

	public static void setExtra(Bundle bundle) {
		extra = bundle;
	}
}
