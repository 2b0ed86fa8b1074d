package org.lt.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.lt.game.NetConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** Starts the stub server on NetConstant's port over a fresh folder, with the card mounted. */
public abstract class LauncherTestBase {
	protected File serverDir;
	protected StubServer server;
	protected ActivityController<UpdateActivity> controller;

	@Before
	public void startServer() throws Exception {
		// Runs before each test, so a test that removes the card affects only itself.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A fresh folder per test keeps files served by one test from reaching another.
		serverDir = Files.createTempDirectory("stub-server").toFile();
		// The port comes from NetConstant.SERVER_URL, the address the app calls, so the app
		// reaches this server as it is.
		server = new StubServer(new URL(NetConstant.SERVER_URL).getPort(), serverDir);
		server.start();
	}

	@After
	public void stopAll() throws Exception {
		// a message still queued may start the logic again, so stop until none runs; a thread that
		// ended before startLogic registered it stays registered, but no longer runs
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		for (UpdateActivity.MainThread loop; (loop = app.getLoop()) != null && loop.isAlive();) {
			loop.setIsFinish(true);
			// The join is bounded so a stuck thread can't hang the teardown, and the loop then
			// checks again.
			loop.join(10000);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// msg_state is static. Resetting it keeps a stage set by one test from being where the
		// next test starts.
		UpdateActivity.msg_state = 0;
		// A test may already have stopped the server and set it to null.
		if (server != null) {
			server.stop();
		}
	}

	/** UpdateActivity as the launcher starts it: created, started and resumed. */
	protected UpdateActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lt.mssj.bd");
		// Every call builds a new controller, replacing the previous one.
		controller = Robolectric.buildActivity(UpdateActivity.class, intent).setup();
		return controller.get();
	}

	/** Waits until the update logic's thread, if one runs, is over; the main looper does not run. */
	protected static void awaitLogic(UpdateActivity activity) throws InterruptedException {
		UpdateActivity.MainThread loop = ((MyApplication) activity.getApplication()).getLoop();
		if (loop != null) {
			// Waits at most 20 s, and a thread still running after that is not reported.
			loop.join(20000);
		}
	}

	/** Runs the main looper until done, failing after 20 s. */
	protected static void runUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// The pause lets background threads progress between idles.
			Thread.sleep(10);
		}
	}

	/** Writes a zip of name/text pairs into the server's folder. */
	protected File serveZip(String fileName, String... entries) throws IOException {
		File zip = new File(serverDir, fileName);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// Entries alternate name and text. An odd count runs past the end of the array.
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry(entries[i]));
			out.write(entries[i + 1].getBytes("UTF-8"));
		}
		out.close();
		return zip;
	}

	/** The AlertDialog on screen, or null. */
	protected static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Clicks a dialog's button; the dialog hands the click on through the main looper. */
	protected static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a dialog's button that ends the app, and checks that it asked to exit. */
	@SuppressWarnings("removal")
	protected static void clickToExit(AlertDialog dialog, int button) {
		SecurityManager previous = System.getSecurityManager();
		// Exit becomes a SecurityException so its status can be checked and the test JVM keeps
		// running. checkPermission allows everything else, including restoring the previous
		// manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			click(dialog, button);
			// Reaching this line means the click did not exit.
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
	}

	protected static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
