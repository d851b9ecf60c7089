// Part of the app's server stand-in (see AppServer): the place page (L3, L3_content, album, hotel), the map (near_map, L2gps) and the pages that web_view shows.
package appserver;

class PageOps extends Ops {
	@Override
	Object answer(Request r) {
		return null;
	}
}
