/*
 * Shows the files on external storage grouped by FileType. Each group gets a header with its name,
 * count and icon, then one row per file. Tapping a row asks for confirmation and deletes the file.
 * scanCard makes one FileType per TYPE value, and scan walks the card recursively, putting each
 * file into the first group whose tags end its lowercased name. showFiles rebuilds the whole list
 * from a fresh scan, both at start and after every deletion.
 */
package com.telrelix.xbox.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrelix.model.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files on the card, grouped by FileType; a tap on a file offers to delete it.
 */
public class JMExplorerActivity extends Activity {
	private LinearLayout list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
		showFiles();
	}

	/** One FileType for each TYPE, holding the card's files whose names end with one of its tags. */
	List<FileType> scanCard() {
		List<FileType> types = new ArrayList<FileType>();
		for (FileType.TYPE type : FileType.TYPE.values()) {
			types.add(new FileType(this, type));
		}
		// The whole card is walked on the calling thread before the list appears.
		scan(Environment.getExternalStorageDirectory(), types);
		return types;
	}

	private void scan(File dir, List<FileType> types) {
		File[] files = dir.listFiles();
		// listFiles returns null for an unreadable folder or an I/O error; returning here skips
		// that branch and the walk continues.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scan(file, types);
				continue;
			}
			// Names are lowercased before matching, so tags only match when they are lowercase:
			// "PHOTO.JPG" matches ".jpg".
			String name = file.getName().toLowerCase();
			for (FileType type : types) {
				if (endsWithTag(name, FileType.tags.get(type.type))) {
					type.files.add(file);
					// A file joins only the first matching group in TYPE order, so overlapping
					// tags never count it twice.
					break;
				}
			}
		}
	}

	private static boolean endsWithTag(String name, String[] tags) {
		for (String tag : tags) {
			if (name.endsWith(tag)) {
				return true;
			}
		}
		return false;
	}

	private void showFiles() {
		// Removing the old views first keeps a redraw from appending a second copy of every group.
		list.removeAllViews();
		for (FileType type : scanCard()) {
			TextView header = new TextView(this);
			header.setText(type.typeName + " (" + type.files.size() + ")");
			header.setTextSize(18);
			header.setGravity(Gravity.CENTER_VERTICAL);
			header.setCompoundDrawablesWithIntrinsicBounds(type.icon, null, null, null);
			list.addView(header);
			for (final File file : type.files) {
				TextView row = new TextView(this);
				row.setText(file.getName());
				row.setPadding(48, 8, 8, 8);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						askDelete(file);
					}
				});
				list.addView(row);
			}
		}
	}

	private void askDelete(final File file) {
		new AlertDialog.Builder(this).setTitle("删除文件").setMessage(file.getPath()).setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The result of delete is not checked; the rescan that follows shows whether the
				// file is gone.
				file.delete();
				showFiles();
			}
		}).setNegativeButton("取消", null).show();
	}
}
