// Stand-in for the map library's Projection (the real map service can't be had here): a plain
// equirectangular projection around the MapView's centre, 256 * 2^zoom pixels to 360 degrees.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) { this.mapView = mapView; }

	private double pixelsPerDegree() { return 256.0 * Math.pow(2, mapView.zoom) / 360.0; }

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) out = new Point();
		double scale = pixelsPerDegree() / 1E6;
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + (in.getLongitudeE6() - mapView.center.getLongitudeE6()) * scale);
		out.y = (int) Math.round(mapView.getHeight() / 2.0 - (in.getLatitudeE6() - mapView.center.getLatitudeE6()) * scale);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double scale = 1E6 / pixelsPerDegree();
		return new GeoPoint((int) Math.round(mapView.center.getLatitudeE6() - (y - mapView.getHeight() / 2.0) * scale),
				(int) Math.round(mapView.center.getLongitudeE6() + (x - mapView.getWidth() / 2.0) * scale));
	}
}
