// Part of the app's server stand-in (see AppServer): log-in (mmblog, checksum), favourites, the
// Facebook log-in addresses and the register and forgotten-password pages.
package appserver;

import java.util.UUID;

class MemberOps extends Ops {
	@Override
	Object answer(Request r) {
		if (!r.path.equals("/data")) return null;
		switch (r.p()) {
		case "mmblog":
			for (Data.Row m : data().where("member", "email", r.get("email"))) {
				if (!m.s("pwd").equals(r.get("pwd"))) continue;
				String checksum = UUID.randomUUID().toString().replace("-", "");
				data().add("session", checksum, m.s("email"));
				return checksum;
			}
			return "";
		case "checksum":
			return memberOf(r) == null ? "0" : "1";
		default:
			return null;
		}
	}
}
