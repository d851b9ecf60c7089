package tw.belmetor.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import appserver.AppServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The place page (L3_content), the album and web_view's pages of a place, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class PlacePageTest {
	@BeforeClass
	public static void server() throws Exception {
		AppServer.start();
	}

	@Before
	public void state() throws Exception {
		AppServer.reset();
		static_var.x = "120.6405";
		static_var.y = "24.1810";
		static_var_g.is_exit = false;
	}

	/** UiWait.until, with the main looper's clock moving on too (the screens poll with postDelayed). */
	static void until(BooleanSupplier condition) {
		UiWait.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	static List<String> texts(View view, List<String> found) {
		if (view instanceof TextView) found.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), found);
		return found;
	}

	static List<String> texts(android.app.Activity a) {
		return texts(a.getWindow().getDecorView(), new ArrayList<String>());
	}

	static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), type, found);
		return found;
	}

	static Button button(android.app.Activity a, String text) {
		for (Button b : views(a.getWindow().getDecorView(), Button.class, new ArrayList<Button>()))
			if (b.getText().toString().equals(text)) return b;
		return null;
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
		return Robolectric.buildActivity(L3_content.class, intent).setup().get();
	}

	@Test
	public void showsTheServersRecordSectionsAlbumAndBooking() throws Exception {
		L3_content a = place("4");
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
		assertNotNull(button(a, "線上訂房"));
		assertEquals(3, a.list_bm.size());
		for (Object bm : a.list_bm) assertNotNull(bm);
		System.out.println("place page: " + Shot.png(a, "L3_content").getAbsolutePath());
	}
}
