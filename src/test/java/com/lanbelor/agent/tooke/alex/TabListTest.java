/*
 * Checks the List tab built from the seeded vendors. It covers which categories and businesses
 * show and in what order, and that the list survives leaving the tab. It also checks that a list
 * created late or after recreation still fills in, and that the region spinner hides categories
 * and saves the choice in DIZ_PREFS. Taps opening VendorActivity and the toast for an agent
 * without vendors are covered too. Rows come from vendors(), which waits for more than one child,
 * because even an empty list keeps one child.
 */
package com.lanbelor.agent.tooke.alex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class TabListTest extends ServerTestBase {

	/**
	 * Category names of the rows, in row order.
	 */
	private static List<String> names(List<Vendor> vendors) {
		List<String> names = new ArrayList<String>();
		for (Vendor vendor : vendors) {
			names.add(vendor.category.getString("name"));
		}
		return names;
	}

	/**
	 * Names each business as its row shows it, using the company when no name is set.
	 */
	private static List<String> businessNames(Vendor vendor) {
		List<String> names = new ArrayList<String>();
		for (ParseObject business : vendor.buisnesses) {
			names.add(business.has("name") ? business.getString("name") : business.getString("company"));
		}
		return names;
	}

	@Test
	public void listShowsTheAgentsCategoriesAndKeepsThemOnReturn() {
		MainActivity activity = launch();
		List<Vendor> vendors = vendors();
		// A-Z; the Movers vendor without a business and the vendor without a category are skipped,
		// another agent's vendor is absent, and Pipe Pros' empty region list shows under All Regions
		assertEquals(List.of("Dentists", "Movers", "Plumbers"), names(vendors));
		// Businesses within a category are expected A-Z by that shown name.
		assertEquals(List.of("Acme Dental", "Bright Smiles"), businessNames(vendors.get(0)));
		assertEquals(List.of("Move It"), businessNames(vendors.get(1)));
		assertEquals(List.of("Pipe Pros LLC", "Quick Fix Plumbing"), businessNames(vendors.get(2)));
		// Every row's icon must have loaded.
		for (Vendor vendor : vendors) {
			View row = vendor.getChildAt(0);
			assertNotNull(((ImageView) row.findViewById(R.id.item_tabs_list_pic)).getDrawable());
		}

		// Keeps the list view itself, so a return from Contact must reuse this same view rather
		// than build a new one.
		View kept = shownList().list;
		selectTab(activity, 1);
		selectTab(activity, 0);
		// Idles a full second with no condition, giving a second query time to add rows before the
		// identity and row checks.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end); // a second query would add rows by now
		assertSame(kept, shownList().list);
		assertEquals(vendors, vendors());
		assertEquals(View.VISIBLE, kept.findViewById(R.id.spinner).getVisibility());
	}

	@Test
	public void rowsThatArriveAfterTheTabIsLeftAreThereOnReturn() {
		MainActivity activity = launch();
		vendors();
		// The new list replaces the shown one, and Contact is selected at once, so its query
		// returns after it was left; the three rows must still land in its list.
		TabList fresh = showNewList(activity);
		selectTab(activity, 1); // leaves the new list before its rows arrive
		assertEquals(3, vendors(fresh).size());
	}

	@Test
	public void aRecreatedActivityShowsItsOwnUnfilteredList() {
		launch();
		vendors();
		Spinner spinner = (Spinner) shownList().list.findViewById(R.id.spinner);
		// The region order is not fixed, so North's index is looked up: 1 if the first region is
		// North, else 2.
		spinner.setSelection(spinner.getItemAtPosition(1).equals("North") ? 1 : 2);
		shadowOf(Looper.getMainLooper()).idle();
		// After a region was chosen, the recreated activity must still show all three rows
		// visible, each built with the new activity as its context.
		controller.recreate();
		MainActivity activity = controller.get();
		waitFor(() -> activity.getActionBar().getTabCount() == 3);
		List<Vendor> vendors = vendors();
		assertEquals(3, vendors.size());
		for (Vendor vendor : vendors) {
			assertSame(activity, vendor.getContext());
			assertEquals(View.VISIBLE, vendor.getVisibility());
		}
	}

	@Test
	public void choosingARegionHidesCategoriesWithoutBusinessesThereAndSavesIt() {
		launch();
		List<Vendor> vendors = vendors();
		Spinner spinner = (Spinner) shownList().list.findViewById(R.id.spinner);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// Three entries: All Regions, then North and South in either order; 3 - north gives
		// South's index (1 gives 2, 2 gives 1).
		assertEquals(3, spinner.getAdapter().getCount());
		assertEquals("All Regions", spinner.getItemAtPosition(0));
		int north = spinner.getItemAtPosition(1).equals("North") ? 1 : 2;
		assertEquals("South", spinner.getItemAtPosition(3 - north));

		// Under North, Movers (row 1) has no business there and goes GONE while the other two
		// stay; the label is saved under selectedRegion.
		spinner.setSelection(north);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, vendors.get(0).getVisibility());
		assertEquals(View.GONE, vendors.get(1).getVisibility());
		assertEquals(View.VISIBLE, vendors.get(2).getVisibility());
		assertEquals("North", app.getSharedPreferences("DIZ_PREFS", 0).getString("selectedRegion", null));

		// Back to All Regions shows every row again and saves that label too.
		spinner.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		for (Vendor vendor : vendors) {
			assertEquals(View.VISIBLE, vendor.getVisibility());
		}
		assertEquals("All Regions", app.getSharedPreferences("DIZ_PREFS", 0).getString("selectedRegion", null));
	}

	@Test
	public void tappingIconNameOrArrowOpensTheCategory() {
		MainActivity activity = launch();
		List<Vendor> vendors = vendors();
		// Row i is tapped on target i, so each of the three tap targets is covered once.
		int[] targets = { R.id.item_tabs_list_pic, R.id.item_tabs_list_arrow, R.id.item_tabs_list_text };
		for (int i = 0; i < targets.length; i++) {
			vendors.get(i).findViewById(targets[i]).performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(VendorActivity.class.getName(), started.getComponent().getClassName());
			// The tapped Vendor becomes TabList.active; RECENT_CATEGORY stays null after the icon
			// and arrow taps and is set only by the name tap.
			assertSame(vendors.get(i), TabList.active);
			if (i < 2) {
				assertNull(VendorActivity.RECENT_CATEGORY);
			}
		}
		assertSame(vendors.get(2).category, VendorActivity.RECENT_CATEGORY);
	}

	@Test
	public void anAgentWithNoVendorsGetsAToast() throws Exception {
		MainActivity activity = launch();
		vendors();
		// Swaps in an agent with no vendors; a new list then toasts and keeps only its one non-row
		// child.
		MainActivity.agent = ParseQuery.getQuery("Agent").whereEqualTo("bundleID", "com.example.empty").getFirst();
		TabList empty = showNewList(activity);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Unable to load vendors.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, empty.list.getChildCount());
	}
}
