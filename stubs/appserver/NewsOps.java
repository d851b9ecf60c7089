// Part of the app's server stand-in (see AppServer): news, discounts and events (news, dis, act of news_list and act_list).
package appserver;

import java.util.ArrayList;
import java.util.List;

class NewsOps extends Ops {
	@Override
	Object answer(Request r) {
		String p = r.p();
		if (!p.equals("news") && !p.equals("dis") && !p.equals("act")) return null;
		if (r.path.equals("/data")) return list(r, p);
		if (r.path.equals("/page_d")) return page(p, data().find(p, "id", r.get("id")));
		return null;
	}

	/**
	 * The rows of the city (and the town of their place) when sent, newest first. With s: page on
	 * of s rows, "@" alone after the last; without s (card_list): all of them.
	 * news: ids@titles@dates; dis, act: ids@titles@L3 ids@dates@L3 names.
	 */
	private static String list(Request r, String table) {
		List<Data.Row> rows = new ArrayList<Data.Row>();
		for (Data.Row row : data().rows(table)) {
			if (!r.get("city").isEmpty() && !row.s("city").equals(r.get("city"))) continue;
			if (!r.get("town").isEmpty() && !table.equals("news") && !r.get("town").equals(place(row).s("town"))) continue;
			rows.add(row);
		}
		rows.sort((a, b) -> a.s("date").equals(b.s("date")) ? b.i("id") - a.i("id") : b.s("date").compareTo(a.s("date")));
		if (!r.get("s").isEmpty()) {
			int s = r.getInt("s", 15), from = r.getInt("on", 0) * s;
			rows = from >= rows.size() ? new ArrayList<Data.Row>() : rows.subList(from, Math.min(from + s, rows.size()));
		}
		if (rows.isEmpty()) return "@";
		List<String> ids = new ArrayList<String>(), titles = new ArrayList<String>(), dates = new ArrayList<String>(),
				L3s = new ArrayList<String>(), names = new ArrayList<String>();
		for (Data.Row row : rows) {
			ids.add(row.s("id"));
			titles.add(row.s("title"));
			dates.add(row.s("date"));
			if (table.equals("news")) continue;
			L3s.add(row.s("L3"));
			names.add(place(row).s("name"));
		}
		if (table.equals("news")) return String.join(",", ids) + "@" + String.join(",", titles) + "@" + String.join(",", dates);
		return String.join(",", ids) + "@" + String.join(",", titles) + "@" + String.join(",", L3s) + "@"
				+ String.join(",", dates) + "@" + String.join(",", names);
	}

	/** The place of a discount or event (an empty row when it has none). */
	private static Data.Row place(Data.Row row) {
		Data.Row place = data().find("place", "L3", row.s("L3"));
		return place == null ? new Data.Row() : place;
	}

	/** web_view's page of one news item, discount or event; null (not found) for an unknown id. */
	private static String page(String table, Data.Row row) {
		if (row == null) return null;
		String where = table.equals("news") ? "" : "<h3>" + place(row).s("name") + "</h3>";
		return "<html><head><meta charset=\"UTF-8\"><title>" + row.s("title") + "</title></head><body>"
				+ "<h2>" + row.s("title") + "</h2>" + where + "<p>" + row.s("date") + "</p><p>" + row.s("body") + "</p></body></html>";
	}
}
