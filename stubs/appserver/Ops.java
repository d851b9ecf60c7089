// Part of the app's server stand-in (see AppServer): one area of the server's operations.
package appserver;

import java.util.List;
import java.util.Locale;

abstract class Ops {
	/**
	 * The reply to a request of this area: a text (a page for paths other than /data) or a
	 * picture's bytes; null when the request is not this area's.
	 */
	abstract Object answer(Request r);

	static Data data() {
		return AppServer.data;
	}

	/** The e-mail of the member whose log-in token the request's checksum is; null for none. */
	static String memberOf(Request r) {
		Data.Row session = data().find("session", "checksum", r.get("checksum"));
		return session == null ? null : session.s("email");
	}

	/** Great-circle distance in metres between two points given as longitude and latitude. */
	static double metres(double x1, double y1, double x2, double y2) {
		double la1 = Math.toRadians(y1), la2 = Math.toRadians(y2), dLa = la2 - la1, dLo = Math.toRadians(x2 - x1);
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** The mean of the place's review stars, "0" when it has none. */
	static String grade(String L3) {
		List<Data.Row> reviews = data().where("review", "L3", L3);
		if (reviews.isEmpty()) return "0";
		double sum = 0;
		for (Data.Row review : reviews) sum += review.d("star");
		return String.format(Locale.ROOT, "%.1f", sum / reviews.size());
	}
}
