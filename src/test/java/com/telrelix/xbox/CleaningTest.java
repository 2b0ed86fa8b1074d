/*
 * Checks two cleanup screens under Robolectric: JMExplorerActivity, expected to list files from
 * mounted external storage in type groups with counts and to delete a tapped file after a confirm
 * dialog, and AppManagerActivity, expected to list installed apps without system ones and to start
 * an uninstall for a tapped row. The texts and find helpers search the view tree depth-first, so
 * the checks work on the labels shown without knowing the layout.
 */
package com.telrelix.xbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telrelix.xbox.appmanager.AppManagerActivity;
import com.telrelix.xbox.filemanager.JMExplorerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CleaningTest {

	/**
	 * Every TextView's text in depth-first child order; other leaves add nothing, and duplicates
	 * are kept.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/**
	 * First TextView, depth-first, whose whole text equals text, or null, so a missing label makes
	 * the caller's performClick throw.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void explorerGroupsCardFilesByTypeAndDeletes() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File card = Environment.getExternalStorageDirectory();
		File photo = new File(card, "DCIM/photo.JPG");
		photo.getParentFile().mkdirs();
		for (File file : new File[] { photo, new File(card, "old.zip"), new File(card, "game.apk"), new File(card, "song.mp3"), new File(card, "notes.xyz") }) {
			// createNewFile returns false for a file that already exists, so a leftover file fails
			// the test here.
			assertTrue(file.createNewFile());
		}
		JMExplorerActivity activity = Robolectric.buildActivity(JMExplorerActivity.class).setup().get();
		View content = activity.findViewById(android.R.id.content);
		List<String> shown = texts(content);
		// The .JPG photo counts as a picture despite the upper-case extension and the subfolder;
		// notes.xyz fits no group, so it is neither counted nor listed.
		assertTrue(shown.contains("图片 (1)"));
		assertTrue(shown.contains("压缩文件 (1)"));
		assertTrue(shown.contains("APK (1)"));
		assertTrue(shown.contains("文档 (0)"));
		assertTrue(shown.contains("音乐 (1)"));
		assertTrue(shown.contains("photo.JPG"));
		assertFalse(shown.contains("notes.xyz"));

		// Tapping a file's row asks for confirmation; the positive button deletes it.
		find(content, "song.mp3").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Drain the main looper so work the click posted runs before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(card, "song.mp3").exists());
		// The same content view is read again, so the list is expected to refresh in place.
		shown = texts(content);
		assertTrue(shown.contains("音乐 (0)"));
		assertFalse(shown.contains("song.mp3"));
	}

	@Test
	public void appManagerListsUserAppsAndAsksToUninstall() {
		// The two packages differ only in FLAG_SYSTEM, so the test isolates that flag as the
		// filter.
		PackageInfo user = new PackageInfo();
		user.packageName = "com.example.user";
		user.applicationInfo = new ApplicationInfo();
		user.applicationInfo.packageName = user.packageName;
		user.applicationInfo.nonLocalizedLabel = "User App";
		PackageInfo system = new PackageInfo();
		system.packageName = "com.example.system";
		system.applicationInfo = new ApplicationInfo();
		system.applicationInfo.packageName = system.packageName;
		system.applicationInfo.nonLocalizedLabel = "System App";
		system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(user);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(system);

		AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
		ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		List<String> labels = new ArrayList<String>();
		int userRow = -1;
		// Each item's toString is compared with the label; userRow keeps the row to tap.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			labels.add(list.getAdapter().getItem(i).toString());
			if ("User App".equals(labels.get(i))) {
				userRow = i;
			}
		}
		assertTrue(labels.contains("User App"));
		assertFalse(labels.contains("System App"));

		shadowOf(list).performItemClick(userRow);
		Intent uninstall = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		// The uninstall intent names the tapped package as a package: URI.
		assertEquals(Uri.parse("package:com.example.user"), uninstall.getData());
	}
}
