// Stand-in for the map library's MapView (the real map renderer and service can't be had here):
// keeps centre, zoom, the satellite and traffic flags and the overlays, draws the overlays over a
// plain background, and hands a tap to the overlays, topmost first.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 15;
	private boolean satellite, traffic;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() { return overlays; }

	public MapController getController() { return controller; }

	public Projection getProjection() { return projection; }

	public int getMaxZoomLevel() { return 21; }

	public int getZoomLevel() { return zoom; }

	public void setSatellite(boolean on) { satellite = on; invalidate(); }

	public void setTraffic(boolean on) { traffic = on; invalidate(); }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {}

	@Override
	protected void onDraw(Canvas canvas) {
		// A flat colour stands in for the map or satellite tiles.
		canvas.drawColor(satellite ? Color.rgb(70, 90, 60) : Color.rgb(232, 228, 216));
		if (traffic) canvas.drawColor(Color.argb(40, 255, 0, 0));
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) overlay.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lift counts, as a tap, and the map never pans or zooms by touch, unlike
		// the library's MapView.
		if (event.getAction() != MotionEvent.ACTION_UP) return true;
		GeoPoint point = projection.fromPixels((int) event.getX(), (int) event.getY());
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTap(point, this)) return true;
		}
		return true;
	}
}
