/*
 * Checks VendorActivity against the seeded server: the title and tinted action bar, and one row
 * per business with its icon, texts and tinted buttons. It also covers the intents those buttons
 * start, call tracking, the records a tap leaves on the server, the saved region filter and the
 * buttons hidden for missing fields. Each activity is opened by tapping a category name and
 * building the captured intent with Robolectric. That way it sees the TabList.active and
 * RECENT_CATEGORY that the tap set. A last test loads a url extra into WebViewActivity.
 */
package com.lanbelor.agent.tooke.alex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * Native graphics let the tests read real pixels from screenshots and icon bitmaps.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VendorActivityTest extends ServerTestBase {
	/**
	 * The tint expected for the main agent, the same value the Contact tab test checks.
	 */
	private static final int TINT = Color.parseColor("#1E90FF");

	/** Opens the category at index of the List tab by a tap on its name. */
	private VendorActivity open(MainActivity main, int index) {
		// Uses the List tab that the launched activity shows.
		return open(main, shownList(), index);
	}

	/**
	 * Waits for the tab's rows, taps the name of row index (A-Z: 0 Dentists, 1 Movers, 2
	 * Plumbers), then creates, starts and resumes the activity from the captured intent.
	 */
	private static VendorActivity open(MainActivity main, TabList tab, int index) {
		vendors(tab).get(index).findViewById(R.id.item_tabs_list_text).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(VendorActivity.class, intent).setup().get();
	}

	private static ViewGroup list(VendorActivity activity) {
		return (ViewGroup) activity.findViewById(R.id.item_vendor_activity_list);
	}

	/**
	 * Finds a row by its business name and fails when none matches, so each lookup also checks
	 * that the row exists.
	 */
	private static View row(VendorActivity activity, String name) {
		ViewGroup list = list(activity);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (text(row, R.id.item_vendor_buissnes_name).equals(name)) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/**
	 * The top-left pixel of the row's icon, which is enough to tell the icons apart in these
	 * tests.
	 */
	private static int iconColor(View row) {
		ImageView icon = (ImageView) row.findViewById(R.id.item_vendor_buissnes_pic);
		return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0);
	}

	/** Clicks the view and returns the intent that its activity started. */
	private static Intent click(VendorActivity activity, View row, int id) {
		row.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void categoryShowsItsBusinessRowsUnderTheAgentsTint() {
		VendorActivity activity = open(launch(), 0);
		assertEquals("Dentists", activity.getActionBar().getTitle());
		View decor = activity.getWindow().getDecorView();
		// A pixel near the top right of the window is expected to show the tint.
		assertEquals(TINT, screenshot(decor).getPixel(decor.getWidth() - 5, 10));

		// One row for each of the two Dentists businesses.
		assertEquals(2, list(activity).getChildCount());
		View smiles = row(activity, "Bright Smiles");
		assertEquals(Color.rgb(240, 140, 20), iconColor(smiles)); // its own icon
		assertEquals("Bright Smiles Dental", text(smiles, R.id.item_vendor_buissnes_company));
		assertEquals("5 Oak Avenue", text(smiles, R.id.item_vendor_address));
		assertEquals("Family dentistry", text(smiles, R.id.item_vendor_business_info_text));
		for (int id : new int[] { R.id.item_vendor_business_email, R.id.item_vendor_business_web,
				R.id.item_vendor_buissnes_call, R.id.item_vendor_buissnes_add }) {
			ImageView button = (ImageView) smiles.findViewById(id);
			assertEquals(View.VISIBLE, button.getVisibility());
			assertEquals(new PorterDuffColorFilter(TINT, PorterDuff.Mode.SRC_ATOP), button.getColorFilter());
		}
		// no icon of its own: the icon of the category whose name was tapped
		assertEquals(Color.rgb(200, 40, 40), iconColor(row(activity, "Acme Dental")));
	}

	@Test
	public void anAgentWithoutTintGetsBlackButtons() throws Exception {
		MainActivity main = launch();
		// Swaps in the agent without a tint and opens the first category of a new List tab built
		// for it; that business's call button is expected black.
		MainActivity.agent = ParseQuery.getQuery("Agent").whereEqualTo("bundleID", "com.example.other").getFirst();
		VendorActivity activity = open(main, showNewList(main), 0);
		ImageView call = (ImageView) row(activity, "Other Agent Plumbing").findViewById(R.id.item_vendor_buissnes_call);
		assertEquals(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP), call.getColorFilter());
	}

	@Test
	public void eachButtonStartsItsIntent() {
		VendorActivity activity = open(launch(), 0);
		View smiles = row(activity, "Bright Smiles");

		// click consumes each started intent, so every check sees only its own button's intent.
		assertEmailChooser(click(activity, smiles, R.id.item_vendor_business_email), "smiles@example.com");

		assertWebPage(click(activity, smiles, R.id.item_vendor_business_web), "http://example.com/smiles");

		assertDial(click(activity, smiles, R.id.item_vendor_buissnes_call), "217-555-0111");

		// Add uses the insert action on raw contacts, with the business name, not the company, as
		// the contact name.
		Intent add = click(activity, smiles, R.id.item_vendor_buissnes_add);
		assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
		assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, add.getType());
		assertEquals("217-555-0111", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("smiles@example.com", add.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
		assertEquals("Bright Smiles", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
	}

	@Test
	public void callTrackingDialsAndSavesTheTrackingNumber() {
		VendorActivity activity = open(launch(), 0);
		View acme = row(activity, "Acme Dental");
		// Acme Dental is expected to dial 217-555-0199, and Add contact saves that same number.
		assertDial(click(activity, acme, R.id.item_vendor_buissnes_call), "217-555-0199");
		assertEquals("217-555-0199", click(activity, acme, R.id.item_vendor_buissnes_add)
				.getStringExtra(ContactsContract.Intents.Insert.PHONE));
	}

	@Test
	public void anActionRecordsItsEventOnTheServer() throws Exception {
		VendorActivity activity = open(launch(), 0);
		// The first business A-Z is Acme Dental, which the analytics query names.
		String bizId = TabList.active.buisnesses.get(0).getObjectId();
		// A Parse pointer in REST where syntax, matching events whose business field points at
		// that object.
		String pointer = "{\"__type\":\"Pointer\",\"className\":\"Business\",\"objectId\":\"" + bizId + "\"}";
		String[] queries = { "{\"eventName\":\"callBusiness\",\"business\":" + pointer + "}",
				"{\"name\":\"callBusiness\",\"dimensions.business\":\"Acme Dental\"}" };
		// Counts taken before the tap, so the wait below looks for a rise rather than any older
		// record.
		int events = count(masterQuery("TrackingEventObject", queries[0]));
		int analytics = count(masterQuery("AnalyticsEvent", queries[1]));
		click(activity, row(activity, "Acme Dental"), R.id.item_vendor_buissnes_call);

		String[] found = new String[2];
		// Polls both classes with the master key while idling the looper until each count has
		// grown; a failed request fails the test instead of retrying.
		waitFor(() -> {
			try {
				found[0] = masterQuery("TrackingEventObject", queries[0]);
				found[1] = masterQuery("AnalyticsEvent", queries[1]);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return count(found[0]) > events && count(found[1]) > analytics;
		});
		// contains scans the whole result list, so any matching event passes: it must point at the
		// agent and carry an empty ACL.
		assertTrue(found[0], found[0].contains("\"objectId\":\"" + MainActivity.agent.getObjectId() + "\""));
		assertTrue(found[0], found[0].contains("\"ACL\":{}"));
		// The analytics event carries the package as bundleIdentifier, and the business stays
		// publicly readable and writable.
		assertTrue(found[1], found[1].contains("\"bundleIdentifier\":\"" + app.getPackageName() + "\""));
		assertTrue(masterQuery("Business", "{\"objectId\":\"" + bizId + "\"}")
				.contains("\"*\":{\"read\":true,\"write\":true}"));
	}

	@Test
	public void webViewActivityLoadsTheUrlInItsWebView() {
		// Builds the intent directly, with the same url extra that the web button sends.
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "http://example.com/smiles");
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// The WebView is the content view's first child, since the activity sets it as its whole
		// content.
		WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://example.com/smiles", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void onlyBusinessesOfTheSavedRegionShow() {
		MainActivity main = launch();
		vendors();
		Spinner spinner = (Spinner) shownList().list.findViewById(R.id.spinner);
		// North is saved when the spinner changes, and the category opened afterwards reads it,
		// leaving only Bright Smiles of the two Dentists.
		spinner.setSelection(spinner.getItemAtPosition(1).equals("North") ? 1 : 2);
		shadowOf(Looper.getMainLooper()).idle();
		VendorActivity activity = open(main, 0);
		assertEquals(1, list(activity).getChildCount());
		row(activity, "Bright Smiles");
	}

	@Test
	public void companyFillsAnEmptyNameSlotAndMissingFieldsHideTheirButtons() {
		// Index 2 is Plumbers.
		VendorActivity activity = open(launch(), 2);
		View pipes = row(activity, "Pipe Pros LLC");
		// Pipe Pros has no name, so its name slot shows the company and the company slot is
		// INVISIBLE; it has no website but does have a phone.
		assertEquals(View.INVISIBLE, pipes.findViewById(R.id.item_vendor_buissnes_company).getVisibility());
		assertEquals(View.INVISIBLE, pipes.findViewById(R.id.item_vendor_business_web).getVisibility());
		assertEquals(View.VISIBLE, pipes.findViewById(R.id.item_vendor_buissnes_call).getVisibility());
		// Add names the contact by the company.
		assertEquals("Pipe Pros LLC", click(activity, pipes, R.id.item_vendor_buissnes_add)
				.getStringExtra(ContactsContract.Intents.Insert.NAME));

		View quick = row(activity, "Quick Fix Plumbing");
		for (int id : new int[] { R.id.item_vendor_business_email, R.id.item_vendor_business_email_text,
				R.id.item_vendor_business_web, R.id.item_vendor_business_web_text,
				R.id.item_vendor_buissnes_call, R.id.item_vendor_buissnes_call_text,
				R.id.item_vendor_buissnes_add, R.id.item_vendor_buissnes_add_text,
				R.id.item_vendor_buissnes_company }) {
			// Quick Fix has none of these fields, so every button, its label and the company slot
			// are INVISIBLE: they keep their space and are not GONE.
			assertEquals(View.INVISIBLE, quick.findViewById(id).getVisibility());
		}
	}
}
