/*
 * Exercises map_view in its four entry modes (near, L3, favority and no extras) and the compass
 * screen under Robolectric against AppServer. Tests build map_view from name/value extras and read
 * the markers back from its MapOverlay instances. A marker is tapped by sending touch events at
 * its projected pixel, then the dialog items and the next Intent are checked. Zoom is checked
 * through pixel distances between two markers. Location readings go through the shadow
 * LocationManager and an idled main looper.
 */
package tw.belmetor.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.belmetor.m.UiWait.until;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import appserver.AppServer;

import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The map screen (map_view, MapOverlay) in its four modes, and the compass, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MapTest {
	@BeforeClass
	public static void server() throws Exception {
		AppServer.start();
	}

	@Before
	public void state() throws Exception {
		// map_view reads these as globals, and earlier tests may have changed them. Each test
		// therefore starts with the device at 120.6405, 24.1810, no marked place and the town
		// centre fields set to a single space.
		AppServer.reset();
		static_var.x = "120.6405";
		static_var.y = "24.1810";
		static_var.L3 = null;
		static_var_g.town_x = " ";
		static_var_g.town_y = " ";
		static_var_g.is_exit = false;
	}

	static map_view map(String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), map_view.class);
		// Extras are read as name, value pairs and need an even count. For example,
		// map("p","L3","L3_id","4") puts p=L3 and L3_id=4.
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(map_view.class, intent).setup().get();
	}

	/** The markers on the map, once each: the items of its MapOverlays. */
	static List<OverlayItem> markers(map_view a) {
		List<OverlayItem> items = new ArrayList<OverlayItem>();
		List<Overlay> seen = new ArrayList<Overlay>();
		for (Overlay o : a.mapView.getOverlays()) {
			// seen stops an overlay that appears more than once in the list from adding its items
			// twice. Overlays other than MapOverlay are skipped.
			if (!(o instanceof MapOverlay) || seen.contains(o)) continue;
			seen.add(o);
			for (int i = 0; i < ((MapOverlay) o).size(); i++) items.add(((MapOverlay) o).createItem(i));
		}
		return items;
	}

	static List<String> titles(map_view a) {
		List<String> titles = new ArrayList<String>();
		for (OverlayItem item : markers(a)) titles.add(item.getTitle());
		return titles;
	}

	static OverlayItem marker(map_view a, String title) {
		for (OverlayItem item : markers(a)) if (item.getTitle().equals(title)) return item;
		return null;
	}

	/** A finger's tap on the marker's icon; returns the dialog it opens. */
	static AlertDialog tap(map_view a, OverlayItem item) {
		Point pt = a.mapView.getProjection().toPixels(item.getPoint(), null);
		long now = SystemClock.uptimeMillis();
		// The touch is raised 8 pixels above the projected point so it lands inside the icon drawn
		// over it. A down followed by an up at the same time makes the tap.
		a.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pt.x, pt.y - 8, 0));
		a.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pt.x, pt.y - 8, 0));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void assertCentred(map_view a, OverlayItem item) {
		Point pt = a.mapView.getProjection().toPixels(item.getPoint(), null);
		// Centred means within one pixel of the middle of mapView on each axis.
		assertEquals(a.mapView.getWidth() / 2.0, pt.x, 1);
		assertEquals(a.mapView.getHeight() / 2.0, pt.y, 1);
	}

	static String extras(Intent intent, String... names) {
		// Gives the target's short class name, then each named extra separated by a space; a
		// missing extra prints as null. For example, an L3_content Intent with p=L3 and L3=7 gives
		// ".L3_content L3 7".
		StringBuilder s = new StringBuilder(intent.getComponent() == null ? "" : intent.getComponent().getShortClassName());
		for (String name : names) s.append(" ").append(intent.getStringExtra(name));
		return s.toString();
	}

	@Test
	public void nearShowsTheNearestPlacesAndAMarkerOpensItsPage() {
		static_var.L3 = "4";
		map_view a = map("p", "near");
		until(() -> a.is_viewed);
		List<String> titles = titles(a);
		// my place (before and after the list), the 30 nearest places, and the marked one (static_var.L3) twice more
		assertEquals(titles.toString(), 34, titles.size());
		assertEquals("[我的位置, 西屯商旅, 逢甲星月民宿, 逢甲星月民宿]", titles.subList(0, 4).toString());
		assertEquals("[淡水阿給, 逢甲星月民宿, 我的位置]", titles.subList(31, 34).toString());
		assertFalse(titles.contains("九份老街") || titles.contains("金山溫泉飯店") || titles.contains("淡水老街"));

		// One zoom-out step comes before the tap, so the projected pixel used by tap is taken at
		// the new zoom.
		a.findViewById(R.id.btn_map_zoom_out).performClick();
		OverlayItem steak = marker(a, "老樹牛排館");
		AlertDialog dialog = tap(a, steak);
		assertEquals("[看介紹, 加入最愛, 路徑規劃]", Arrays.toString(shadowOf(dialog).getItems()));
		// 看介紹 opens L3_content for place 7, 加入最愛 opens login with favority_set and the place's
		// name and coordinates, and 路徑規劃 opens L3_content with p=map.
		shadowOf(dialog).clickOnItem(0);
		assertEquals(".L3_content L3 7", extras(shadowOf(a).getNextStartedActivity(), "p", "L3"));

		shadowOf(tap(a, steak)).clickOnItem(1);
		assertEquals(".login favority_set 老樹牛排館 120.635 24.17", extras(shadowOf(a).getNextStartedActivity(), "p", "cname", "x", "y"));
		shadowOf(tap(a, steak)).clickOnItem(2);
		assertEquals(".L3_content map 7", extras(shadowOf(a).getNextStartedActivity(), "p", "L3"));

		// my own marker: 關於我 and 我目前位置 instead, and no route
		dialog = tap(a, marker(a, "我的位置"));
		assertEquals("[關於我, 加入最愛, 我目前位置]", Arrays.toString(shadowOf(dialog).getItems()));
		// 我目前位置 only moves the map, so no activity is started.
		shadowOf(dialog).clickOnItem(2);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void onePlaceModesShowTheirMarker() {
		// from L3_content's footer
		map_view a = map("p", "L3", "L3_id", "4", "L3_cname", "逢甲星月民宿", "L3_x", "120.645", "L3_y", "24.18");
		OverlayItem place = marker(a, "逢甲星月民宿");
		// In L3 mode the snippet joins id, x and y with commas, and the map starts centred on that
		// place.
		assertEquals("4,120.645,24.18", place.getSnippet());
		assertEquals("[我的位置, 逢甲星月民宿]", titles(a).toString());
		assertCentred(a, place);

		// from login's favourites
		map_view b = map("p", "favority", "cname", "日月潭", "x", "120.916", "y", "23.865", "favority_L3", "19");
		assertEquals("[我的位置, 日月潭]", titles(b).toString());
		// A favourite's 看介紹 uses favority_L3 (19) as the place to open.
		shadowOf(tap(b, marker(b, "日月潭"))).clickOnItem(0);
		assertEquals(".L3_content L3 19", extras(shadowOf(b).getNextStartedActivity(), "p", "L3"));
	}

	@Test
	public void withoutExtrasItShowsTheSubCategorysPlaces() {
		// list2's 地圖: the places of static_var.L2 in the chosen town
		static_var.L2 = "1501";
		static_var.city = "taichung";
		static_var.town = "situn";
		static_var.L3 = "2";
		// With no extras, the markers come from static_var.L2 in the chosen city and town.
		map_view a = map();
		assertEquals("[逢甲夜市, 秋紅谷景觀生態公園, 秋紅谷景觀生態公園, 秋紅谷景觀生態公園, 我的位置]", titles(a).toString());

		// a town without such places: the city's
		static_var.L2 = "401";
		static_var.town = "central";
		assertEquals("[逢甲星月民宿, 新社莊園民宿, 我的位置]", titles(map()).toString());
	}

	@Test
	public void myPlaceZoomMapTypeAndFooterButtons() {
		map_view a = map("p", "L3", "L3_id", "19", "L3_cname", "日月潭", "L3_x", "120.916", "L3_y", "23.865");
		// The 我的位置 button toasts and centres the device marker.
		a.findViewById(R.id.btn_map_me).performClick();
		assertEquals("我的位置", ShadowToast.getTextOfLatestToast());
		assertCentred(a, marker(a, "我的位置"));
		Point me = a.mapView.getProjection().toPixels(marker(a, "我的位置").getPoint(), null);

		OverlayItem lake = marker(a, "日月潭");
		a.findViewById(R.id.btn_map_zoom_in).performClick();
		// 16 after one zoom-in and 14 after two zoom-outs shows each press moves one level.
		assertEquals(16, static_var_g.map_zoom_size);
		int far = a.mapView.getProjection().toPixels(lake.getPoint(), null).x - me.x;
		a.findViewById(R.id.btn_map_zoom_out).performClick();
		a.findViewById(R.id.btn_map_zoom_out).performClick();
		assertEquals(14, static_var_g.map_zoom_size);
		int near = a.mapView.getProjection().toPixels(lake.getPoint(), null).x - me.x;
		// Two levels apart, the lake's pixel distance from the device changes by 2 to the power 2
		// = 4. The ratio therefore checks that the real map zoom changed, not only map_zoom_size.
		assertEquals(4.0, far / (double) near, 0.01);
		// From level 1, a further zoom-out leaves the stored size at 1.
		a.mapView.getController().setZoom(1);
		a.findViewById(R.id.btn_map_zoom_out).performClick();
		assertEquals(1, static_var_g.map_zoom_size);

		// map type: satellite
		a.findViewById(R.id.btn_map_type).performClick();
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(types).clickOnItem(0);
		types.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's click work run before map_type_is_ay is read: satellite true,
		// the other entry false.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[true, false]", Arrays.toString(static_var_g.map_type_is_ay));

		a.findViewById(R.id.b_list2).performClick();
		assertEquals(".near_list near", extras(shadowOf(a).getNextStartedActivity(), "p"));
		a.findViewById(R.id.b_map_favority).performClick();
		assertEquals(".login favority_list", extras(shadowOf(a).getNextStartedActivity(), "p"));
		a.findViewById(R.id.b_index).performClick();
		// The index button starts belmetor and finishes the map, so the map is not returned to.
		assertEquals(".belmetor", extras(shadowOf(a).getNextStartedActivity()));
		assertTrue(a.isFinishing());
	}

	@Test
	public void compassFromTheMainMenuShowsTheSensorsDirection() {
		belmetor main = Robolectric.buildActivity(belmetor.class).setup().get();
		// Menu item 6 of the main screen opens compass.
		shadowOf(main).clickMenuItem(6);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(compass.class.getName(), intent.getComponent().getClassName());

		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// The sensor is added before compass is built, so the listener that compass registers at
		// start is attached to it. A reading of 30 degrees is then shown as 東北方30.0.
		shadowOf(sensors).addSensor(orientation);
		compass c = Robolectric.buildActivity(compass.class, intent).setup().get();
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] { 30f, 0f, 0f }).setTimestamp(1).build());
		assertTrue(PlacePageTest.texts(c).contains("東北方30.0"));
	}
	@Test
	public void nearModeZoomsFromItsOwnLevel() {
		// Near mode starts from a higher zoom of its own, so one zoom-in reaches 19 instead of the
		// 16 of L3 mode.
		map_view a = map("p", "near");
		a.findViewById(R.id.btn_map_zoom_in).performClick();
		assertEquals(19, a.mapView.getZoomLevel());
	}

	@Test
	public void locationFixesReplaceTheirMarker() {
		map_view a = map("p", "L3", "L3_id", "4", "L3_cname", "逢甲星月民宿", "L3_x", "120.645", "L3_y", "24.18");
		map_view b = map("p", "favority", "cname", "日月潭", "x", "120.916", "y", "23.865", "favority_L3", "19");
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Three readings are sent while both maps exist. Each map must end with exactly one 我的精準位置
		// marker, so a newer reading replaces the older marker instead of adding to it.
		for (int i = 0; i < 3; i++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLongitude(120.64 + i / 1000.0);
			fix.setLatitude(24.18);
			shadowOf(manager).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("[我的位置, 逢甲星月民宿, 我的精準位置]", titles(a).toString());
		assertEquals("[日月潭, 我的精準位置]", titles(b).toString());
	}

	@Test
	public void aSubCategoryWithoutPlacesShowsAnEmptyMap() {
		// Sub-category 9999 has no places: the map still opens and holds only the device marker.
		static_var.L2 = "9999";
		assertEquals("[我的位置]", titles(map()).toString());
	}
}
