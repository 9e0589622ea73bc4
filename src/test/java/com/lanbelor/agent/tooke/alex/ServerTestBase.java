package com.lanbelor.agent.tooke.alex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseTestAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the Parse Server that stubs/parse-server/start.sh
 * started and seeded, and resets the static state that the app and Parse keep.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerTestBase.GrantingApplication.class)
public abstract class ServerTestBase {
	static final String MASTER_KEY = "agentMasterKey";

	/** The app's Application, with the permissions that Parse checks granted before it starts. */
	public static class GrantingApplication extends AgentApplication {
		@Override
		public void onCreate() {
			shadowOf(this).grantPermissions(Manifest.permission.INTERNET,
					Manifest.permission.ACCESS_NETWORK_STATE);
			super.onCreate();
		}
	}

	Application app;
	ActivityController<MainActivity> controller;

	@Before
	public void findApplication() {
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void resetStatics() {
		// Callbacks of requests that a test started (a tracked tap's) run before the reset.
		int[] quiet = { 0 };
		waitFor(() -> (quiet[0] = ParseTestAccess.requestsPending() ? 0 : quiet[0] + 1) > 10);
		ParseTestAccess.destroy();
		MainActivity.agent = null;
		TabList.active = null;
		TabList.hasRegions = false;
		VendorActivity.RECENT_CATEGORY = null;
	}

	/** Idles the main looper, where Parse delivers its callbacks, until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts MainActivity as the launcher does and waits for its three tabs. */
	MainActivity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity activity = controller.get();
		waitFor(() -> activity.getActionBar().getTabCount() == 3);
		return activity;
	}

	/** Puts a new List tab into the activity, as a tab does, and returns it. */
	static TabList showNewList(MainActivity activity) {
		TabList tab = new TabList();
		activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, tab).commit();
		return tab;
	}

	/** Waits for the Contact tab's avatar and background photos, which arrive in the background. */
	static void waitForPhotos(View tab) {
		ImageView avatar = (ImageView) tab.findViewById(R.id.tabs_contact_profile_pic);
		ImageView background = (ImageView) tab.findViewById(R.id.tabs_contact_background);
		waitFor(() -> avatar.getDrawable() != null && background.getDrawable() != null);
	}

	/** The List tab that the launched activity shows. */
	TabList shownList() {
		return (TabList) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	List<Vendor> vendors() {
		return vendors(shownList());
	}

	/** Waits for the rows of the tab's list and returns them. */
	static List<Vendor> vendors(TabList tab) {
		waitFor(() -> tab.list != null && tab.list.getChildCount() > 1);
		List<Vendor> vendors = new ArrayList<Vendor>();
		for (int i = 0; i < tab.list.getChildCount(); i++) {
			if (tab.list.getChildAt(i) instanceof Vendor) {
				vendors.add((Vendor) tab.list.getChildAt(i));
			}
		}
		return vendors;
	}

	/** Selects the tab at index and returns the fragment it shows. */
	static Fragment selectTab(MainActivity activity, int index) {
		ActionBar bar = activity.getActionBar();
		bar.selectTab(bar.getTabAt(index));
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Checks that chooser is the "Send Email" chooser for a message/rfc822 send to address. */
	static void assertEmailChooser(Intent chooser, String address) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send Email", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		assertArrayEquals(new String[] { address }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	static void assertDial(Intent dial, String number) {
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + number, dial.getDataString());
	}

	static void assertWebPage(Intent web, String url) {
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(url, web.getStringExtra("url"));
	}

	/** Draws the window's decor view as the screen shows it. */
	static Bitmap screenshot(View decor) {
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Reads a class from the server with the master key, as the JSON text that it returns. */
	static String masterQuery(String className, String where) throws Exception {
		URL url = new URL("http://localhost:1337/parse/classes/" + className + "?where="
				+ URLEncoder.encode(where, "UTF-8") + "&count=1");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestProperty("X-Parse-Application-Id", "agentAppId");
		connection.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
		try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	/** The number of objects that a masterQuery found. */
	static int count(String json) {
		return Integer.parseInt(json.replaceAll("(?s).*\"count\":(\\d+).*", "$1"));
	}
}
