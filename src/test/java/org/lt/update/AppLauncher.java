/*
 * Runs the launch flow as a driver rather than a check: it launches UpdateActivity, idles the main
 * looper and prints each new title and progress text, any dialog and each started activity,
 * stopping at a dialog or when the activity finishes. With no assertions, it fails only when
 * runUntil times out after 20 s.
 */
package org.lt.update;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.lt.game.NetConstant;

import java.io.File;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * The README's start command: UpdateActivity from its launcher intent, against the stub server
 * over the folder -Dlt.folder (an empty one by default), printing the screens it passes through.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher extends LauncherTestBase {
	@Test
	public void start() throws Exception {
		if (System.getProperty("lt.folder") != null) {
			// Stop the default server first so the replacement can bind the same port.
			server.stop();
			server = new StubServer(new URL(NetConstant.SERVER_URL).getPort(), new File(System.getProperty("lt.folder")));
			server.start();
		}
		final UpdateActivity activity = launch();
		System.out.println("screen: " + activity.getClass().getName());
		// shown[0] holds the last printed line; the array lets the lambda update it.
		final String[] shown = { "", "" };
		runUntil(() -> {
			String title = activity.titleView.getText() + " " + activity.progressView.getText();
			if (!title.equals(shown[0])) {
				System.out.println("  " + title);
				shown[0] = title;
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				ShadowAlertDialog alert = shadowOf(dialog);
				System.out.println("dialog: " + alert.getTitle() + alert.getMessage());
				return true;
			}
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				System.out.println("screen: " + (next.getComponent() != null ? next.getComponent().getClassName() : next));
			}
			return activity.isFinishing();
		});
		System.out.println("update screen finished; log events sent: " + server.getLogEvents());
	}
}
