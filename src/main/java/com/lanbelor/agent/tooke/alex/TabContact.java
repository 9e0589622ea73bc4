/*
 * Fills a contact card from the fields of the shared MainActivity.agent Parse object, setting each
 * text or photo only when its field is present. The four action buttons are tinted with
 * VendorActivity.agentTintColor, and each gets a click listener only when the field it needs
 * exists. Photos load asynchronously through showPhoto, so the view is returned before they
 * appear. On pause, freeMemory clears the image views' backgrounds and drops the fragment's
 * references to them; the next onCreateView looks them up again.
 */
package com.lanbelor.agent.tooke.alex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents.Insert;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.MapView;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;

public class TabContact extends Fragment {

	private static final String TAG = "TabContact";
	ImageView prof_pic;
	ImageView back_pic;
	MapView map;
	ImageView location;
	TextView title;
	TextView slogan;
	TextView adress;
	TextView company;
	TextView location_text;

	ImageButton call;
	ImageButton email;
	ImageButton web;
	ImageButton add;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");

		// The action bar shows the agent's first and last name, joined by one space.
		getActivity().getActionBar().setTitle(
				MainActivity.agent.getString("firstName") + " "
						+ MainActivity.agent.getString("lastName"));

		View v = inflater.inflate(R.layout.tabs_contact, container, false);

		prof_pic = (ImageView) v.findViewById(R.id.tabs_contact_profile_pic);
		back_pic = (ImageView) v.findViewById(R.id.tabs_contact_background);
		title = (TextView) v.findViewById(R.id.tabs_contact_title);
		slogan = (TextView) v.findViewById(R.id.tabs_contact_slogan);
		adress = (TextView) v.findViewById(R.id.tabs_contact_adress);
		company = (TextView) v.findViewById(R.id.tabs_contact_company);
		location_text = (TextView) v
				.findViewById(R.id.tabs_contact_location_text);

		// The map is looked up and centred only when the agent has a location.
		ParseGeoPoint gp = (ParseGeoPoint) MainActivity.agent.get("location");
		if (gp != null) {
			map = (MapView) v.findViewById(R.id.map);
			map.getController().setZoom(15);
			map.getController().setCenter(
					new GeoPoint(gp.getLatitude(), gp.getLongitude()));
			map.setBuiltInZoomControls(true);
		}

		call = (ImageButton) v.findViewById(R.id.tabs_contact_call);
		// The same tint string is parsed once for each of the four buttons. Color.parseColor
		// throws IllegalArgumentException on an unrecognised string, which would abort building
		// the whole view.
		String tintColor = VendorActivity.agentTintColor();
		call.setColorFilter(Color.parseColor(tintColor));
		email = (ImageButton) v.findViewById(R.id.tabs_contact_email);
		email.setColorFilter(Color.parseColor(tintColor));

		web = (ImageButton) v.findViewById(R.id.tabs_contact_web);
		web.setColorFilter(Color.parseColor(tintColor));

		add = (ImageButton) v.findViewById(R.id.tabs_contact_add);
		add.setColorFilter(Color.parseColor(tintColor));

		if (MainActivity.agent.has("avatarPhoto")) {
			showPhoto(MainActivity.agent.getParseFile("avatarPhoto"), prof_pic);
		}

		if (MainActivity.agent.has("backgroundPhoto")) {
			showPhoto(MainActivity.agent.getParseFile("backgroundPhoto"), back_pic);
		}

		if (MainActivity.agent.has("title")) {
			// The license number goes on a second line. It is tested with get() != null rather
			// than has(), so when it is absent the second line is left empty.
			title.setText(MainActivity.agent.getString("title") + "\r\n"
					+ ((MainActivity.agent.get("licenseNumber") != null) ? MainActivity.agent
							.getString("licenseNumber") : ""));
		}

		if (MainActivity.agent.has("street")) {
			// Without an officeName, the street stands on the second line under an empty first.
			adress.setText(((MainActivity.agent.get("officeName") != null) ? MainActivity.agent
					.getString("officeName") : "")
					+ "\r\n" + MainActivity.agent.getString("street"));
		}

