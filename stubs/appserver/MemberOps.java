// Part of the app's server stand-in (see AppServer): log-in (mmblog, checksum), favourites, the Facebook log-in addresses and the register and forgotten-password pages.
package appserver;

class MemberOps extends Ops {
	@Override
	Object answer(Request r) {
		return null;
	}
}
