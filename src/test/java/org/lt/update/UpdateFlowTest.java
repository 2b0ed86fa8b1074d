/*
 * Runs UpdateActivity against the stub server from LauncherTestBase, where the contents of the
 * server's folder decide what is offered: nothing newer, a res_N.zip, a game_N.apk, a broken file
 * or links in site.properties. Most tests launch, run the main looper until the activity finishes
 * or a dialog shows, then check files under PathAndUrl.RESOURCES_PATH, version.ini, the next
 * started activity and the events the server logged. Others enter a stage directly through the
 * StartGame message, MainThread.downGameFromNet or a preset msg_state, which stopAll resets to 0.
 */
package org.lt.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.webkit.WebView;

import com.lt.game.GameEngine;
import com.lt.mssj.bd.R;
import com.lt.version.util.Ad;
import com.lt.version.util.JoyConstants;
import com.sun.net.httpserver.HttpServer;
import com.telrelix.xbox.appmanager.AppManagerActivity;
import com.telrelix.xbox.filemanager.JMExplorerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest extends LauncherTestBase {

	private static String startedClass(UpdateActivity activity) {
		// getNextStartedActivity removes the intent it returns, and this throws
		// NullPointerException when nothing was started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void launchWithNothingNewerReleasesAssetsAndOpensGame() throws Exception {
		final UpdateActivity activity = launch();
		runUntil(() -> activity.isFinishing());

		assertEquals(activity.getString(R.string.extract_res), activity.titleView.getText().toString());
		// Nothing newer still records version 1, followed by a newline.
		assertEquals("1\n", read(new File(PathAndUrl.RESOURCES_PATH, "version.ini")));
		assertEquals(GameEngine.class.getName(), startedClass(activity));
	}

	@Test
	public void startGameOpensEngineWithResourcePath() {
		UpdateActivity activity = launch();
		// StartGame is handled directly, without the update stages.
		GeneralHandler.getHandler(activity).handleMessage(android.os.Message.obtain(null, GeneralHandler.StartGame));

		assertTrue(activity.isFinishing());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Build the engine from that intent; its first content child is a TextView whose text ends
		// with the resource path.
		GameEngine game = Robolectric.buildActivity(GameEngine.class, intent).setup().get();
		TextView view = (TextView) ((FrameLayout) game.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(view.getText().toString().endsWith(PathAndUrl.RESOURCES_PATH));
	}

	@Test
	public void newerZipIsDownloadedExtractedAndRecorded() throws Exception {
		// Two entries; version.ini is expected to read 2 afterwards, matching the zip's name.
		serveZip("res_2.zip", "data/a.txt", "hello", "b.txt", "world");
		final UpdateActivity activity = launch();
		runUntil(() -> activity.isFinishing());

		assertEquals("hello", read(new File(PathAndUrl.RESOURCES_PATH, "data/a.txt")));
		assertEquals("2\n", read(new File(PathAndUrl.RESOURCES_PATH, "version.ini")));
		assertFalse(new File(PathAndUrl.RESOURCES_PATH, "res_2.zip").exists());
		// extract posts done + "/" + resReleaseFileNums, so the two entries end at "2/2" with 2 *
		// 100 / 2 = 100 percent.
		assertEquals(100, activity.pBar.getProgress());
		assertEquals("2/2", activity.progressView.getText().toString());
		// Only one log event reaches the server for the zip download.
		assertEquals(Arrays.asList("downresend res_2.zip"), server.getLogEvents());
		assertEquals(GameEngine.class.getName(), startedClass(activity));

		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download notification's own view ends at 100 and "100/100".
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		View shown = notification.contentView.apply(activity, new FrameLayout(activity));
		assertEquals(100, ((ProgressBar) shown.findViewById(R.id.pb)).getProgress());
		assertEquals("100/100", ((TextView) shown.findViewById(R.id.down_tv1)).getText().toString());

		final UpdateActivity second = launch();
		runUntil(() -> second.isFinishing());
		// A second launch finds version 2 recorded and fetches nothing: the server log stays at
		// one event.
		assertEquals(1, server.getLogEvents().size());
		assertEquals(GameEngine.class.getName(), startedClass(second));
	}

	@Test
	public void interruptedDownloadResumesFromCachedPart() throws Exception {
		File zip = serveZip("res_3.zip", "c.txt", "resumed content");
		byte[] bytes = Files.readAllBytes(zip.toPath());
		// Half of the zip is left in the sdcard cache as the part an earlier download wrote.
		File part = new File(JoyConstants.JOY_CACHE_SDCARD_PATH, "res_3.zip");
		part.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(part);
		out.write(bytes, 0, bytes.length / 2);
		out.close();
		part.setLastModified(System.currentTimeMillis() - 60000);

		final UpdateActivity activity = launch();
		runUntil(() -> activity.isFinishing());
		assertEquals("resumed content", read(new File(PathAndUrl.RESOURCES_PATH, "c.txt")));

		// a server that ignores the range answers 200 with the whole file: it is written from the start
		HttpServer whole = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		whole.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		whole.start();
		// This part lives in JOY_CACHE_PATH rather than the sdcard cache.
		File part4 = new File(JoyConstants.JOY_CACHE_PATH, "res_4.zip");
		Files.write(part4.toPath(), Arrays.copyOf(bytes, bytes.length / 2));
		part4.setLastModified(System.currentTimeMillis() - 60000);
		Ad ad = new Ad();
		ad.setFileName("res_4.zip");
		String url = "http://127.0.0.1:" + whole.getAddress().getPort() + "/res_4.zip";
		// downGameFromNet is called on a fresh MainThread(false); the true result and the
		// byte-equal file show the half was not kept in front of the 200 body.
		assertTrue(activity.new MainThread(false).downGameFromNet(url, PathAndUrl.RESOURCES_PATH, "res_4.zip", ad, true));
		whole.stop(0);
		assertArrayEquals(bytes, Files.readAllBytes(new File(PathAndUrl.RESOURCES_PATH, "res_4.zip").toPath()));
	}

	@Test
	public void newerApkIsDownloadedAndInstallerOpened() throws Exception {
		// An apk in the server folder is offered as newer; the same name appears in both log
		// events.
		Files.write(new File(serverDir, "game_2.0.apk").toPath(), "apk bytes".getBytes("UTF-8"));
		final UpdateActivity activity = launch();
		runUntil(() -> activity.isFinishing());

		File apk = new File(PathAndUrl.RESOURCES_PATH, "game_2.0.apk");
		assertEquals("apk bytes", read(apk));
		Intent install = shadowOf(activity).getNextStartedActivity();
		// The installer is opened as a VIEW intent on the downloaded file with the package-archive
		// type.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Arrays.asList("apkdownstart game_2.0.apk", "apkdownend game_2.0.apk"), server.getLogEvents());
	}

	@Test
	public void noNetworkAsksToSetWifi() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network for the whole launch.
		shadowOf(cm).setActiveNetworkInfo(null);
		UpdateActivity activity = launch();
		runUntil(() -> dialog() != null);

		assertEquals(activity.getString(R.string.click_to_set_wifi), shadowOf(dialog()).getTitle().toString());
		AlertDialog wifi = dialog();
		// Positive opens the system settings; the same dialog's negative button exits with status
		// 0.
		click(wifi, AlertDialog.BUTTON_POSITIVE);
		assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		clickToExit(wifi, AlertDialog.BUTTON_NEGATIVE);
	}

	@Test
	public void unreachableServerShowsNetworkErrorAfterRetries() throws Exception {
		String forum = "http://127.0.0.1/forum/help";
		// The first launch, against a running server, reads forumUrl; only then is the server
		// stopped, so the second launch has the link but no server.
		Files.write(new File(serverDir, "site.properties").toPath(), ("forumUrl=" + forum).getBytes("UTF-8"));
		final UpdateActivity first = launch();
		runUntil(() -> first.isFinishing());
		server.stop();
		server = null;
		UpdateActivity activity = launch();
		runUntil(() -> dialog() != null);

		assertEquals(activity.getString(R.string.click_to_check_solution), shadowOf(dialog()).getMessage().toString());
		// connectionAgainTime is 3 once the error dialog shows.
		assertEquals(3, UpdateActivity.connectionAgainTime);
		// The positive button both opens the forum link and exits with status 0.
		clickToExit(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Uri.parse(forum), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void brokenZipIsDeletedAndUpdateRestarts() throws Exception {
		Files.write(new File(serverDir, "res_2.zip").toPath(), "not a zip".getBytes("UTF-8"));
		final UpdateActivity activity = launch();
		// awaitLogic does not idle the looper, so the ZipBroken message is still queued and the
		// bad zip still on disk.
		awaitLogic(activity);
		assertTrue(new File(PathAndUrl.RESOURCES_PATH, "res_2.zip").exists());
		// Removed from the server so the restarted update finds nothing newer.
		new File(serverDir, "res_2.zip").delete();

		runUntil(() -> activity.isFinishing());
		assertFalse(new File(PathAndUrl.RESOURCES_PATH, "res_2.zip").exists());
		// The bad zip is gone and the version stays at 1.
		assertEquals("1\n", read(new File(PathAndUrl.RESOURCES_PATH, "version.ini")));
		assertEquals(GameEngine.class.getName(), startedClass(activity));
	}

	@Test
	public void failedWriteWhileDownloadingOffersCleaning() throws Exception {
		serveZip("res_2.zip", "a.txt", "a");
		// the download's cache file is a device node that fails every write as a full disk does
		File cached = new File(JoyConstants.JOY_CACHE_SDCARD_PATH, "res_2.zip");
		cached.getParentFile().mkdirs();
		// mknod must succeed, so the test fails where creating a device node is not allowed.
		assertEquals(0, new ProcessBuilder("mknod", cached.getPath(), "c", "1", "7").start().waitFor());
		cached.setLastModified(System.currentTimeMillis() - 60000);
		try {
			UpdateActivity activity = launch();
			runUntil(() -> dialog() != null);

			assertEquals(activity.getString(R.string.no_more_mem), shadowOf(dialog()).getTitle().toString());
			AlertDialog full = dialog();
			click(full, AlertDialog.BUTTON_POSITIVE);
			// With the card mounted the positive button opens the file explorer; with it removed
			// the same button opens the app manager.
			assertEquals(JMExplorerActivity.class.getName(), startedClass(activity));
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
			click(full, AlertDialog.BUTTON_POSITIVE);
			assertEquals(AppManagerActivity.class.getName(), startedClass(activity));
		} finally {
			// Deleted even on failure, so later runs don't find a device node as the cache file.
			cached.delete();
		}
	}

	@Test
	public void exceptionInStageShowsErrorAndRetry() throws Exception {
		// Starting in DOWNLOAD_RES with a new Ad as download info makes this stage end in the
		// error dialog.
		UpdateActivity.msg_state = UpdateActivity.MainThread.DOWNLOAD_RES;
		((MyApplication) RuntimeEnvironment.getApplication()).setDownInfo(new Ad());
		UpdateActivity activity = launch();
		runUntil(() -> dialog() != null);

		assertEquals(activity.getString(R.string.error_and_retry), shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void officialSiteButtonOpensAndClosesTheSite() throws Exception {
		String site = "http://127.0.0.1/official";
		Files.write(new File(serverDir, "site.properties").toPath(), ("officialUrl=" + site).getBytes("UTF-8"));
		final UpdateActivity activity = launch();
		final ImageButton button = (ImageButton) activity.findViewById(R.id.button1);
		WebView web = (WebView) activity.findViewById(R.id.ss);
		// Wait until the update logic makes the button visible.
		runUntil(() -> button.getVisibility() == View.VISIBLE);

		// Each click toggles the web view and swaps the button between fmxx22 and fmxx11.
		button.performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(site, shadowOf(web).getLastLoadedUrl());
		assertEquals(R.drawable.fmxx22, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(R.drawable.fmxx11, shadowOf(button.getDrawable()).getCreatedFromResId());

		String market = "market://details?id=com.example.game";
		// A market: link is not loaded in the web view but handed to an ACTION_VIEW activity.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, market));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(market), view.getData());
	}
}
