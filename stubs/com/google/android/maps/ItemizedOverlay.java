// Stand-in for the map library's ItemizedOverlay (the real map service can't be had here): draws
// a marker for each item and hands a tap on a marker to onTap(index).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) { this.defaultMarker = defaultMarker; }

	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) items.add(createItem(i));
	}

	protected boolean onTap(int index) { return false; }

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing here, unlike the library, which draws each marker's
		// shadow.
		if (shadow) return;
		Point pt = new Point();
		for (Item item : items) {
			mapView.getProjection().toPixels(item.getPoint(), pt);
			canvas.save();
			canvas.translate(pt.x, pt.y);
			// Every item gets the default marker, where the library would use an item's own
			// marker.
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(point, null), pt = new Point();
		Rect bounds = defaultMarker.getBounds();
		for (int i = items.size() - 1; i >= 0; i--) {
			mapView.getProjection().toPixels(items.get(i).getPoint(), pt);
			if (bounds.contains(tap.x - pt.x, tap.y - pt.y)) return onTap(i);
		}
		return false;
	}
}