		// The line is written only when all three fields exist, and there is no space after the
		// comma: city "Austin", state "TX" and postal code "78701" give "Austin,TX 78701".
		if (MainActivity.agent.has("city")
				&& MainActivity.agent.has("state")
				&& MainActivity.agent.has("postalCode")) {
			location_text.setText(MainActivity.agent.getString("city") + ","
					+ MainActivity.agent.getString("state") + " "
					+ MainActivity.agent.getString("postalCode"));
		}

		// Both the add-contact and call buttons depend on phoneNumber. Without it they stay tinted
		// but do nothing when tapped.
		if (MainActivity.agent.has("phoneNumber")) {
			add.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_INSERT);
					intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

					// The phone number is always put in. Email and name are added only when
					// present, and the contact's name is taken from companyName.
					intent.putExtra(Insert.PHONE, MainActivity.agent
							.getString("phoneNumber").trim());

					if (MainActivity.agent.has("email")) {
						intent.putExtra(Insert.EMAIL, MainActivity.agent
								.getString("email").trim());
					}
					if (MainActivity.agent.has("companyName")) {
						intent.putExtra(Insert.NAME, MainActivity.agent
								.getString("companyName").trim());
					}

					startActivity(intent);
				}
			});
			call.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					// ACTION_DIAL opens the dialer with the number filled in without placing the
					// call. Uri.encode escapes characters such as spaces or a leading + inside the
					// tel: URI.
					callIntent
							.setData(Uri.parse("tel:"
									+ Uri.encode(MainActivity.agent
											.getString("phoneNumber")
											.trim())));
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(callIntent);
				}

			});
		}

		if (MainActivity.agent.has("email")) {
			email.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					// The message/rfc822 type limits the chooser to mail apps. EXTRA_EMAIL expects
					// an array of recipient addresses, here just one.
					intent.setType("message/rfc822");
					intent.putExtra(
							Intent.EXTRA_EMAIL,
							new String[] { MainActivity.agent
									.getString("email").trim() });
					startActivity(Intent.createChooser(intent,
							"Send Email"));
				}

			});
		}

		if (MainActivity.agent.has("website")) {
			web.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The website opens inside the app's WebViewActivity, which receives it
					// through the "url" extra.
					Intent i = new Intent(getActivity(),
							WebViewActivity.class);
					i.putExtra("url", MainActivity.agent
							.getString("website"));
					startActivity(i);
				}

			});
		}

		if (MainActivity.agent.has("companyName")) {
			company.setText(MainActivity.agent.getString("companyName"));
		}
		if (MainActivity.agent.has("slogan")) {
			slogan.setText(MainActivity.agent.getString("slogan"));
		}

		return v;
	}

	/**
	 * Fetches the file off the UI thread, then shows it in view. If the fetch fails, the picture
	 * stays empty; the rest of the card is filled all the same.
	 */
	private static void showPhoto(ParseFile file, final ImageView view) {
		file.getDataInBackground(new GetDataCallback() {
			public void done(byte[] data, ParseException e) {
				if (e != null) {
					e.printStackTrace();
					return;
				}
				// decodeByteArray returns null when the bytes are not a decodable image, and
				// setImageBitmap(null) then leaves the view blank.
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

				view.setImageBitmap(bmp);
			}
		});
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		// Views are released before the superclass pause runs.
		freeMemory();

		super.onPause();
	}

	private void freeMemory() {
		Log.d(TAG, "freeMemory");
		// Each field is nulled after clearing, so a second onPause skips it.
		if (prof_pic != null) {
			prof_pic.setBackgroundDrawable(null);
			prof_pic = null;
		}

		if (back_pic != null) {
			back_pic.setBackgroundDrawable(null);
			back_pic = null;
		}

		if (location != null) {
			location.setBackgroundDrawable(null);
			location = null;
		}
	}
}
