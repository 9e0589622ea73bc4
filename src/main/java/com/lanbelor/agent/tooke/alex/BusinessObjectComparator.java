package com.lanbelor.agent.tooke.alex;

import com.parse.ParseObject;

import java.util.Comparator;

/**
 * Orders businesses A-Z by the name their row shows: the name, else the company. A missing one
 * sorts as "".
 */
public class BusinessObjectComparator implements Comparator<ParseObject> {

	@Override
	public int compare(ParseObject o1, ParseObject o2) {
		return shownName(o1).compareTo(shownName(o2));
	}

	private static String shownName(ParseObject business) {
		String name = business.getString("name");
		if (name == null || name.trim().length() == 0) {
			name = business.getString("company");
		}
		return name == null ? "" : name;
	}
}
