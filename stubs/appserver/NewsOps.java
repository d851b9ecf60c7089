// Part of the app's server stand-in (see AppServer): news, discounts and events (news, dis, act of news_list and act_list).
package appserver;

class NewsOps extends Ops {
	@Override
	Object answer(Request r) {
		return null;
	}
}
