/*
 * Checks that launching loads the agent whose bundleID is the app's package name, then shows List,
 * Contact and Updates tabs in that order, each with its own fragment.
 */
package com.lanbelor.agent.tooke.alex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;

import org.junit.Test;

public class MainActivityTest extends ServerTestBase {

	@Test
	public void launcherLoadsTheAgentAndEachTabShowsItsFragment() {
		MainActivity activity = launch();
		assertEquals(app.getPackageName(), MainActivity.agent.getString("bundleID"));
		assertEquals("Alex", MainActivity.agent.getString("firstName"));

		ActionBar bar = activity.getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		assertEquals("List", bar.getTabAt(0).getText());
		assertEquals("Contact", bar.getTabAt(1).getText());
		assertEquals("Updates", bar.getTabAt(2).getText());
		// Selecting out of order and ending on 0 shows that each selection replaces the content.
		assertTrue(selectTab(activity, 1) instanceof TabContact);
		assertTrue(selectTab(activity, 2) instanceof TabUpdates);
		assertTrue(selectTab(activity, 0) instanceof TabList);
	}
}
