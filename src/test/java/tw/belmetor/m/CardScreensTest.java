/*
 * Drives the VIP card screens (vip_card_def, vip_card) and the coupon lists (card_list) under
 * Robolectric against AppServer, which is started once per class and reset before each test. Each
 * test starts a screen through MemberScreensTest.start and waits with UiWait until the background
 * loads have landed. It then clicks buttons and checks the toasts, dialogs, fields and the Intent
 * of the next screen. Log-in state comes from static_var.setPwd and the "user" preferences, which
 * freshData empties so one test's member is not seen by the next.
 */
package tw.belmetor.m;

import static tw.belmetor.m.Views.button;
import static tw.belmetor.m.Views.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static tw.belmetor.m.MemberScreensTest.app;
import static tw.belmetor.m.MemberScreensTest.extras;
import static tw.belmetor.m.MemberScreensTest.next;
import static tw.belmetor.m.MemberScreensTest.start;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import appserver.AppServer;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** VIP cards and the coupon lists, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class CardScreensTest {
	@BeforeClass
	public static void server() throws Exception {
		AppServer.start();
	}

	@Before
	public void freshData() throws Exception {
		// Every test starts from the server's initial rows and the same globals. With
		// back_activity set to belmetor, web_view's back key only finishes, unless a screen under
		// test changes it.
		AppServer.reset();
		static_var_g.is_exit = false;
		static_var_g.back_activity = "belmetor";
		static_var.city = "taichung";
		static_var.town = "situn";
		// Emptying the preferences removes any e-mail and password that an earlier test stored, so
		// vip_card sees no member unless this test logs in.
		app().getSharedPreferences("user", 0).edit().clear().commit();
	}


	@Test
	public void cardPageButtonsOpenTheAboutTextThePlaceAndThePartnerShops() {
		// as the main menu's 電子會員卡 opens it
		vip_card_def page = start(vip_card_def.class, extras("p", "news_city"));
		page.findViewById(R.id.btn_about).performClick();
		assertEquals("關於貴賓卡", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		page.findViewById(R.id.btn_web).performClick();
		Intent place = next(page, L3_content.class);
		assertEquals("L3", place.getStringExtra("p"));
		assertEquals("34865", place.getStringExtra("L3"));
		page.findViewById(R.id.btn_vip).performClick();
		assertEquals("near_vip", next(page, near_list.class).getStringExtra("p"));
	}

	/**
	 * Asserting before both fields are set would race the screen's background loads. The card
	 * layout is filled first and the member's card list last.
	 */
	static vip_card cards() {
		vip_card screen = start(vip_card.class, new Intent());
		// the card is shown (lay_mid_0) and the member's list has come (L3_ay is its last part)
		UiWait.until(() -> screen.lay_mid_0 != null && screen.L3_ay != null);
		return screen;
	}

	/**
	 * Reads the height of the bitmap in the first ImageView of the card layout. At mdpi this tells
	 * the server's picture (120 high) from the app's drawable (100 high).
	 */
	static int shownHeight(vip_card screen) {
		ImageView card = views(screen.lay_mid_0, ImageView.class, new ArrayList<ImageView>()).get(0);
		return ((BitmapDrawable) card.getDrawable()).getBitmap().getHeight();
	}

	@Test
	public void memberCardsAreListedAddedBySerialAndPicked() {
		// Member demo starts with card 1. Serial qwerty adds card 2, which becomes the shown card
		// and makes card_name_ay two long.
		new static_var().setPwd("demo@mail.example", "1234", app());
		vip_card screen = cards();
		assertEquals("逢甲星月民宿會員卡 卡號:1", screen.txt_serial.getText().toString());
		// card 1 has style 1: its own picture, the server's 160x120 one
		assertEquals(120, shownHeight(screen));

		button(screen, "新增").performClick();
		screen.edt_serial.setText("qwerty");
		button(screen, "確定輸入").performClick();
		assertEquals("貴賓卡加入成功", ShadowToast.getTextOfLatestToast());
		assertEquals("清境星空民宿會員卡 卡號:2", screen.txt_serial.getText().toString());
		// style 2: the app's own card drawable (160x100)
		assertEquals(100, shownHeight(screen));
		assertEquals(2, screen.card_name_ay.length);

		// Picking item 0 in the 我的卡 dialog shows card 1 again. A new vip_card then opens with
		// vip_card_id 1.
		button(screen, "我的卡").performClick();
		AlertDialog mine = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(mine).clickOnItem(0);
		assertEquals("逢甲星月民宿會員卡 卡號:1", screen.txt_serial.getText().toString());

		// the picked card is the one shown next time
		vip_card again = cards();
		assertEquals("1", again.vip_card_id);
		assertEquals(2, again.card_name_ay.length);

		// 特約優惠 opens card_list for the city's coupons, p=vip_city.
		button(again, "特約優惠").performClick();
		assertEquals("vip_city", next(again, card_list.class).getStringExtra("p"));
	}

	@Test
	public void cardWithoutAPlaceIsAddedAndPickedLikeTheOthers() {
		// card 4 has no place: its L3, the last field of the add reply and of its list entry, is empty
		new static_var().setPwd("demo@mail.example", "1234", app());
		vip_card screen = cards();
		button(screen, "新增").performClick();
		screen.edt_serial.setText("poiuyt");
		button(screen, "確定輸入").performClick();
		assertEquals("貴賓卡加入成功", ShadowToast.getTextOfLatestToast());
		assertEquals("全台通用會員卡 卡號:4", screen.txt_serial.getText().toString());

		// Item 0 and then item 1 are picked, so card 4's entry with the empty last field must
		// still line up with its name in the list.
		button(screen, "我的卡").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		button(screen, "我的卡").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("全台通用會員卡 卡號:4", screen.txt_serial.getText().toString());
		// The empty L3 is kept as the empty string, not as null or a missing entry.
		assertEquals("", screen.L3);
	}

	@Test
	public void serialTheServerDoesNotKnowAddsNoCardAndNoLogInOpensTheForm() {
		new static_var().setPwd("lin@mail.example", "abcd", app());
		// Member lin has no card, so the screen toasts that once its load ends.
		vip_card screen = start(vip_card.class, new Intent());
		UiWait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您尚無任何貴賓卡", ShadowToast.getTextOfLatestToast());
		screen.edt_serial.setText("abcdeg");
		button(screen, "確定輸入").performClick();
		// A six-letter serial the server refuses gives a failure toast whose text is 0 followed by
		// the serial. A five-letter one is turned down by the local format check before any
		// request.
		assertEquals("0abcdeg序號加入失敗", ShadowToast.getTextOfLatestToast());
		screen.edt_serial.setText("abcde");
		button(screen, "確定輸入").performClick();
		assertEquals("序號必需為6個小寫英文字母", ShadowToast.getTextOfLatestToast());
		// Resetting makes the wait below see only the restarted screen's toast, not the failure
		// toast already shown. That toast proves neither serial added a card.
		ShadowToast.reset();
		vip_card again = start(vip_card.class, new Intent());
		UiWait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您尚無任何貴賓卡", ShadowToast.getTextOfLatestToast());

		// With a wrong password the log-in fails, so vip_card finishes and opens login with
		// p=login_null.
		new static_var().setPwd("lin@mail.example", "wrong", app());
		vip_card out = start(vip_card.class, new Intent());
		UiWait.until(out::isFinishing);
		assertEquals("login_null", next(out, login.class).getStringExtra("p"));
	}

	/**
	 * card_list checks for its data on the main looper's clock, so each poll advances that clock
	 * by half a second. Polling ends once the data is read and either the list is shown or the
	 * empty text 查無資料 is.
	 */
	static card_list list(Intent intent) {
		card_list screen = start(card_list.class, intent);
		// card_list looks for its data every half second of the looper's clock
		UiWait.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return screen.is_read && (screen.is_viewed || screen.txt_m.getText().toString().equals("查無資料"));
		});
		return screen;
	}

	static int rows(card_list screen) {
		// An empty result never builds the list, so 0 is returned without touching an adapter that
		// may not exist.
		return screen.is_viewed ? screen.myListView.getAdapter().getCount() : 0;
	}

	@Test
	public void couponListFollowsCityAndNationwideAndARowOpensItsPageAndBackReturns() {
		// vip_city lists three city coupons, and 全國vip reopens the list with the six nationwide
		// ones. 縣市vip with 南投 reopens it for nantou, which has one row.
		card_list city = list(extras("p", "vip_city"));
		assertEquals(3, rows(city));
		assertEquals("逢甲星月民宿特約優惠", city.myListView.getAdapter().getItem(0));

		button(city, "全國vip").performClick();
		card_list all = list(next(city, card_list.class));
		assertEquals(6, rows(all));

		button(all, "縣市vip").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7); // 南投
		Intent nantou = next(all, card_list.class);
		assertEquals("nantou", nantou.getStringExtra("city"));
		card_list other = list(nantou);
		assertEquals(1, rows(other));

		// The row opens web_view for p=vip and id=12. The test fetches the loaded address itself
		// to check the page text.
		other.myListView.performItemClick(null, 0, 0);
		Intent open = next(other, web_view.class);
		assertEquals("vip", open.getStringExtra("p"));
		assertEquals("12", open.getStringExtra("id"));
		web_view page = start(web_view.class, open);
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		String html = new file_set().getHTMLSource(url);
		assertNotNull(html);
		assertEquals(true, html.contains("清境星空民宿特約優惠") && html.contains("南投縣仁愛鄉定遠新村"));

		// card_list has left back_activity at card_list, so back restarts card_list with the p
		// kept in back_activity_p instead of only finishing.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("vip_city", next(page, card_list.class).getStringExtra("p"));
	}

	@Test
	public void couponsByTownAndAnEmptyCity() {
		// p=card lists the coupons of the town set in freshData, taichung and situn.
		card_list town = list(extras("p", "card"));
		assertEquals(3, rows(town));
		assertEquals("8", town.list_ay[2]);
		// taipei has no coupons, so is_viewed stays false, rows gives 0 and the text shows 查無資料.
		card_list none = list(extras("p", "card_city", "city", "taipei"));
		assertEquals(0, rows(none));
		assertEquals("查無資料", ((TextView) none.txt_m).getText().toString());
	}
}
