// Part of the app's server stand-in (see AppServer): the place page (L3, L3_content, album, hotel), the map (near_map, L2gps) and the pages that web_view shows.
package appserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class PageOps extends Ops {
	@Override
	Object answer(Request r) {
		if (r.path.equals("/page")) return page(r);
		if (!r.path.equals("/data")) return null;
		Data.Row place = data().find("place", "L3", r.get("L3"));
		switch (r.p()) {
		case "L3":
			if (place == null) return "";
			// name, tel, (unused: the sub-category), x, y, location_type, address, tags, fax, mobile, grade
			return String.join(",", place.s("name"), place.s("tel"), place.s("L2"), place.s("x"), place.s("y"), place.s("loc"),
					place.s("addr"), orNone(place.s("tags")), place.s("fax"), place.s("mobile"), grade(place.s("L3")));
		case "L3_content":
			// five titles and five contents; " " fills what the place lacks (the app hides entries of 2 characters or fewer)
			List<String> titles = new ArrayList<String>(), contents = new ArrayList<String>();
			for (Data.Row s : data().where("section", "L3", r.get("L3"))) {
				if (titles.size() == 5) break;
				titles.add(orNone(s.s("title")));
				contents.add(orNone(s.s("content")));
			}
			while (titles.size() < 5) {
				titles.add(" ");
				contents.add(" ");
			}
			return String.join(",", titles) + "@#" + String.join(",", contents);
		case "album":
			if (place == null) return "";
			List<String> urls = new ArrayList<String>();
			for (int i = 1; i <= place.i("pics"); i++) urls.add(AppServer.pictureUrl("place" + place.s("L3") + "_" + i));
			return String.join(",", urls);
		case "hotel":
			return place != null && place.s("hotel").equals("1") ? "1" : "0";
		case "near_map":
			return nearMap(r);
		case "L2gps":
			return l2gps(r);
		default:
			return null;
		}
	}

	private static String orNone(String s) {
		return s.isEmpty() ? " " : s;
	}

	/** The s places nearest to x, y: id@name@distance@x@y@L1, nearest first. */
	private static String nearMap(Request r) {
		final double x, y;
		try {
			x = Double.parseDouble(r.get("x"));
			y = Double.parseDouble(r.get("y"));
		} catch (NumberFormatException e) {
			return "";
		}
		List<Data.Row> places = new ArrayList<Data.Row>(data().rows("place"));
		Collections.sort(places, Comparator.comparingDouble(p -> metres(x, y, p.d("x"), p.d("y"))));
		places = places.subList(0, Math.min(places.size(), r.getInt("s", 30)));
		if (places.isEmpty()) return "";
		List<String> distances = new ArrayList<String>();
		for (Data.Row p : places) distances.add(String.valueOf((int) metres(x, y, p.d("x"), p.d("y"))));
		return column(places, "L3") + "@" + column(places, "name") + "@" + String.join(",", distances) + "@"
				+ column(places, "x") + "@" + column(places, "y") + "@" + column(places, "L1");
	}

	/**
	 * The places of sub-category L2 in the town, or in the city when the town has none, or all of
	 * them when the city has none either (the app reads at least one place): id@name@x@y.
	 */
	private static String l2gps(Request r) {
		List<Data.Row> all = data().where("place", "L2", r.get("L2")), inCity = new ArrayList<Data.Row>(), inTown = new ArrayList<Data.Row>();
		for (Data.Row p : all) {
			if (!p.s("city").equals(r.get("city"))) continue;
			inCity.add(p);
			if (p.s("town").equals(r.get("town"))) inTown.add(p);
		}
		List<Data.Row> places = !inTown.isEmpty() ? inTown : !inCity.isEmpty() ? inCity : all;
		if (places.isEmpty()) return "";
		return column(places, "L3") + "@" + column(places, "name") + "@" + column(places, "x") + "@" + column(places, "y");
	}

	private static String column(List<Data.Row> rows, String column) {
		List<String> values = new ArrayList<String>();
		for (Data.Row row : rows) values.add(row.s(column));
		return String.join(",", values);
	}

	/** web_view's page of a place: p = grade, hotel, food, vipdis, dis, act or tra, with L3. */
	private static String page(Request r) {
		String p = r.p();
		String title;
		switch (p) {
		case "grade": title = "評鑑"; break;
		case "hotel": title = "住宿"; break;
		case "food": title = "美食"; break;
		case "vipdis": title = "vip優惠"; break;
		case "dis": title = "優惠"; break;
		case "act": title = "活動"; break;
		case "tra": title = "交通"; break;
		default: return null;
		}
		Data.Row place = data().find("place", "L3", r.get("L3"));
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>");
		if (place == null) return html.append("<p>查無此店家</p></body></html>").toString();
		html.append("<h2>").append(esc(place.s("name"))).append(" ").append(title).append("</h2>");
		html.append("<p>地址：").append(esc(place.s("addr"))).append("<br>電話：").append(esc(place.s("tel"))).append("</p>");
		String L3 = place.s("L3");
		switch (p) {
		case "grade":
			List<Data.Row> reviews = data().where("review", "L3", L3);
			html.append("<p>平均 ").append(grade(L3)).append(" 顆星，共 ").append(reviews.size()).append(" 則評鑑</p>");
			for (Data.Row review : reviews) {
				Data.Row member = data().find("member", "email", review.s("email"));
				html.append("<div class=\"review\"><b>").append(esc(member == null ? "會員" : member.s("nickname"))).append("</b> ")
						.append(esc(review.s("star"))).append(" 顆星 ").append(esc(review.s("date"))).append("<br>")
						.append(esc(review.s("content"))).append("</div>");
			}
			break;
		case "hotel":
			html.append(place.s("hotel").equals("1") ? "<p>本店提供線上訂房，請來電或傳真預約。</p>" : "<p>本店未提供線上訂房，請來電洽詢。</p>");
			html.append("<p>傳真：").append(esc(place.s("fax"))).append("<br>手機：").append(esc(place.s("mobile"))).append("</p>");
			break;
		case "food":
		case "tra":
			// the transport page takes the place's 交通 section, the food page its other sections
			for (Data.Row s : data().where("section", "L3", L3))
				if (s.s("title").startsWith("交通") == p.equals("tra"))
					html.append("<h3>").append(esc(s.s("title"))).append("</h3><p>").append(esc(s.s("content"))).append("</p>");
			if (p.equals("tra"))
				html.append("<p>座標：").append(esc(place.s("y"))).append(", ").append(esc(place.s("x"))).append("</p>");
			break;
		case "vipdis":
			html.append(place.s("vip").equals("1") ? "<p>" + esc(place.s("partner")) + "：出示會員卡享會員優惠。</p>" : "<p>本店目前沒有 vip 優惠。</p>");
			break;
		case "dis":
		case "act":
			List<Data.Row> items = data().where(p, "L3", L3);
			if (items.isEmpty()) html.append("<p>目前沒有").append(title).append("。</p>");
			for (Data.Row item : items)
				html.append("<div class=\"item\"><b>").append(esc(item.s("title"))).append("</b> ").append(esc(item.s("date")))
						.append("<br>").append(esc(item.s("body"))).append("</div>");
			break;
		}
		return html.append("</body></html>").toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
