/*
 * Tests the screens that list places: near_list in its near, partner, search, scenic and
 * selected-shop modes, scenic_list, vip_ieb, search, and the ieb, list and list2 chain that leads
 * to a place. Each test resets AppServer and puts the phone in taichung and situn by gps with the
 * default category flags, as the screens read all of these from static fields. waitFor runs the
 * main looper's clock while the app's own threads fetch, and helpers read adapter rows, follow
 * started intents and drag a list to trigger paging. Search tests also read and write the history
 * file directly, and two tests count the runnables still queued after a list is closed.
 */
package tw.belmetor.m;

import static tw.belmetor.m.Views.button;
import static tw.belmetor.m.Views.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import appserver.AppServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The lists of places (near_list in its modes, scenic_list, vip_ieb, search) and ieb -> list -> list2. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class PlacesTest {
	/**
	 * The search history file, one keyword per line, newest first; tests write it or delete it to
	 * fix what the search screen shows.
	 */
	static final File HISTORY = new File("/tmp/belmetor/search.txt");

	@BeforeClass
	public static void server() throws Exception {
		AppServer.start();
	}

	/** The phone stands in 西屯 (the strings' default place), located by gps; the default categories. */
	@Before
	public void place() throws Exception {
		AppServer.reset();
		static_var.x = "120.6405";
		static_var.y = "24.1810";
		static_var.gps_type = "gps";
		static_var.address = null;
		static_var.city = "taichung";
		static_var.city_cname = "台中";
		static_var.town = "situn";
		static_var.town_cname = "西屯區";
		static_var_g.page_size = 15;
		static_var_g.is_exit = false;
		// Fresh arrays each test so category choices flipped by one test cannot leak into the
		// next.
		static_var.menu_def_ay = new boolean[21];
		static_var.menu_def_ay2 = new boolean[21];
		// The first four categories of menu_def_ay are the default near_list categories;
		// menu_def_ay2 has only category 0, which scenic lists use.
		for (int i = 0; i < 4; i++) static_var.menu_def_ay[i] = true;
		static_var.menu_def_ay2[0] = true;
	}

	// ---------------------------------------------------------------- helpers

	/** Runs the main looper (its clock too) while the app's threads fetch. */
	static void waitFor(BooleanSupplier condition) {
		// Up to 200 rounds of 100 ms looper time plus 20 ms real sleep, about 20 s of clock and 4
		// s of wall time, before failing.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out waiting for the app");
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The activity that the screen started last, checked to be of that class. */
	static Intent started(Activity from, Class<?> screen) {
		// getNextStartedActivity consumes the recorded intent, so each started intent can be read
		// only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** near_list started with the intent, once its first page is on the screen. */
	static near_list nearList(Intent intent) {
		near_list list = start(near_list.class, intent);
		waitFor(() -> list.is_viewed);
		return list;
	}

	static Intent near(String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), near_list.class);
		// Extras come as key, value pairs; an odd count throws on the missing value.
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		return intent;
	}

	/** The text of view `id` in each row that the list's adapter makes. */
	static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A screen that never set an adapter gives an empty list instead of failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		return texts;
	}

	static void click(AdapterView<?> list, int position) {
		list.performItemClick(null, position, position);
	}

	/** A finger drags the list upwards, as a user scrolls for more rows. */
	static void scroll(ListView list) {
		long t = SystemClock.uptimeMillis();
		// A downward touch at y 500, moves upward in 20 px steps to y 100, then the finger lifts;
		// the list treats this as a scroll.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 500, 0));
		for (int y = 480; y > 100; y -= 20) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 240, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 240, 100, 0));
	}



	static void nondecreasing(List<String> distances) {
		for (int i = 1; i < distances.size(); i++)
			assertTrue("nearest first: " + distances, Integer.parseInt(distances.get(i - 1)) <= Integer.parseInt(distances.get(i)));
	}

	// ---------------------------------------------------------------- 1. near_list

	@Test
	public void nearListShowsTheChosenCategoriesNearestFirstWithPicturesAndARowOpensThePlace() {
		near_list screen = nearList(near("p", "near"));
		ListView list = screen.getListView();
		List<String> names = rows(list, R.id.text);
		assertEquals(15, names.size());
		// The four default categories are merged and sorted by distance from the phone.
		assertEquals(Arrays.asList("西屯商旅", "逢甲星月民宿", "阿華大腸包小腸", "逢甲夜市", "台中花毯節"), names.subList(0, 5));
		nondecreasing(screen.list_distance);

		// a row: name, distance (約 for rough coordinates), grade and count from the reviews,
		// offers from the discounts, partner text
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("470公尺", ((TextView) row.findViewById(R.id.text2)).getText().toString());
		assertEquals("(1筆評價)", ((TextView) row.findViewById(R.id.text3)).getText().toString());
		assertEquals(5.0f, ((RatingBar) row.findViewById(R.id.rating)).getRating(), 0.01);
		// The offers line counts the place's discounts and adds its partner text on a second line.
		assertEquals("優惠3筆\n特約優惠:特約商店", ((TextView) row.findViewById(R.id.text4)).getText().toString());
		// 約 and kilometres mark a place with rough coordinates 1,257 m away.
		assertEquals("約1.257公里", rows(list, R.id.text2).get(4));
		assertEquals("(0筆評價)", rows(list, R.id.text3).get(0));
		assertEquals("", rows(list, R.id.text4).get(0));

		// each row's picture comes from the server (L3_pic)
		waitFor(() -> screen.list_bm.size() == 15);
		// The 15th row's picture has arrived and is 160 px wide.
		assertEquals(160, screen.list_bm.get(14).getWidth());

		click(list, 2);
		Intent place = started(screen, L3_content.class);
		assertEquals("L3", place.getStringExtra("p"));
		// Row 2 is place 6, opened with p=L3.
		assertEquals("6", place.getStringExtra("L3"));
	}

	@Test
	public void nearListLoadsTheNextPageOnScrollUntilTheServerHasNoMore() {
		near_list screen = nearList(near("p", "near"));
		ListView list = screen.getListView();
		List<String> first = new ArrayList<String>(screen.list_id);

		scroll(list);
		// The second page fills another 15 rows while the first page's ids stay in order ahead of
		// them.
		waitFor(() -> screen.list_id.size() == 30 && screen.is_viewed);
		assertEquals(first, screen.list_id.subList(0, 15));
		scroll(list);
		// The third page holds only one place, so the list ends at 31.
		waitFor(() -> screen.list_id.size() == 31 && screen.is_viewed);
		scroll(list);
		waitFor(() -> screen.is_end && screen.is_viewed);
		// 31 places of the four default categories; 一中街商圈 (商圈市集) is not among them
		assertEquals(31, screen.list_id.size());
		// A set of the ids having 31 entries proves no place came twice across pages.
		assertEquals(31, new HashSet<String>(screen.list_id).size());
		assertFalse(screen.list_cname.contains("一中街商圈"));
		nondecreasing(screen.list_distance);
		assertEquals(31, list.getAdapter().getCount());

		// the end reached, a scroll asks for nothing more
		scroll(list);
		// After the end is reached, a scroll does not start another fetch.
		assertFalse(screen.is_preload);
	}

	@Test
	public void categoryDialogChangesWhatIsListedAndReloadRestartsTheSameList() {
		near_list screen = nearList(near("p", "near"));
		screen.findViewById(R.id.btn_index_near_setup).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = dialog.getListView();
		// The dialog's list must be laid out before its check boxes show the stored flags.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out: the boxes show the flags
		assertTrue(choices.isItemChecked(0));
		for (int i : new int[] { 0, 2, 3 }) click(choices, i); // leaves 旅遊住宿 alone checked
		// Confirming the dialog stores the choice and restarts near_list, finishing the current
		// one.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());

		near_list hotels = nearList(started(screen, near_list.class));
		// Only lodging is listed now, still nearest first.
		assertEquals(Arrays.asList("西屯商旅", "逢甲星月民宿", "新社莊園民宿", "谷關溫泉會館", "日月潭湖畔飯店", "清境星空民宿", "太魯閣晶英民宿", "金山溫泉飯店"),
				rows(hotels.getListView(), R.id.text));

		// the top bar's first button reloads
		ViewGroup top = (ViewGroup) ((ViewGroup) hotels.findViewById(R.id.lay_top_near_list)).getChildAt(0);
		top.getChildAt(0).performClick();
		Intent again = started(hotels, near_list.class);
		assertEquals("near", again.getStringExtra("p"));
		assertTrue(hotels.isFinishing());
	}

	@Test
	public void partnerShopsListOnlyPartnersAndOpenTheirOfferPage() {
		// as the coupon screens start it
		near_list screen = nearList(near("p", "near_vip", "vip", "vip"));
		List<String> names = rows(screen.getListView(), R.id.text);
		assertEquals(Arrays.asList("逢甲星月民宿", "阿華大腸包小腸", "新社莊園民宿", "鹿港肉圓老店", "清境星空民宿", "太魯閣晶英民宿"), names);
		click(screen.getListView(), 0);
		Intent page = started(screen, web_view.class);
		// A partner row opens its offer page, p=vipdis, for that place rather than the place page.
		assertEquals("vipdis", page.getStringExtra("p"));
		assertEquals("4", page.getStringExtra("L3"));
	}

	@Test
	public void aSearchThatFindsNothingShowsNoData() {
		near_list screen = nearList(near("p", "search", "k", "無此地方"));
		assertEquals(0, screen.getListView().getAdapter().getCount());
		assertTrue(screen.is_end);
		// With no match the list ends at once and 查無資料 is shown as a toast.
		assertEquals("查無資料", ShadowToast.getTextOfLatestToast());
		// search has no category button; the keyword shows above the list
		assertEquals(null, screen.findViewById(R.id.btn_index_near_setup));
		assertEquals("搜尋關鍵字『無此地方』", ((TextView) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.lay_mid2_near_list)).getChildAt(0)).getChildAt(0)).getText().toString());
	}

	@Test
	public void aPlaceWithoutACoordinateFlagKeepsTheRowsInStepAndTheClosedListStopsPolling() throws Exception {
		// 宜蘭's scenery and leisure: the farther place has no coordinate flag, so that section ends in an empty one
		static_var.menu_def_ay2[5] = true;
		ActivityController<near_list> c = Robolectric.buildActivity(near_list.class, near("p", "scenic", "city", "yilan")).setup();
		near_list screen = c.get();
		waitFor(() -> screen.is_viewed && screen.list_bm.size() == 2);
		assertEquals(Arrays.asList("礁溪溫泉公園", "頭城休閒農場"), rows(screen.getListView(), R.id.text));
		// The ids stay paired with the names even though the second place's coordinate section is
		// empty.
		assertEquals(Arrays.asList("30", "33"), screen.list_id);

		// reload restarts the list: the old one's picture poller goes with it
		ViewGroup top = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.lay_top_near_list)).getChildAt(0);
		// Reload starts a new near_list; the old one is then driven to destroy and the looper run
		// for a second.
		top.getChildAt(0).performClick();
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// No runnable declared in near_list may still be waiting on the main looper after the old
		// screen is gone.
		assertEquals(0, NewsTest.posted(near_list.class));
	}

	// ---------------------------------------------------------------- 2. scenic_list

	@Test
	public void scenicAreasListTheirTownsOrPostalCodesAndSceneryCategoriesOpenList() {
		scenic_list screen = start(scenic_list.class, new Intent().putExtra("p", "scenic"));
		List<String> areas = rows(screen.myListView, R.id.textView1);
		// Scenic areas come as 28 rows; row 10 is 鹿港.
		assertEquals(28, areas.size());
		assertEquals("鹿港", areas.get(10));

		click(screen.myListView, 10);
		Intent lugang = started(screen, near_list.class);
		assertEquals("scenic", lugang.getStringExtra("p"));
		// An area row carries its city and town into near_list with p=scenic.
		assertEquals("changhua", lugang.getStringExtra("city"));
		assertEquals("lugang", lugang.getStringExtra("town"));
		// only 觀光景點 is checked for scenic areas: the town's food shop is not listed
		assertEquals(Arrays.asList("鹿港老街"), rows(nearList(lugang).getListView(), R.id.text));

		click(screen.myListView, 15); // 八卦山遊桐趣: by postal codes
		Intent bagua = started(screen, near_list.class);
		// Some areas are given by postal codes in town_code rather than by a town name.
		assertEquals("510,503,500,502", bagua.getStringExtra("town_code"));
		assertEquals(Arrays.asList("八卦山大佛"), rows(nearList(bagua).getListView(), R.id.text));

		button(screen, "景點分類").performClick();
		// 景點分類 sets static_var.L1 to 15 before starting list, which reads it.
		assertEquals("15", static_var.L1);
		list scenery = start(list.class, started(screen, list.class));
		waitFor(() -> scenery.is_viewed);
		assertEquals(Arrays.asList("風景區", "古蹟老街"), rows(scenery.myListView, R.id.textView1));
	}

	// ---------------------------------------------------------------- 3. vip_ieb

	@Test
	public void selectedShopCitiesOpenTheCitysSelectedShops() {
		vip_ieb screen = start(vip_ieb.class, new Intent());
		List<String> cities = new ArrayList<String>();
		for (Button b : views(screen.getWindow().getDecorView(), Button.class, new ArrayList<Button>()))
			if (b.getText().length() > 0) cities.add(b.getText().toString());
		assertEquals(18, cities.size());

		button(screen, "台中").performClick();
		Intent taichung = started(screen, near_list.class);
		// A city button opens near_list with p=near_vip_ieb and that city.
		assertEquals("near_vip_ieb", taichung.getStringExtra("p"));
		assertEquals("taichung", taichung.getStringExtra("city"));
		assertEquals(Arrays.asList("逢甲星月民宿", "逢甲夜市", "宮原眼科", "新社莊園民宿", "谷關溫泉會館"), rows(nearList(taichung).getListView(), R.id.text));

		button(screen, "高雄").performClick();
		near_list none = nearList(started(screen, near_list.class));
		assertEquals(0, none.getListView().getAdapter().getCount());
		// 高雄 has no selected shops, so the list is empty and 查無資料 is shown.
		assertEquals("查無資料", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- 4. search

	static search searchScreen(Bundle extras) {
		return start(search.class, new Intent().putExtras(extras));
	}

	static ListView historyList(search screen) {
		// The history list is the second child of the screen's root layout.
		ViewGroup main = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		return (ListView) main.getChildAt(1);
	}

	@Test
	public void searchShowsHistoryAndSuggestionsAndSearchesByButtonOrHistoryRow() throws Exception {
		HISTORY.getParentFile().mkdirs();
		Files.write(HISTORY.toPath(), "日月潭\n文華路".getBytes(StandardCharsets.UTF_8));
		search screen = searchScreen(new Bundle());
		ListView history = historyList(screen);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < history.getAdapter().getCount(); i++) shown.add((String) history.getAdapter().getItem(i));
		// The history lines come first, then the default keys from static_var.search_key_def.
		assertEquals(2 + static_var.search_key_def.length, shown.size());
		assertEquals(Arrays.asList("日月潭", "文華路", "汽車旅館"), shown.subList(0, 3));

		// suggestions from the history and both key lists as one types
		screen.txt_search.setText("清");
		waitFor(() -> screen.txt_search.getAdapter().getCount() == 4);
		assertEquals("清境", screen.txt_search.getAdapter().getItem(0));

		screen.txt_search.setText("民宿");
		// Button 0 searches; the keyword is put at the top of the history file ahead of the older
		// lines.
		views(screen.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).get(0).performClick();
		Intent byButton = started(screen, near_list.class);
		assertEquals("search", byButton.getStringExtra("p"));
		assertEquals("民宿", byButton.getStringExtra("k"));
		assertEquals("民宿\n日月潭\n文華路", new String(Files.readAllBytes(HISTORY.toPath()), StandardCharsets.UTF_8));
		assertEquals(Arrays.asList("逢甲星月民宿", "新社莊園民宿", "清境星空民宿", "太魯閣晶英民宿"), rows(nearList(byButton).getListView(), R.id.text));

		click(history, 1);
		Intent byRow = started(screen, near_list.class);
		// A history row searches for its text; 文華路 matches places by address.
		assertEquals("文華路", byRow.getStringExtra("k"));
		// the keyword matches addresses too
		assertEquals(Arrays.asList("阿華大腸包小腸", "逢甲夜市"), rows(nearList(byRow).getListView(), R.id.text));

		// no speech recognizer here: the home button takes the voice button's place
		views(screen.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).get(1).performClick();
		started(screen, belmetor.class);
	}

	@Test
	public void voiceButtonAppearsWithARecognizerAndItsWordsGoIntoTheSearch() throws Exception {
		// Deleted so the history afterwards holds only the spoken keyword.
		HISTORY.delete();
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "com.example.voice";
		recognizer.activityInfo.name = "com.example.voice.Recognizer";
		// Registering an activity for ACTION_RECOGNIZE_SPEECH makes the screen treat speech as
		// available.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);

		// the main screen's search starts with p=speak: the recognizer is asked at once
		Bundle speak = new Bundle();
		speak.putString("p", "speak");
		search screen = searchScreen(speak);
		// p=speak makes the screen ask the recognizer for a result as soon as it opens.
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());

		// and by the voice button
		views(screen.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).get(1).performClick();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());

		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("日月潭", "日月")));
		// The results are delivered against the first request; the screen lists both candidates in
		// a dialog.
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, heard);
		AlertDialog words = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, words.getListView().getAdapter().getCount());
		click(words.getListView(), 0);
		Intent bySpeech = started(screen, near_list.class);
		assertEquals("日月潭", bySpeech.getStringExtra("k"));
		// Choosing a candidate searches for it and writes it as the only history line.
		assertEquals("日月潭", new String(Files.readAllBytes(HISTORY.toPath()), StandardCharsets.UTF_8));
		assertEquals(Arrays.asList("日月潭湖畔飯店", "日月潭"), rows(nearList(bySpeech).getListView(), R.id.text));
	}

	// ---------------------------------------------------------------- 5. ieb -> list -> list2

	@Test
	public void categoriesOpenTheTownsSubCategoriesThenTheirPlacesThenAPlace() {
		ieb categories = start(ieb.class, new Intent());
		List<String> names = rows(categories.myListView, R.id.dataInfo);
		assertEquals(20, names.size());
		assertEquals("旅遊住宿", names.get(0));

		click(categories.myListView, 0);
		// Clicking category 0 stores L1=4 in static_var, which list reads to fetch the
		// sub-categories.
		assertEquals("4", static_var.L1);
		list sub = start(list.class, started(categories, list.class));
		waitFor(() -> sub.is_viewed);
		// 露營區 is a 旅遊住宿 category too, but 西屯 has none
		assertEquals(Arrays.asList("民宿", "飯店旅館"), rows(sub.myListView, R.id.textView1));

		click(sub.myListView, 1);
		// Choosing sub-category 1 stores L2=402 and replaces list with list2.
		assertEquals("402", static_var.L2);
		assertTrue(sub.isFinishing());
		list2 places = start(list2.class, started(sub, list2.class));
		assertEquals(Arrays.asList("西屯商旅"), rows(places.myListView, R.id.textView1));

		click(places.myListView, 0);
		Intent place = started(places, L3_content.class);
		assertEquals("L3", place.getStringExtra("p"));
		// The only lodging in situn under 402 is place 5.
		assertEquals("5", place.getStringExtra("L3"));
	}

	@Test
	public void aCategoryWithoutPlacesInTheTownShowsNoData() {
		// Sinshe has no places under category 17, so list never gets an adapter.
		static_var.town = "sinshe";
		static_var.L1 = "17";
		static_var.L1_cname = "主題活動";
		list sub = start(list.class, new Intent());
		waitFor(() -> sub.is_read);
		// A further 600 ms of looper time passes before the adapter and toast are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(null, sub.myListView.getAdapter());
		assertEquals("查無資料", ShadowToast.getTextOfLatestToast());

		static_var.L2 = "1701";
		// list2 with L2 1701 finds nothing either and shows the same toast.
		list2 places = start(list2.class, new Intent());
		assertEquals(null, places.myListView.getAdapter());
		assertEquals("查無資料", ShadowToast.getTextOfLatestToast());
	}

	/** The height of the top bar that holds the screen's "city|town" header. */
	static int headerBar(Activity screen) {
		for (TextView t : views(screen.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>()))
			if (t.getText().toString().equals("台中|西屯區")) return ((View) t.getParent()).getHeight();
		throw new AssertionError("no header");
	}

	@Test
	public void placesHeaderBarIsAsHighAsTheSubCategoriesOne() {
		static_var.L1 = "4";
		static_var.L2 = "402";
		// A height above zero shows the screen has been laid out.
		int bar = headerBar(start(list.class, new Intent()));
		assertTrue(bar > 0);
		// list2 sizes its bar by dimen menu_top, list by the screen's top height
		assertEquals(bar, headerBar(start(list2.class, new Intent())));
	}
}
