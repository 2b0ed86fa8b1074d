/*
 * Checks MyEggsView, the egg panel that button2 opens on the update screen, with new_user in the
 * stub server's site.properties deciding whether the user counts as new. A new user opens the
 * first egg once for gold, keeps the round across a stop and restart, and loses the panel when
 * countDownTimes reaches zero; any other user never sees it.
 */
package org.lt.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lt.mssj.bd.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EggsTest extends LauncherTestBase {

	/** Launches with the server's new_user answer, waits for the update logic, then taps button2. */
	private MyEggsView tapEggsButtonAs(String newUser) throws Exception {
		// Written before launch so the update logic reads it.
		Files.write(new File(serverDir, "site.properties").toPath(), ("new_user=" + newUser).getBytes("UTF-8"));
		UpdateActivity activity = launch();
		// Wait for the logic thread so the answer is in before the tap.
		awaitLogic(activity);
		activity.findViewById(R.id.button2).performClick();
		return (MyEggsView) activity.findViewById(R.id.eggsFullView);
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void newUserOpensEggsForGoldUntilTheRoundEnds() throws Exception {
		MyEggsView eggs = tapEggsButtonAs("1");
		assertEquals(View.VISIBLE, eggs.getVisibility());
		assertTrue(eggs.isOpenMetalsEggView);

		// the first egg's middle: eggs are laid out for the display from the view's left edge
		float scale = eggs.displayWidth / 800.0f;
		// Width left after three eggs of 150 * scale, split into four gaps: at width 800, scale is
		// 1 and gap is (702 - 450) / 4 = 63.
		int gap = (eggs.displayWidth * 702 / 800 - 3 * (int) (150 * scale)) / 4;
		// At width 800, x = 63 + 75 = 138, the first egg's middle.
		float x = gap + 75 * scale;
		// The int division comes before 2.0f: height 480 gives 351 / 2.0 = 175.5.
		float y = eggs.displayHeight * 351 / 480 / 2.0f;
		tap(eggs, x, y);
		assertEquals(1, eggs.metalsEggFlag[0]);
		assertEquals(0, eggs.openEggsIndex);
		assertEquals(1, eggs.openMetalsEggCount);
		int gold = eggs.goldNumber;
		assertTrue(gold > 0);

		// A second tap on the opened egg changes neither count nor gold.
		tap(eggs, x, y);
		assertEquals(1, eggs.openMetalsEggCount);
		assertEquals(gold, eggs.goldNumber);

		// away for longer than the round; offline on return, so the restarted update logic ends at once,
		// and its prompt is handled before the round counts down
		int seconds = eggs.countDownTimes;
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		ConnectivityManager cm = (ConnectivityManager) eggs.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		controller.restart().resume();
		awaitLogic(controller.get());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, eggs.metalsEggFlag[0]);
		assertEquals(gold, eggs.goldNumber);
		// The countdown did not move while the activity was stopped.
		assertEquals(seconds, eggs.countDownTimes);
		assertTrue(eggs.isOpenMetalsEggView);
		assertEquals(View.VISIBLE, eggs.getVisibility());

		// Idling for the remaining seconds ends the round.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		assertEquals(0, eggs.countDownTimes);
		assertFalse(eggs.isOpenMetalsEggView);
		assertEquals(View.GONE, eggs.getVisibility());

		// button2 opens the panel again after the round ended.
		eggs.getRootView().findViewById(R.id.button2).performClick();
		assertTrue(eggs.isOpenMetalsEggView);
		assertEquals(View.VISIBLE, eggs.getVisibility());
	}

	@Test
	public void eggsStayClosedForAUserWhoIsNotNew() throws Exception {
		MyEggsView eggs = tapEggsButtonAs("0");
		assertEquals(View.GONE, eggs.getVisibility());
		assertFalse(eggs.isOpenMetalsEggView);
	}
}
