// Part of the app's server stand-in (see AppServer): the main screen's calls, the version row, the
// ad banner and its clicks, and the analytics of users who are not logged in.
package appserver;

import java.util.List;

class MainOps extends Ops {
	@Override
	Object answer(Request r) {
		if (!r.path.equals("/data")) return null;
		switch (r.p()) {
		case "info":
			Data.Row info = data().rows("info").get(0);
			return info.s("ver_code") + "@" + info.s("ver_name") + "@" + info.s("ad_switch") + "@" + info.s("message");
		case "mobile_ad":
			List<Data.Row> ads = data().rows("ad");
			if (ads.isEmpty()) return "";
			Data.Row ad = ads.get(0);
			return ad.s("idc") + "@" + AppServer.pictureUrl(ad.s("pic")) + "@" + ad.s("link");
		case "mobile_ad_click":
			Data.Row clicked = data().find("ad", "idc", r.get("idc"));
			if (clicked == null) return "0";
			clicked.put("clicks", String.valueOf(clicked.i("clicks") + 1));
			return clicked.s("clicks");
		case "analytics":
			data().add("analytics", r.get("ver"), r.get("sdk_ver"), r.get("model"), r.get("w"), r.get("h"),
					r.get("location_type"), r.get("town_code"), r.get("email"), r.get("x"), r.get("y"));
			return "1";
		default:
			return null;
		}
	}
}
