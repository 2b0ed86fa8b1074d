/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity. The engine and its renderer are not
 * rebuilt here: this screen keeps the storage path the launcher hands it and shows it where the
 * engine would draw the game.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class Cocos2dxActivity extends Activity {
	private static String storagePath;

	public static void nativeSetStoragePath(String path) {
		storagePath = path;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText("cocos2d-x stand-in, resources in " + storagePath);
		setContentView(view);
	}
}
