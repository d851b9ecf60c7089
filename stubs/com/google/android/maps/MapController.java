// Stand-in for the map library's MapController (the real map service can't be had here): moves and zooms its MapView.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) { this.mapView = mapView; }

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(1, Math.min(zoomLevel, mapView.getMaxZoomLevel()));
		mapView.invalidate();
		return mapView.zoom;
	}
}
