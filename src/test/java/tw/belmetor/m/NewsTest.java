/*
 * Runs the news, discount and event list screens in Robolectric against AppServer, which is
 * started once for the class and serves both the list data and the item pages over HTTP. Before
 * each test the shared static_var and static_var_g fields are set to a fixed city, town and page
 * size, since every screen reads them. Screens are built from the intents that the main screen or
 * an earlier screen records, and UiWait.until holds each check until the background fetches have
 * filled the adapter. Helpers flatten adapter rows to "|"-joined strings, follow row clicks and
 * city dialogs to the next intent, fetch pages over HTTP and count a screen's runnables still
 * queued on the main looper. The last test reads the server's raw "@"-separated replies directly.
 */
package tw.belmetor.m;

import static tw.belmetor.m.Views.button;
import static tw.belmetor.m.Views.views;
import static tw.belmetor.m.UiWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import appserver.AppServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** news_list (新聞) and act_list (優惠, 活動) against the server stand-in's news, dis and act. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class NewsTest {
	@BeforeClass
	public static void server() throws Exception {
		// Called once for the class; nothing in this class calls AppServer.reset, so every test
		// reads the data the server started with.
		AppServer.start();
	}

	@Before
	public void located() {
		// Static fields outlive each activity in the same JVM, so they are set again before every
		// test; screens opened without a "city" extra list taichung and situn.
		static_var.city = "taichung";
		static_var.town = "situn";
		static_var_g.is_exit = false;
		// A page size of 15 is what makes 15 the row count of every full first page asserted
		// below.
		static_var_g.page_size = 15;
		static_var_g.back_activity = "";
	}




	/** The intent that the main screen's button starts. */
	static Intent fromMain(String word) {
		// setup() runs create, start and resume; clicking the button does not launch anything, the
		// shadow only records the intent.
		belmetor main = Robolectric.buildActivity(belmetor.class).setup().get();
		button(main, word).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	static <T extends ListActivity> T open(Class<T> screen, Intent intent, int rows) {
		// setClass points the intent at the screen under test, so bare intents built with only
		// extras can be opened too.
		T a = Robolectric.buildActivity(screen, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().get();
		// the first page is shown once the screen's 7 buttons are there (首頁, city, 全國 and the footer)
		until(() -> views(a.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).size() >= 7);
		// Checked only after the wait: with a page size of 15 a full city gives 15, nantou gives 5
		// and a city without items gives 0.
		assertEquals(rows, a.getListAdapter().getCount());
		return a;
	}

	/** What each row shows: its texts joined by "|". */
	static List<String> rows(ListActivity a) {
		// Each row is made fresh with a null convertView, so rows off the screen are read as well
		// as visible ones.
		List<String> rows = new ArrayList<String>();
		ListView list = a.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String texts = "";
			for (int id : new int[] { R.id.text, R.id.text2, R.id.text3 }) {
				TextView t = (TextView) row.findViewById(id);
				// Ids missing from a layout are skipped, so news rows give "title|date" and act
				// rows give "title|place|date".
				if (t != null) texts += (texts.isEmpty() ? "" : "|") + t.getText();
			}
			rows.add(texts);
		}
		return rows;
	}

	static Intent clickRow(ListActivity a, int position) {
		ListView list = a.getListView();
		// The row view built here is passed with its position as both position and id, as a real
		// tap would deliver.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Picks an entry of the screen's city dialog (opened by its city button). */
	static Intent pickCity(Activity a, String cityButton, int entry) {
		button(a, cityButton).performClick();
		// The latest dialog is the one the city button just opened; clickOnItem picks by index,
		// where the tests use 7 for nantou and 1 for taipei.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(entry);
		return shadowOf(a).getNextStartedActivity();
	}

	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// A non-200 reply is returned as text rather than thrown, so a 404 can be asserted with
		// assertEquals.
		if (c.getResponseCode() != 200) return "HTTP " + c.getResponseCode();
		try (InputStream in = c.getInputStream()) {
			// Decoded as UTF-8 because the server's titles and contents are Chinese text.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The address web_view loads for the intent, and the page the server gives there. */
	static String page(Intent intent) throws Exception {
		web_view w = Robolectric.buildActivity(web_view.class, intent).setup().get();
		// The shadow WebView loads nothing, it only records the URL; fetching that URL here gives
		// the HTML the page would show.
		return get(shadowOf((android.webkit.WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** How many of the screen's runnables wait in the main looper's queue. */
	static int posted(Class<?> screen) throws Exception {
		// The queue's pending messages form a linked list starting at the private mMessages field
		// and chained through Message.next, read here by reflection.
		Field head = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
		head.setAccessible(true);
		next.setAccessible(true);
		int n = 0;
		for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m))
			if (m.getCallback() != null && m.getCallback().getClass().getEnclosingClass() == screen) n++;
		return n;
	}

	/**
	 * Dates are yyyy-MM-dd strings, which sort by text the same way they sort by date, so each row
	 * must compare >= 0 to the next; dateIndex is 1 for news rows and 2 for act rows.
	 */
	static void assertNewestFirst(List<String> rows, int dateIndex) {
		for (int i = 1; i < rows.size(); i++)
			assertTrue(rows.toString(), rows.get(i - 1).split("\\|")[dateIndex].compareTo(rows.get(i).split("\\|")[dateIndex]) >= 0);
	}

	@Test
	public void newsListsTheCitysNewsPageByPageAndOpensAnItem() throws Exception {
		Intent intent = fromMain("新聞");
		// The main screen's 新聞 button asks for the current city's news.
		assertEquals("news_city", intent.getStringExtra("p"));
		news_list news = open(news_list.class, intent, 15);
		Shot.png(news, "news_list");
		List<String> rows = rows(news);
		assertEquals("台中旅遊補助上路第8則|2026-11-12", rows.get(0));
		for (String row : rows) assertTrue(row, row.startsWith("台中"));
		assertNewestFirst(rows, 1);

		// scrolling near the end fetches the second page, and the "@" after it ends the list
		news.onScrollStateChanged(news.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		until(() -> news.getListAdapter().getCount() == 18);
		assertEquals("台中國際音樂節第10則|2026-01-24", rows(news).get(17));
		// Moving the selection to row 17 pushes the first visible row past 3, so the next idle
		// event counts as near the end again.
		news.getListView().setSelection(17);
		until(() -> news.getListView().getFirstVisiblePosition() > 3);
		news.onScrollStateChanged(news.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The third page is "@", which sets is_end; is_preload going false shows that fetch has
		// finished.
		until(() -> news.is_end && !news.is_preload);
		assertEquals(18, news.getListAdapter().getCount());

		Intent item = clickRow(news, 0);
		assertEquals(web_view.class.getName(), item.getComponent().getClassName());
		assertEquals("news", item.getStringExtra("p"));
		// The id extra is the clicked row's item id, 8 for the newest taichung news.
		assertEquals("8", item.getStringExtra("id"));
		String html = page(item);
		assertTrue(html, html.contains("台中旅遊補助上路第8則") && html.contains("台中的消息內容"));

		// the city dialog and 全國新聞 reopen the list for another city and for all cities
		Intent nantou = pickCity(news, "台中新聞", 7);
		assertEquals("news_city", nantou.getStringExtra("p"));
		// Entry 7 of the dialog reopens the list for nantou, whose five items fit one page.
		news_list other = open(news_list.class, nantou, 5);
		assertEquals("南投老街修復完工第5則|2026-11-10", rows(other).get(0));
		button(other, "全國新聞").performClick();
		news_list all = open(news_list.class, shadowOf(other).getNextStartedActivity(), 15);
		assertEquals("news_all", all.p);
		List<String> allRows = rows(all);
		assertNewestFirst(allRows, 1);
		// The all-cities list merges cities by date, so taichung's 2026-11-12 comes before
		// nantou's 2026-11-10.
		assertEquals("台中旅遊補助上路第8則|2026-11-12", allRows.get(0));
		assertEquals("南投老街修復完工第5則|2026-11-10", allRows.get(1));
	}

	@Test
	public void discountsAndEventsListTheCityOrAllCitiesAndOpenAnItem() throws Exception {
		// Taichung has 13 events, fewer than a page, so the first page is the whole list.
		act_list acts = open(act_list.class, fromMain("活動"), 13);
		Shot.png(acts, "act_list");
		List<String> rows = rows(acts);
		assertEquals("跨年晚會|台中花毯節|2026-12-26", rows.get(0));
		assertNewestFirst(rows, 2);

		Intent item = clickRow(acts, 0);
		assertEquals("act", item.getStringExtra("p"));
		assertEquals("18", item.getStringExtra("id"));
		// L3 carries the event's place id alongside the event's own id.
		assertEquals("8", item.getStringExtra("L3"));
		assertTrue(page(item).contains("跨年晚會"));
		// BACK from the page goes to the list that back_activity and back_activity_p name
		web_view w = Robolectric.buildActivity(web_view.class, item).setup().get();
		w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(w).getNextStartedActivity();
		assertEquals(card_list.class.getName(), back.getComponent().getClassName());
		assertEquals("act_city", back.getStringExtra("p"));

		// 全國活動 lists the events of all cities (it listed the city's discounts before the mend)
		button(acts, "全國活動").performClick();
		act_list all = open(act_list.class, shadowOf(acts).getNextStartedActivity(), 15);
		List<String> allRows = rows(all);
		assertEquals("跨年晚會|台中花毯節|2026-12-26", allRows.get(0));
		// An event from another city showing up proves the list is no longer limited to taichung.
		assertTrue(allRows.toString(), allRows.contains("星空導覽|清境農場|2026-07-23"));
		assertNewestFirst(allRows, 2);

		// 優惠, and its city dialog: the discounts of 南投
		act_list dis = open(act_list.class, fromMain("優惠"), 12);
		assertEquals("午餐優惠|老樹牛排館|2026-12-26", rows(dis).get(0));
		// The discount screen's city button still reads 台中優惠; entry 7 switches it to nantou with
		// p=dis_city.
		Intent nantou = pickCity(dis, "台中優惠", 7);
		assertEquals("dis_city", nantou.getStringExtra("p"));
		assertEquals("nantou", nantou.getStringExtra("city"));
		assertEquals("[湖景房優惠|日月潭湖畔飯店|2026-12-10, 山景房優惠|清境星空民宿|2026-01-17]",
				rows(open(act_list.class, nantou, 2)).toString());
	}

	@Test
	public void footersOpenNearMapSelectedShopsAndCards() {
		// Without a city extra both screens fall back to static_var.city, taichung, giving 15 news
		// and 12 discounts.
		Intent newsIntent = new Intent().putExtra("p", "news_city");
		Intent disIntent = new Intent().putExtra("p", "dis_city");
		for (ListActivity a : new ListActivity[] { open(news_list.class, newsIntent, 15), open(act_list.class, disIntent, 12) }) {
			ViewGroup footer = a instanceof news_list ? ((news_list) a).lay_footer : ((act_list) a).lay_footer;
			assertEquals(4, footer.getChildCount());
			List<String> opened = new ArrayList<String>();
			for (int i = 0; i < 4; i++) {
				footer.getChildAt(i).performClick();
				Intent next = shadowOf(a).getNextStartedActivity();
				// getShortClassName begins with "." because each started class sits in the app's
				// own package; a missing p extra prints as null.
				opened.add(next.getComponent().getShortClassName() + " " + next.getStringExtra("p"));
			}
			assertEquals("[.near_list near, .map_view near, .vip_ieb null, .vip_card_def null]", opened.toString());
		}
	}

	@Test
	public void nationwideDiscountsPickACitysDiscountsAndAnEmptyCityEndsAtOnce() {
		// the dialog of 全國優惠 must reopen discounts, not events
		act_list all = open(act_list.class, new Intent().putExtra("p", "dis_all"), 15);
		button(all, "全國優惠");
		// Picking a city from the all-discounts screen must give p=dis_city; entry 1 is taipei,
		// which has two discounts.
		Intent taipei = pickCity(all, "台中優惠", 1);
		assertEquals("dis_city", taipei.getStringExtra("p"));
		assertEquals("[溫泉券優惠|金山溫泉飯店|2026-03-15, 阿給第二份半價|淡水阿給|2026-02-08]",
				rows(open(act_list.class, taipei, 2)).toString());

		// a city without items: "@" at once, an empty list that fetches no more
		news_list none = open(news_list.class, new Intent().putExtra("p", "news_city").putExtra("city", "taoyuan"), 0);
		// is_read together with is_end shows the single fetch finished and no further page will be
		// asked for.
		until(() -> none.is_end && none.is_read);
		assertEquals(0, none.list_id.size());
	}

	@Test
	public void aDiscountWithoutAShopKeepsTheRowsInStepAndTheClosedListStopsPolling() throws Exception {
		// 花蓮's second discount has no shop: the reply's last section (shop names) ends in an empty one
		ActivityController<act_list> c = Robolectric.buildActivity(act_list.class,
				new Intent().putExtra("p", "dis_city").putExtra("city", "hualien")).setup();
		act_list dis = c.get();
		// Waiting for two bitmaps as well as is_viewed makes sure the picture loading has run
		// before the rows are read.
		until(() -> dis.is_viewed && dis.list_bm.size() == 2);
		// The empty middle field of the second row shows the shop names stayed aligned with their
		// titles.
		assertEquals("[連假優惠|太魯閣晶英民宿|2026-08-02, 縣民旅遊優惠||2026-02-01]", rows(dis).toString());

		// BACK closes the list: its picture poller goes with it
		dis.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Driving the controller through pause, stop and destroy ends the activity the way the
		// system would after BACK.
		c.pause().stop().destroy();
		// One second of looper time lets any delayed runnable that was still scheduled run or be
		// removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, posted(act_list.class));
	}

	@Test
	public void serverFiltersByCityAndPlaceTownPagesAndServesPages() throws Exception {
		// A /data reply is sections split by "@", values within a section split by ","; discounts
		// give ids, titles, place ids, dates and shop names, and an empty result is just "@".
		String data = AppServer.BASE + "/data?p=";
		// card_list's calls: all matching rows, the town being the place's
		assertEquals("11,4@早鳥優惠,平日住宿優惠@11,11@2026-11-19,2026-10-12@新社莊園民宿,新社莊園民宿",
				get(data + "dis&city=taichung&town=sinshe"));
		assertEquals("14@山城藝術季@26@2026-08-02@九份老街", get(data + "act&city=taipei"));
		// With no city, all 18 events are returned in one reply.
		assertEquals(18, get(data + "act").split("@")[0].split(",").length);
		assertEquals("@", get(data + "dis&city=taichung&town=renai"));
		// pages: a full last page, then "@"
		assertEquals("8,23@台中旅遊補助上路第8則,南投老街修復完工第5則@2026-11-12,2026-11-10", get(data + "news&s=2&on=0"));
		assertEquals(6, get(data + "dis&s=6&on=1&city=taichung").split("@")[0].split(",").length);
		// Taichung's 12 discounts fill pages 0 and 1 of six each, so page 2 is "@".
		assertEquals("@", get(data + "dis&s=6&on=2&city=taichung"));
		// pages by id; an unknown id has none
		assertTrue(get(AppServer.BASE + "/page_d?p=dis&id=6&L3=20").contains("湖景房優惠"));
		// An unknown id gives a 404, which get returns as "HTTP 404".
		assertEquals("HTTP 404", get(AppServer.BASE + "/page_d?p=news&id=99&L3=null"));
	}
}
