// Part of the app's server stand-in (see AppServer): reviews, the chat board, the profile, VIP cards and the coupon lists of card_list.
package appserver;

class ClubOps extends Ops {
	@Override
	Object answer(Request r) {
		return null;
	}
}
