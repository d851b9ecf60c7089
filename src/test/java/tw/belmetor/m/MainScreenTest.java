/*
 * Checks the main menu activity belmetor and the city database helper db under Robolectric against
 * AppServer. Tests build belmetor through start, which clears the static version and first-run
 * flags so each build repeats its first-start requests. Assertions then read server rows (ad
 * clicks, analytics, info) and statics such as static_var.city. Location readings are fed to the
 * shadow LocationManager, and the main looper is idled so the code that stores city and town runs
 * before the checks.
 */
package tw.belmetor.m;

import static tw.belmetor.m.Views.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;

import appserver.AppServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@BeforeClass
	public static void server() throws Exception {
		AppServer.start();
	}


	@Test
	public void showsTwelveButtonsAndNearOpensTheNearbyList() {
		// The button order asserted below is the layout order found by walking the window's view
		// tree.
		belmetor activity = Robolectric.buildActivity(belmetor.class).setup().get();
		List<String> words = new ArrayList<String>();
		Button near = null;
		for (Button b : views(activity.getWindow().getDecorView(), Button.class, new ArrayList<Button>())) {
			// Buttons with no text are skipped, so only the twelve labelled menu entries are
			// collected.
			if (b.getText().length() == 0) continue;
			words.add(b.getText().toString());
			if (b.getText().toString().equals("週邊")) near = b;
		}
		assertEquals("[週邊, 地圖, 景點, 哈啦, 精選店家, 電子會員卡, facebook, 優惠, 活動, 新聞, 店家分類, 收藏]", words.toString());

		near.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(near_list.class.getName(), next.getComponent().getClassName());
		assertEquals("near", next.getStringExtra("p"));
	}

	/** A fresh start of the app: it asks the server for the version again. */
	static belmetor start() {
		// These statics persist across activity builds in one test process. Without clearing them,
		// a later build would skip the version request and the first-start work.
		static_var_g.ver_code = 0;
		static_var_g.is_first = true;
		static_var_g.ver_check_flag = false;
		return Robolectric.buildActivity(belmetor.class).setup().get();
	}

	@Test
	public void showsTheServersBannerAndVersionAndCountsTheAdClick() throws Exception {
		AppServer.reset();
		belmetor first = start();
		// The update dialog and the banner both come from background requests, so the test waits
		// for both before reading either.
		UiWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && first.lay_m_mid_0.getChildCount() > 0);
		// the server's version code 2 is above the app's 1: the update notice
		ShadowAlertDialog notice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("美美旅遊版本更新通知", notice.getTitle().toString());
		assertTrue(notice.getMessage().toString().contains("最新版本:1.1\n《訊息》\n新增景點分類與電子會員卡"));

		ImageView banner = (ImageView) first.lay_m_mid_0.getChildAt(0);
		assertNotNull(((BitmapDrawable) banner.getDrawable()).getBitmap());
		// One click must leave the ad's clicks column at 1 and start an Intent whose data is the
		// ad's link, the act page of id 1.
		banner.performClick();
		assertEquals("1", AppServer.data.find("ad", "idc", "1").s("clicks"));
		assertEquals("http://127.0.0.1:18089/page_d?p=act&id=1&L3=8", shadowOf(first).getNextStartedActivity().getDataString());

		// once the app is as new as the server, 版本 shows the plain version dialog
		AppServer.data.rows("info").get(0).put("ver_code", "1");
		belmetor again = start();
		// Waiting for ver_code 1 makes sure the new info reply has been read before menu item 1 is
		// used.
		UiWait.until(() -> static_var_g.ver_code == 1);
		again.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals("版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void analyticsReachTheServerOnlyForUsersNotLoggedIn() throws Exception {
		AppServer.reset();
		Context context = RuntimeEnvironment.getApplication();
		// An empty stored e-mail counts as not logged in, so the start sends one analytics row
		// whose w is the screen width.
		context.getSharedPreferences("user", 0).edit().putString("email", "").commit();
		start();
		UiWait.until(() -> AppServer.data.rows("analytics").size() == 1);
		assertEquals(String.valueOf(static_var_g.m_width), AppServer.data.rows("analytics").get(0).s("w"));

		context.getSharedPreferences("user", 0).edit().putString("email", "demo@mail.example").commit();
		start();
		// Two seconds of looper time give any delayed analytics request the chance to run. An
		// unchanged count of 1 then shows that a logged-in start sent none.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, AppServer.data.rows("analytics").size());
	}

	@Test
	public void aLocationNamesItsCityAndTownOnTheCategoryScreen() {
		// With is_city_check set and no town_code, the next location reading is looked up in the
		// city database. Here 120.4350, 24.0570 resolves to changhua and lugang, which ieb later
		// shows as 彰化|鹿港鎮.
		static_var_g.is_city_check = true;
		static_var.town_code = null;
		start();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(120.4350);
		fix.setLatitude(24.0570);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("changhua", static_var.city);
		assertEquals("lugang", static_var.town);

		ieb categories = Robolectric.buildActivity(ieb.class).setup().get();
		assertEquals("彰化|鹿港鎮", categories.myTxtMe.getText().toString());
	}

	@Test
	public void aCityChosenOnTheCategoryScreenListsItsTownsFromCityDb() {
		ieb categories = Robolectric.buildActivity(ieb.class).setup().get();
		// 變更 opens the city dialog, and item 7 (南投) opens its town list, read from the city
		// database.
		for (Button b : views(categories.getWindow().getDecorView(), Button.class, new ArrayList<Button>()))
			if (b.getText().toString().equals("變更")) b.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7); // 南投
		AlertDialog towns = ShadowAlertDialog.getLatestAlertDialog();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < towns.getListView().getAdapter().getCount(); i++) names.add(towns.getListView().getAdapter().getItem(i).toString());
		assertEquals("[仁愛鄉, 集集鎮, 魚池鄉, 鹿谷鄉]", names.toString());

		// Item 2 is 魚池鄉. Four seconds of looper time let the posted work store yuchih, the label
		// and the Chinese city name in preferences.
		shadowOf(towns).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("yuchih", static_var.town);
		assertEquals("南投|魚池鄉", categories.myTxtMe.getText().toString());
		assertEquals("南投", categories.getSharedPreferences("user", 0).getString("city_cname", ""));
	}

	@Test
	public void cityDbLookupsCloseTheDatabaseTheyOpen() {
		Context context = RuntimeEnvironment.getApplication();
		db cityDb = new db(context);
		// After each lookup the helper's SQLiteDatabase must be closed: by coordinates, by town
		// code 505, the town list of nantou, and onCreate's city list.
		assertEquals("changhua", cityDb.get_city_town_xy_ay(context, "120.4350", "24.0570")[0]);
		assertFalse(cityDb.db.isOpen());
		assertEquals("changhua", cityDb.get_city_town_code_ay(context, "505")[0]);
		assertFalse(cityDb.db.isOpen());
		assertTrue(cityDb.get_town_list(context, "nantou").startsWith("renai,"));
		assertFalse(cityDb.db.isOpen());
		assertTrue(cityDb.onCreate(context).contains("nantou"));
		assertFalse(cityDb.db.isOpen());
	}

	@Test
	public void anAdWithoutALinkDoesNotStopTheMainScreen() throws Exception {
		AppServer.reset();
		// An ad whose link is empty must still get its banner ImageView. The finally block resets
		// the server so the blank link cannot reach later tests.
		AppServer.data.rows("ad").get(0).put("link", "");
		try {
			belmetor main = start();
			UiWait.until(() -> main.lay_m_mid_0.getChildCount() > 0);
			assertTrue(main.lay_m_mid_0.getChildAt(0) instanceof ImageView);
		} finally {
			AppServer.reset();
		}
	}
}
