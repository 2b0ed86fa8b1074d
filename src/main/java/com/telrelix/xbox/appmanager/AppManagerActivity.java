/*
 * Lists the installed non-system apps by label and opens the system uninstall screen for a tapped
 * one. onResume rebuilds the package list and the labels together, so an app removed while away is
 * gone on return. The click handler relies on the two lists sharing indexes.
 */
package com.telrelix.xbox.appmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed apps that are not system apps; a tap asks the system to uninstall one.
 */
public class AppManagerActivity extends Activity {
	/**
	 * Package names in the same order as the adapter's labels.
	 */
	private final List<String> packages = new ArrayList<String>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes packages directly, which holds only because labels and packages
				// are filled in the same loop.
				startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packages.get(position))));
			}
		});
		setContentView(listView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PackageManager pm = getPackageManager();
		List<String> labels = new ArrayList<String>();
		// Clearing first stops a second resume from appending duplicates and shifting indexes
		// against the new labels.
		packages.clear();
		for (ApplicationInfo app : pm.getInstalledApplications(0)) {
			// A zero FLAG_SYSTEM bit keeps only apps the user installed.
			if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				packages.add(app.packageName);
				labels.add(pm.getApplicationLabel(app).toString());
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
	}
}
