// Part of the app's server stand-in (see AppServer): one area of the server's operations.
package appserver;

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
}
