// Part of the app's server stand-in (see AppServer): the lists of places (near, scenic, search, near_vip, near_vip_ieb, L3_pic) and the category screens (L1, L2).
package appserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

class PlaceOps extends Ops {
	/** Rows of a page when the request names no size (search sends no s). */
	static final int PAGE = 15;

	@Override
	Object answer(Request r) {
		if (!r.path.equals("/data")) return null;
		switch (r.p()) {
		case "near_list":
			return list(r, place -> inL1(r, place));
		case "scenic":
			return list(r, place -> inL1(r, place) && inArea(r, place));
		case "search":
			return list(r, place -> inL1(r, place) && (place.s("name").contains(r.get("k")) || place.s("addr").contains(r.get("k"))));
		case "near_vip":
			return list(r, place -> inL1(r, place) && place.s("vip").equals("1"));
		case "near_vip_ieb":
			return list(r, place -> place.s("ieb").equals("1") && place.s("city").equals(r.get("city")));
		case "L3_pic":
			return data().find("place", "L3", r.get("L3")) == null ? null : AppServer.picture("L3_" + r.get("L3"));
		case "L1":
			List<String> ids = new ArrayList<String>(), names = new ArrayList<String>();
			for (Data.Row c : data().where("category", "L1", r.get("L1"))) {
				for (Data.Row place : data().where("place", "L2", c.s("L2"))) {
					if (!inCityTown(r, place)) continue;
					ids.add(c.s("L2"));
					names.add(c.s("name"));
					break;
				}
			}
			return ids.isEmpty() ? "" : String.join(",", ids) + "@" + String.join(",", names);
		case "L2":
			ids = new ArrayList<String>();
			names = new ArrayList<String>();
			for (Data.Row place : data().where("place", "L2", r.get("L2"))) {
				if (!inCityTown(r, place)) continue;
				ids.add(place.s("L3"));
				names.add(place.s("name"));
			}
			return ids.isEmpty() ? "" : String.join(",", ids) + "@" + String.join(",", names);
		default:
			return null;
		}
	}

	/** The place's top category is one of the request's comma list L1. */
	private static boolean inL1(Request r, Data.Row place) {
		return Arrays.asList(r.get("L1").split(",")).contains(place.s("L1"));
	}

	/** The place lies in one of the postal codes town_code, or else in city (and town, when sent). */
	private static boolean inArea(Request r, Data.Row place) {
		if (!r.get("town_code").isEmpty()) return Arrays.asList(r.get("town_code").split(",")).contains(place.s("town_code"));
		return inCityTown(r, place);
	}

	private static boolean inCityTown(Request r, Data.Row place) {
		return place.s("city").equals(r.get("city")) && (r.get("town").isEmpty() || place.s("town").equals(r.get("town")));
	}

	/**
	 * Page `on` (from 0) of s rows of the places that pass, nearest to x/y first, as 8 sections:
	 * ids, names, distances in metres, coordinate flags, offer counts, grades, grade counts and
	 * partner texts; "" past the last page.
	 */
	private static String list(Request r, Predicate<Data.Row> filter) {
		double x = Double.parseDouble(r.get("x")), y = Double.parseDouble(r.get("y"));
		List<Data.Row> places = new ArrayList<Data.Row>();
		for (Data.Row place : data().rows("place")) if (filter.test(place)) places.add(place);
		places.sort(Comparator.comparingDouble(place -> metres(x, y, place.d("x"), place.d("y"))));
		int s = r.getInt("s", PAGE), from = r.getInt("on", 0) * s;
		if (s < 1 || from < 0 || from >= places.size()) return "";
		List<List<String>> sections = new ArrayList<List<String>>();
		for (int i = 0; i < 8; i++) sections.add(new ArrayList<String>());
		for (Data.Row place : places.subList(from, Math.min(from + s, places.size()))) {
			sections.get(0).add(place.s("L3"));
			sections.get(1).add(place.s("name"));
			sections.get(2).add(String.valueOf(Math.round(metres(x, y, place.d("x"), place.d("y")))));
			sections.get(3).add(place.s("loc"));
			sections.get(4).add(String.valueOf(data().where("dis", "L3", place.s("L3")).size()));
			sections.get(5).add(grade(place.s("L3")));
			sections.get(6).add(String.valueOf(data().where("review", "L3", place.s("L3")).size()));
			sections.get(7).add(place.s("partner").isEmpty() ? " " : place.s("partner"));
		}
		StringBuilder reply = new StringBuilder();
		for (List<String> section : sections) reply.append(reply.length() == 0 ? "" : "@").append(String.join(",", section));
		return reply.toString();
	}
}
