package com.lanbelor.agent.tooke.alex;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * The launcher. Loads the agent whose bundleID is this app's package name, then shows the List,
 * Contact and Updates tabs.
 */
public class MainActivity extends FragmentActivity {

	private static final String TAG = "MainActivity";

	/**
	 * The agent this app belongs to; the tabs and VendorActivity read it.
	 */
	public static ParseObject agent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Agent");
		query.whereEqualTo("bundleID", getPackageName());
		query.getFirstInBackground(new GetCallback<ParseObject>() {
			@Override
			public void done(ParseObject object, ParseException e) {
				if (object == null) {
					Log.e(TAG, "Unable to load the agent", e);
					return;
				}
				agent = object;
				ActionBar bar = getActionBar();
				bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				addTab(bar, "List", new TabList());
				addTab(bar, "Contact", new TabContact());
				addTab(bar, "Updates", new TabUpdates());
			}
		});
	}

	// The TabListener's FragmentTransaction is for platform fragments, so the support manager
	// swaps the tab's fragment in.
	private void addTab(ActionBar bar, String text, final Fragment fragment) {
		bar.addTab(bar.newTab().setText(text)
				.setTabListener(new ActionBar.TabListener() {
					public void onTabSelected(ActionBar.Tab tab,
							android.app.FragmentTransaction ft) {
						getSupportFragmentManager().beginTransaction()
								.replace(android.R.id.content, fragment).commit();
					}

					public void onTabUnselected(ActionBar.Tab tab,
							android.app.FragmentTransaction ft) {
					}

					public void onTabReselected(ActionBar.Tab tab,
							android.app.FragmentTransaction ft) {
					}
				}));
	}
}
