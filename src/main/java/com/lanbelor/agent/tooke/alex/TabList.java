package com.lanbelor.agent.tooke.alex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Lists the agent's vendors as one Vendor view per category. A spinner filters the list by region.
 */
public class TabList extends Fragment implements
		AdapterView.OnItemSelectedListener {

	// contains generic information for a certain category (name, color, etc)
	// every other object in the list is a business corresponding to the
	// category
	HashMap<String, LinkedList<ParseObject>> info = new HashMap<String, LinkedList<ParseObject>>();

	/**
	 * The fragment keeps it, so it outlives the fragment's view. populateVendorsFromParse then
	 * reattaches it instead of querying again.
	 */
	public LinearLayout list;
	ArrayList<ParseObject> allObjects = new ArrayList<ParseObject>();
	private Spinner spinner;
	/**
	 * Shared by every instance. Entry 0, "All Regions", means no filter; each region name is added
	 * only once.
	 */
	private static ArrayList<String> regionList = new ArrayList<String>() {
		{
			add("All Regions");
		}
	};
	/**
	 * Set only after a load finds at least one region beyond "All Regions".
	 */
	static boolean hasRegions = false;
	private String selectedRegion = "All Regions";

	public static Vendor active;
	/**
	 * This is the page size. A page shorter than this ends paging.
	 */
	int limit = 1000;
	int skip = 0;

	/**
	 * The choice is stored in DIZ_PREFS under selectedRegion. Selecting the current region again
	 * does nothing.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		String item = (String) parent.getItemAtPosition(pos);
		System.out.println("Selected... " + item);
		if (!item.equals(selectedRegion)) {
			selectedRegion = item;
			// write to prefs
			SharedPreferences pref = getActivity().getSharedPreferences(
					"DIZ_PREFS", Context.MODE_PRIVATE);
			SharedPreferences.Editor edt = pref.edit();
			edt.putString("selectedRegion", selectedRegion);
			edt.commit();

			// hide vendors which are not contained by region
			int catCount = list.getChildCount();
			for (int i = 0; i < catCount; i++) {
				View v = list.getChildAt(i);
				// Only Vendor children are filtered; other child views keep their visibility.
				if (v.getClass().getSimpleName().equals("Vendor")) {
					Vendor vendor = (Vendor) v;
					// default hide all categories
					vendor.setVisibility(View.GONE);
					// view categories based on selected region

					// A category becomes visible if any of its businesses matches. Later matches
					// only set it visible again.
					for (ParseObject business : vendor.buisnesses) {

						// This list is filled while loading. Businesses without regions hold only
						// "", so they match only "All Regions".
						List businessRegions = business.getList("region");
						if (selectedRegion.equals("All Regions")
								|| businessRegions.contains(selectedRegion)) {

							System.out.println("cat... "
									+ vendor.category.getString("name"));
							vendor.setVisibility(View.VISIBLE);
						}
					}
				}
			}

		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("TabList onCreateView");
		System.out.println("selectedRegion: " + selectedRegion);

		getActivity().getActionBar().setTitle(
				MainActivity.agent.getString("firstName") + "'s List");

		View v = inflater.inflate(R.layout.tabs_list, container, false);

		// This must run before list is assigned below, because a null list is what triggers the
		// first query. On later visits it reuses the kept list.
		populateVendorsFromParse(v);

		list = (LinearLayout) v.findViewById(R.id.tabs_list_view);

		spinner = (Spinner) v.findViewById(R.id.spinner);
		if (hasRegions) {
			spinner.setVisibility(View.VISIBLE);
		} else {
			spinner.setVisibility(View.GONE);
		}

		spinner.setOnItemSelectedListener(this);

		// Spinner adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity().getApplicationContext(), R.layout.my_spinner,
				regionList);

		spinner.setAdapter(adapter);

		return v;
	}

	public void hideShowCategories(View v) {

	}

	public void populateVendorsFromParse(View v) {
		System.out.println("Starting populateVendorsFromParse");
		if (list != null) {
			System.out
					.println("list is already populated, returning without query.");
			// The kept list may still belong to the old layout. addView then throws
			// IllegalStateException, so the old parent is emptied first.
			try {
				((ViewGroup) v).removeAllViews();
				((ViewGroup) v).addView(list);
			} catch (IllegalStateException e) {
				((ViewGroup) list.getParent()).removeAllViews();
				((ViewGroup) v).addView(list);
			}
			if (hasRegions) {
				spinner = (Spinner) v.findViewById(R.id.spinner);
				spinner.setVisibility(View.VISIBLE);
			}
		} else {

			ParseQuery<ParseObject> query = ParseQuery
					.getQuery("VendorListObject");
			query.whereEqualTo("agent", MainActivity.agent);
			query.include("business");
			query.include("category");
			query.include("regions");
			query.orderByAscending("business");
			query.setLimit(limit);
			// The filters here must match the paging query in getallobjects.
			query.findInBackground(getallobjects());
		}
	}

	// groups the loaded vendors by category and adds them to the list
	// in sorted order
	public void doPopulateVendorsFromParse() {
		System.out.println("Starting doPopulateVendorsFromParse");
		// An empty result leaves the list empty and shows a toast.
		if (allObjects.size() > 0) {

			// loop through all vendors and put them in the hash table
			for (int vn = 0; vn < allObjects.size(); vn++) {
				System.out.println("Vendor #" + vn);
				ParseObject vendor = allObjects.get(vn);
				ParseObject business = (ParseObject) vendor.get("business");
				ParseObject category = (ParseObject) vendor.get("category");
				ArrayList regions = (ArrayList) vendor.get("regions");

				// Vendors without a business or a category are skipped entirely, including their
				// regions.
				if (business == null || category == null) {
					Log.i("", "*** business or category is null: " + vendor.getObjectId());
				} else {
					try {
						System.out.println("Vendor #" + vn + " Cat:"
								+ category.getString("name") + " Biz: "
								+ business.getString("name"));
					} catch (Exception e1) {
						System.out
								.println("Exception getting vendor details.");
					}
					// add regions to spinner
					if (regions != null) {
						Log.i("regions size", Integer.toString(regions.size()));
						for (int regionIndex = 0; regionIndex < regions.size(); regionIndex++) {
							try {
								// Only ParseObject entries count. Each region name is appended to
								// the business's local "region" list.
								if (regions.get(regionIndex).getClass()
										.equals(ParseObject.class)) {
									ParseObject region = (ParseObject) regions
											.get(regionIndex);
									String regionName = region
											.getString("name");
									if (!regionList.contains(regionName)) {
										regionList.add(regionName);
									}
									business.add("region", regionName);
								}
							} catch (Exception ex) {
								System.out.println(ex.getMessage());
							}
						}

					}
					if (business.getList("region") == null) {
						// The placeholder "" keeps getList from returning null for businesses
						// without regions.
						business.add("region", "");

					}

					// only keep the vendor if it is in the selected region
					// or all regions are selected
					List businessRegions = business.getList("region");

					// Filters by the region selected at load time, restored from the field's
					// current value.
					if (businessRegions.contains(selectedRegion)
							|| selectedRegion.equals("All Regions")) {

						// Categories are keyed by name, so two categories with the same name share
						// one list headed by the first.
						if (!info.containsKey(category.getString("name"))
								&& business != null) {
							LinkedList<ParseObject> list = new LinkedList<ParseObject>();
							list.add(category);
							list.add(business);
							info.put(category.getString("name"), list);
							Log.i("", "added new category");
						} else {
							info.get(category.getString("name")).add(business);
							Log.i("", "added new business");
						}
					}
				}
			}

			System.out.println("ZZ Added All Vendors Count:"
					+ allObjects.size());

			// time to fully order the category list
			ArrayList<ParseObject> allCategories = new ArrayList<ParseObject>();

			// first we remove the unordered headers from the lists and put the
			// into an allCategories:
			Iterator<String> keys = info.keySet().iterator();
			while (keys.hasNext()) {
				// Strips the header, so after this loop info holds only businesses.
				ParseObject category = info.get(keys.next()).removeFirst();
				allCategories.add(category);
			}

			// then we convert into an array for sorting
			ParseObject[] catArray = allCategories.toArray(new ParseObject[allCategories.size()]);

			// sort the categories a-z by name
			Arrays.sort(catArray, new Comparator<ParseObject>() {

				@Override
				public int compare(ParseObject o1, ParseObject o2) {
					String o1n = o1.getString("name");
					String o2n = o2.getString("name");
					// A missing name sorts as "", before every named category.
					if (o1n == null) {
						o1n = "";
					}
					if (o2n == null) {
						o2n = "";
					}
					return o1n.compareTo(o2n);

				}
			});

			// add a vendor view for each category in sorted order
			for (int i = 0; i < catArray.length; i++) {
				ParseObject category = catArray[i];
				// used to sort the vendor list
				LinkedList<ParseObject> businesses = info.get(category
						.getString("name"));

				if (businesses != null) {
					Collections.sort(businesses, new BusinessObjectComparator());
					try {
						// A failing Vendor constructor skips only that category.
						list.addView(new Vendor(list.getContext(), category, businesses));
					} catch (Exception ex) {
						System.out.println(ex.getMessage());
						ex.printStackTrace();
					}
				}
			}

			// Size 1 means only "All Regions" exists, so the spinner stays hidden.
			if (regionList.size() > 1) {
				spinner.setVisibility(View.VISIBLE);
				hasRegions = true;
			}
		} else {
			Toast.makeText(getActivity(), "Unable to load vendors.",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Collects pages into allObjects and builds the list once the last page arrives.
	 */
	private FindCallback<ParseObject> getallobjects() {
		return new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> list, ParseException e) {
				// a failed query returns no list; show what has been loaded
				if (list == null) {
					doPopulateVendorsFromParse();
					return;
				}
				allObjects.addAll(list);

				System.out.println("AAA allObjects.size: "
						+ allObjects.size());

				// if returned list is less than the limit all possible
				// objects have been obtained
				if (list.size() == limit) {

					// query the next page
					skip = skip + limit;
					ParseQuery<ParseObject> query = ParseQuery
							.getQuery("VendorListObject");
					query.whereEqualTo("agent", MainActivity.agent);
					query.include("business");
					query.include("category");
					query.include("regions");
					query.orderByAscending("business");
					// Skip advances by limit on each page: 0, then 1000, then 2000.
					query.setSkip(skip);
					query.setLimit(limit);
					query.findInBackground(getallobjects());

				} else {

					// build the fragment
					System.out.println("ZZZ allObjects.size: "
							+ allObjects.size());
					doPopulateVendorsFromParse();

				}

			}
		};
	}

}
