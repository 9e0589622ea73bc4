/*
 * Checks the Contact and Updates tabs against the seeded server. For the contact card it covers
 * the texts, the tinted buttons and the intents they start, and the fallbacks for an agent without
 * a tint or fields. For the Updates tab it covers how latest.txt is shown and how the switch is
 * mirrored into updates.txt in the app's files directory. Each test launches MainActivity first,
 * so the agent is loaded and all three tabs exist before one is picked by index (1 Contact, 2
 * Updates).
 */
package com.lanbelor.agent.tooke.alex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.provider.ContactsContract.Intents.Insert;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.parse.ParseQuery;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** The Contact and Updates tabs. */
public class AgentTabsTest extends ServerTestBase {
	/**
	 * The four contact buttons, walked in this order by both the tint check and the no-op check.
	 */
	private static final int[] BUTTONS = { R.id.tabs_contact_call, R.id.tabs_contact_email,
			R.id.tabs_contact_web, R.id.tabs_contact_add };

	/**
	 * Taps the view with id inside the tab and returns the next activity that main started, or
	 * null when the tap started none; each call consumes the intent it returns.
	 */
	private static Intent click(MainActivity main, View tab, int id) {
		tab.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void contactCardShowsTheAgentAndItsButtonsAct() {
		MainActivity main = launch();
		View tab = selectTab(main, 1).getView();
		assertEquals("Alex Tooke", main.getActionBar().getTitle());
		// Both photos load in the background, so the card is read only after they have arrived.
		waitForPhotos(tab);
		// The expected texts keep the \r\n line breaks that the views hold.
		assertEquals("Realtor\r\nLic. 0471234", text(tab, R.id.tabs_contact_title));
		assertEquals("Lanbelor Realty\r\n12 Main Street", text(tab, R.id.tabs_contact_adress));
		assertEquals("Springfield,IL 62701", text(tab, R.id.tabs_contact_location_text));
		assertEquals("Lanbelor Realty Group", text(tab, R.id.tabs_contact_company));
		assertEquals("Home starts here", text(tab, R.id.tabs_contact_slogan));
		// The map view is read as text, and the test expects it to name its centre coordinates and
		// zoom.
		assertEquals("Map centre 39.7817,-89.6501 zoom 15", text(tab, R.id.map));
		// Every button is expected to carry the agent's tint as a SRC_ATOP colour filter.
		for (int id : BUTTONS) {
			assertEquals(new PorterDuffColorFilter(Color.parseColor("#1E90FF"), PorterDuff.Mode.SRC_ATOP),
					((ImageView) tab.findViewById(id)).getColorFilter());
		}

		assertDial(click(main, tab, R.id.tabs_contact_call), "217-555-0100");
		assertEmailChooser(click(main, tab, R.id.tabs_contact_email), "alex@example.com");
		assertWebPage(click(main, tab, R.id.tabs_contact_web), "http://example.com/alex");
		// Add contact is expected to prefill the agent's phone and email, with the company as the
		// contact's name.
		Intent add = click(main, tab, R.id.tabs_contact_add);
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals("217-555-0100", add.getStringExtra(Insert.PHONE));
		assertEquals("alex@example.com", add.getStringExtra(Insert.EMAIL));
		assertEquals("Lanbelor Realty Group", add.getStringExtra(Insert.NAME));
	}

	@Test
	public void aCardWithoutTintOrAPhotoFileFillsTheRestAndButtonsWithoutTheirFieldDoNothing() throws Exception {
		MainActivity main = launch();
		// Swaps in the agent seeded under another bundleID after launch, so the Contact tab,
		// selected next, builds its card from that agent instead.
		MainActivity.agent = ParseQuery.getQuery("Agent").whereEqualTo("bundleID", "com.example.other").getFirst();
		View tab = selectTab(main, 1).getView();
		// The slogan proves the card was filled past the point where that agent's photo failed to
		// load.
		assertEquals("Always near", text(tab, R.id.tabs_contact_slogan)); // after the failed photo
		// Without a tint the buttons fall back to black, and with their field absent a tap starts
		// nothing, so click returns null.
		for (int id : BUTTONS) {
			assertEquals(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP),
					((ImageView) tab.findViewById(id)).getColorFilter());
			assertNull(click(main, tab, id));
		}
	}

	@Test
	public void updatesTabShowsLatestTextAndKeepsTheSwitchInUpdatesTxt() throws Exception {
		MainActivity main = launch();
		// latest.txt is written before the tab opens, so the tab reads it when created; the shown
		// text ends in the platform line separator.
		Files.writeString(new File(app.getFilesDir(), "latest.txt").toPath(), "Open house Sunday");
		View tab = selectTab(main, 2).getView();
		assertEquals("62701", text(tab, R.id.tabs_updates_postal_code));
		assertEquals("LATEST FROM ALEX", text(tab, R.id.tabs_updates_latest_title));
		assertEquals("Open house Sunday" + System.lineSeparator(), text(tab, R.id.tabs_updates_latest));

		File updates = new File(app.getFilesDir(), "updates.txt");
		Switch sw = (Switch) tab.findViewById(R.id.tabs_update_switch);
		// The file already holds "false" right after the tab opened, so the state is written on
		// creation and rewritten on each toggle.
		assertFalse(sw.isChecked());
		assertEquals("false", Files.readString(updates.toPath()));
		sw.setChecked(true);
		assertEquals("true", Files.readString(updates.toPath()));
		sw.setChecked(false);
		assertEquals("false", Files.readString(updates.toPath()));
	}

	@Test
	public void missingLatestTxtIsCreatedEmptyAndAStoredSwitchStateIsShown() throws Exception {
		MainActivity main = launch();
		// A stored "true" is written before the tab opens, and with no latest.txt present the tab
		// is expected to create it empty and show no text.
		Files.writeString(new File(app.getFilesDir(), "updates.txt").toPath(), "true");
		View tab = selectTab(main, 2).getView();
		assertEquals(0, new File(app.getFilesDir(), "latest.txt").length());
		assertTrue(new File(app.getFilesDir(), "latest.txt").exists());
		assertEquals("", text(tab, R.id.tabs_updates_latest));
		assertTrue(((Switch) tab.findViewById(R.id.tabs_update_switch)).isChecked());
	}
}
