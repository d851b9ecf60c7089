/*
 * Tests the place page L3_content, the album screen and the web_view pages reached from a place,
 * all fed by AppServer. Before each test the server is reset and the phone placed at fixed
 * static_var coordinates, which the directions and distance checks depend on. place() opens
 * L3_content with the extras near_list gives it; UiWait.until then waits for the background
 * fetches that fill the record, the sections, the tag buttons and the album bitmaps. Further tests
 * cover map mode, an intent with only L3, an unknown place, the pages behind tags, reviews and
 * booking, the gallery and album screen, and album loading across pause and recreate.
 */
package tw.belmetor.m;

import static tw.belmetor.m.Views.button;
import static tw.belmetor.m.Views.views;
import static tw.belmetor.m.UiWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import appserver.AppServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The place page (L3_content), the album and web_view's pages of a place, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class PlacePageTest {
	@BeforeClass
	public static void server() throws Exception {
		AppServer.start();
	}

	@Before
	public void state() throws Exception {
		// Every test starts from the server's reset state, since this class shares one running
		// server with the other classes.
		AppServer.reset();
		// x is the longitude and y the latitude: map mode below builds saddr as y,x from these
		// strings.
		static_var.x = "120.6405";
		static_var.y = "24.1810";
		static_var_g.is_exit = false;
	}


	/** The texts on the screen (buttons too), in view order. */
	static List<String> texts(Activity a) {
		List<String> texts = new ArrayList<String>();
		// Button extends TextView, so button labels are collected along with the plain texts.
		for (TextView v : views(a.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) texts.add(v.getText().toString());
		return texts;
	}



	/** L3_content started as near_list starts it, once the record and the sections are shown. */
	static L3_content place(String L3) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), L3_content.class);
		intent.putExtra("p", "L3");
		intent.putExtra("near_type", "near");
		intent.putExtra("L3", L3);
		intent.putExtra("city", "taichung");
		intent.putExtra("town", "situn");
		intent.putExtra("town_code", "407");
		// setup() returns once resumed; the record and sections arrive later from background
		// fetches, which is why each test waits.
		return Robolectric.buildActivity(L3_content.class, intent).setup().get();
	}

	@Test
	public void showsTheServersRecordSectionsAlbumAndBooking() {
		L3_content a = place("4");
		// 注意事項 is a section title and 逢甲星月民宿 the record's name; is_album_end also requires the
		// album pictures to be done.
		until(() -> texts(a).contains("注意事項") && texts(a).contains("逢甲星月民宿") && a.is_album_end);
		List<String> t = texts(a);
		assertTrue(t.toString(), t.contains("台中市西屯區福星路"));
		assertTrue(t.contains("電話:04-24510001"));
		assertTrue(t.contains("手機:0912340004"));
		assertTrue(t.contains("傳真:04-24510009"));
		assertTrue(t.contains("基本介紹"));
		assertTrue(t.contains("逢甲星月民宿是當地的熱門去處。"));
		// tags hotel#vipdis#dis#olhotel: olhotel gives no button after hotel
		List<String> tags = new ArrayList<String>();
		for (Button b : views(a.lay_system, Button.class, new ArrayList<Button>())) tags.add(b.getText().toString());
		assertEquals("[住宿, vip優惠, 優惠]", tags.toString());
		// Place 4 is a hotel with online booking, so the 線上訂房 button is shown.
		assertNotNull(button(a, "線上訂房"));
		// Place 4's album has three pictures, and each one must have loaded into a bitmap.
		assertEquals(3, a.list_bm.size());
		for (Object bm : a.list_bm) assertNotNull(bm);
	}

	@Test
	public void directionsFooterAndMenuUseTheRecord() {
		L3_content a = place("4");
		until(() -> texts(a).contains("逢甲星月民宿"));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(120.6405);
		here.setLatitude(24.181);
		// The simulated GPS fix is the same point as static_var.x and y, so the distance is
		// measured from the phone's stored position to the place.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		until(() -> button(a, "怎麼走") != null);
		assertEquals("469公尺", a.txt_distance.getText().toString());
		button(a, "怎麼走").performClick();
		// saddr uses the fix's doubles, so 24.1810 prints as 24.181; daddr is the place's y,x from
		// its record.
		assertEquals("http://maps.google.com/maps?f=d&saddr=24.181,120.6405&daddr=24.18,120.645&hl=tw",
				shadowOf(a).getNextStartedActivity().getDataString());

		// footer: near, map, tel
		assertEquals(3, a.lay_footer.getChildCount());
		a.lay_footer.getChildAt(1).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(map_view.class.getName(), map.getComponent().getClassName());
		// map_view receives the place's id, name and coordinates as separate extras.
		assertEquals("L3 4 逢甲星月民宿 120.645 24.18", map.getStringExtra("p") + " " + map.getStringExtra("L3_id") + " "
				+ map.getStringExtra("L3_cname") + " " + map.getStringExtra("L3_x") + " " + map.getStringExtra("L3_y"));
		a.lay_footer.getChildAt(2).performClick();
		assertEquals("tel:04-24510001", shadowOf(a).getNextStartedActivity().getDataString());

		// Menu item 3 is the favourite action, which goes through login with p=favority_set and
		// the place's name and coordinates.
		shadowOf(a).clickMenuItem(3);
		Intent favourite = shadowOf(a).getNextStartedActivity();
		assertEquals(login.class.getName(), favourite.getComponent().getClassName());
		assertEquals("favority_set 逢甲星月民宿 120.645 24.18", favourite.getStringExtra("p") + " " + favourite.getStringExtra("cname") + " "
				+ favourite.getStringExtra("x") + " " + favourite.getStringExtra("y"));
	}

	@Test
	public void mapModeOpensTheDirectionsAndCloses() {
		// as MapOverlay's 路徑規劃 starts it
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), L3_content.class);
		intent.putExtra("p", "map");
		intent.putExtra("L3", "7");
		L3_content a = Robolectric.buildActivity(L3_content.class, intent).setup().get();
		// In map mode the screen starts the directions and finishes within setup; saddr is built
		// from the static_var strings as they stand, with no location fix.
		assertTrue(a.isFinishing());
		assertEquals("http://maps.google.com/maps?f=d&saddr=24.1810,120.6405&daddr=24.17,120.635&hl=tw",
				shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void startedWithOnlyL3ItShowsThePlace() {
		// as login's redirect and vip_grade_w's btn_ieb start it: no p
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), L3_content.class);
		// Without p the page still loads place 19 and stays open, but that place has no booking
		// button.
		intent.putExtra("L3", "19");
		L3_content a = Robolectric.buildActivity(L3_content.class, intent).setup().get();
		until(() -> texts(a).contains("日月潭") && texts(a).contains("注意事項"));
		assertFalse(a.isFinishing());
		assertNull(button(a, "線上訂房"));
	}

	@Test
	public void anUnknownPlaceLeavesThePageWithoutARecord() {
		// Place 999 has no record on the server.
		L3_content a = place("999");
		// my_html and my_html_content becoming non-null means the fetches returned, even though
		// the record came back empty.
		until(() -> a.my_html != null && a.my_html_content != null && a.is_album_end);
		assertFalse(a.isFinishing());
		assertEquals(0, a.lay_s_info_title.getChildCount());
		// Without a record only one footer button is added, and cname is never set.
		assertEquals(1, a.lay_footer.getChildCount());
		assertNull(button(a, "線上訂房"));
		assertNull(a.cname);
		assertFalse(texts(a).contains("注意事項"));
	}

	/**
	 * Returns the loaded URL and, after a newline, the HTML fetched from that URL through the
	 * app's own file_set.
	 */
	static String pageOf(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(web_view.class.getName(), intent.getComponent().getClassName());
		web_view w = Robolectric.buildActivity(web_view.class, intent).setup().get();
		String url = shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl();
		return url + "\n" + new file_set().getHTMLSource(url);
	}

	@Test
	public void tagsReviewsAndBookingOpenThePlacesPages() {
		L3_content a = place("4");
		until(() -> texts(a).contains("逢甲星月民宿"));
		button(a, "優惠").performClick();
		String dis = pageOf(a);
		// The 優惠 tag opens the discount page for this place only, so another place's 買一送一 must not
		// appear.
		assertTrue(dis, dis.startsWith("http://127.0.0.1:18089/page?p=dis&L3=4\n"));
		assertTrue(dis, dis.contains("住宿九折") && dis.contains("連住優惠") && dis.contains("續住折扣"));
		assertFalse(dis, dis.contains("買一送一"));

		button(a, "看評鑑").performClick();
		String grade = pageOf(a);
		// The review page lists place 4's reviews and not another place's review text.
		assertTrue(grade, grade.contains("p=grade&L3=4") && grade.contains("阿林") && grade.contains("房間乾淨 老闆親切"));
		assertFalse(grade, grade.contains("小吃很多"));

		button(a, "線上訂房").performClick();
		String hotel = pageOf(a);
		assertTrue(hotel, hotel.contains("p=hotel&L3=4") && hotel.contains("本店提供線上訂房"));
	}

	@Test
	public void galleryOpensTheAlbumAndChoosingAPictureShowsIt() {
		L3_content a = place("4");
		until(() -> a.is_album_end);
		// The photo strip holds one gallery whose adapter has one item per album picture.
		Gallery strip = views(a.lay_s_info_photo, Gallery.class, new ArrayList<Gallery>()).get(0);
		assertEquals(3, strip.getAdapter().getCount());
		// The item click passes album_str exactly as the page fetched it in my_html_album.
		strip.performItemClick(null, 1, 1);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(album.class.getName(), intent.getComponent().getClassName());
		assertEquals(a.my_html_album, intent.getStringExtra("album_str"));

		album b = Robolectric.buildActivity(album.class, intent).setup().get();
		// Both the bitmap list and the gallery adapter must reach three before a selection is
		// made.
		until(() -> b.images.size() == 3 && ((Gallery) b.findViewById(R.id.gallery)).getAdapter().getCount() == 3);
		for (ImageView i : b.images) assertNotNull(i.getDrawable());
		Gallery g = (Gallery) b.findViewById(R.id.gallery);
		g.setSelection(2);
		// Selecting gallery item 2 swaps the switcher to that picture; assertSame checks it is the
		// very same Drawable instance.
		until(() -> ((ImageView) ((ImageSwitcher) b.findViewById(R.id.switcher)).getCurrentView()).getDrawable() == b.images.get(2).getDrawable());
		assertSame(b.images.get(2).getDrawable(), ((ImageView) ((ImageSwitcher) b.findViewById(R.id.switcher)).getCurrentView()).getDrawable());
	}
	@Test
	public void anAlbumListInTheExtrasLoadsEveryPicture() {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), L3_content.class);
		intent.putExtra("p", "L3");
		intent.putExtra("L3", "4");
		// The album list is fetched ahead and passed in the extras; the page must still end with
		// three bitmaps and is_album_end set.
		intent.putExtra("album_str", new file_set().getHTMLSource(AppServer.BASE + "/data?p=album&L3=4"));
		L3_content a = Robolectric.buildActivity(L3_content.class, intent).setup().get();
		until(() -> a.list_bm.size() == 3 && a.is_album_end);
	}

	@Test
	public void leavingWhileTheAlbumLoadsGoesOnOnReturn() throws Exception {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), L3_content.class);
		intent.putExtra("p", "L3");
		intent.putExtra("L3", "4");
		ActivityController<L3_content> page = Robolectric.buildActivity(L3_content.class, intent).setup();
		L3_content a = page.get();
		// album_ay appearing means the album list is known and picture loading has begun, which is
		// the moment the page is paused.
		until(() -> a.album_ay != null);
		page.pause();
		// About a second of looper time and half a second of real time pass while paused, so loads
		// in flight can finish or stall.
		for (int i = 0; i < 10; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		}
		page.resume();
		// After resume the loading must go on to all three bitmaps with none left null.
		until(() -> a.list_bm.size() == 3 && a.is_album_end);
		for (Object bm : a.list_bm) assertNotNull(bm);
	}

	@Test
	public void writeReviewWithoutAHeaderAsksForLogIn() {
		L3_content a = place("999");
		until(() -> a.my_html != null);
		// Place 999 gives no header, so 寫評鑑 sends the user to login rather than to a review form.
		button(a, "寫評鑑").performClick();
		assertEquals(login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRotatedAlbumOfManyPicturesKeepsEachOnce() throws Exception {
		String one = new file_set().getHTMLSource(AppServer.BASE + "/data?p=album&L3=4");
		String many = one;
		// One album reply of three pictures joined ten times with commas makes a list of 30.
		for (int i = 0; i < 9; i++) many += "," + one;
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), album.class);
		intent.putExtra("album_str", many);
		long start = System.nanoTime();
		ActivityController<album> screen = Robolectric.buildActivity(album.class, intent).create();
		// 30 pictures: onCreate does not wait for them
		assertTrue((System.nanoTime() - start) / 1000000 + " ms", System.nanoTime() - start < 2000000000L);
		screen.recreate(); // turned while they load
		album b = screen.get();
		until(() -> b.images.size() >= 30);
		// Any load still running from the screen that was recreated has half a second to add to
		// images, which would push the count past 30.
		Thread.sleep(500); // the first screen's loads, if any are left
		assertEquals(30, b.images.size());
	}
}
