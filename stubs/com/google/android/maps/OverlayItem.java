// Stand-in for the map library's OverlayItem (the real map service can't be had here): one marker's point, title and snippet.
package com.google.android.maps;

/**
 * Has no getMarker or setMarker, unlike the map library's OverlayItem.
 */
public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle, mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() { return mPoint; }

	public String getTitle() { return mTitle; }

	public String getSnippet() { return mSnippet; }
}
