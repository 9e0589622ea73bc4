/*
 * Launches MainActivity against the local Parse Server and selects each tab in turn. Before each
 * capture it waits for the List rows or the Contact photos that arrive in the background. It then
 * prints the visible views of the content area and writes a PNG of the whole window to target/.
 * Native graphics mode and the fixed 360x640dp xhdpi screen give the screenshots real pixels of a
 * set size.
 */
package com.lanbelor.agent.tooke.alex;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command's launcher (mvn -B test -Dtest=StartApp; its name is outside surefire's
 * default patterns): starts MainActivity under Robolectric against the local Parse Server, prints
 * what each tab shows and saves a PNG of each under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ServerTestBase {

	@Test
	public void start() throws Exception {
		MainActivity activity = launch();
		String[] names = { "list", "contact", "updates" };
		// Index i is both the tab index and the file name, so names must follow the tab order.
		for (int i = 0; i < names.length; i++) {
			selectTab(activity, i);
			if (i == 0) {
				vendors();
			} else if (i == 1) {
				waitForPhotos(activity.getWindow().getDecorView());
			}
			View decor = activity.getWindow().getDecorView();
			System.out.println("== " + names[i] + " tab: " + activity.getActionBar().getTitle());
			print(decor.findViewById(android.R.id.content), "  ");
			try (FileOutputStream out = new FileOutputStream("target/" + names[i] + ".png")) {
				screenshot(decor).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("  saved target/" + names[i] + ".png");
		}
	}

	/**
	 * Prints visible views depth-first. A view that matches a branch prints one line and its
	 * children are skipped, so only plain ViewGroups recurse; the indent never grows, so the
	 * outline stays flat.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof Spinner) {
			System.out.println(indent + "[spinner] " + ((Spinner) view).getSelectedItem());
		} else if (view instanceof CompoundButton) {
			System.out.println(indent + "[" + ((TextView) view).getText() + ": "
					+ (((CompoundButton) view).isChecked() ? "on" : "off") + "]");
		} else if (view instanceof TextView && ((TextView) view).length() > 0) {
			// Line breaks inside a text become " / ", keeping each text on one printed line.
			System.out.println(indent + ((TextView) view).getText().toString().replace("\r\n", " / ").trim());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			System.out.println(indent + "[image]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
