// Part of the app's server stand-in (see AppServer): the lists of places (near, scenic, search, near_vip, near_vip_ieb, L3_pic) and the category screens (L1, L2).
package appserver;

class PlaceOps extends Ops {
	@Override
	Object answer(Request r) {
		return null;
	}
}
