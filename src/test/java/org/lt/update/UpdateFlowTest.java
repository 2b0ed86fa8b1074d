package org.lt.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lt.game.GameEngine;
import com.lt.mssj.bd.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest extends LauncherTestBase {

	@Test
	public void launchWithNothingNewerReleasesAssetsAndOpensGame() throws Exception {
		final UpdateActivity activity = launch();
		runUntil(() -> activity.isFinishing());

		assertEquals(activity.getString(R.string.extract_res), activity.titleView.getText().toString());
		assertEquals("1\n", read(new File(PathAndUrl.RESOURCES_PATH, "version.ini")));
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameEngine.class.getName(), game.getComponent().getClassName());
	}
}
