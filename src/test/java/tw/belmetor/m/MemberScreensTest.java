/*
 * Tests what a logged-in member does against AppServer: grades in vip_grade_w, the board vip_msg
 * and its threads vip_msg_re, and vip_profile. It also holds the helpers CardScreensTest uses
 * (app, start, extras, next). logIn stores the e-mail and password and then the token from
 * get_login, while token replaces only the token, which is how a test becomes a member the server
 * does not know. Board and thread rows are found as buttons with a colon in their text. Voice
 * input is imitated by registering a recogniser and handing a result back to the activity.
 */
package tw.belmetor.m;

import static tw.belmetor.m.Views.button;
import static tw.belmetor.m.Views.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import appserver.AppServer;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What a logged-in member does: reviews, the chat board and the profile, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MemberScreensTest {
	@BeforeClass
	public static void server() throws Exception {
		AppServer.start();
	}

	@Before
	public void freshData() throws Exception {
		// The server reset gives each test the same posts, grades and profiles. back_activity and
		// the device position are reset because screens read and write these statics.
		AppServer.reset();
		static_var_g.is_exit = false;
		static_var_g.back_activity = "belmetor";
		static_var.x = "120.6405";
		static_var.y = "24.181";
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs in as the log-in form does: e-mail and password kept, then the token of mmblog. */
	static void logIn() {
		static_var v = new static_var();
		v.setPwd("demo@mail.example", "1234", app());
		v.setCheckSum(v.get_login("demo@mail.example", "1234", app()), app());
	}

	static void token(String checksum) {
		new static_var().setCheckSum(checksum, app());
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// Setting the component here lets the component-less Intents from extras be reused for any
		// screen. setup then runs the activity up to resumed.
		intent.setClass(app(), screen);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static Intent extras(String... pairs) {
		Bundle b = new Bundle();
		// Only strings go in, as name, value pairs. For example, extras("p","grade","L3","4")
		// gives p=grade and L3=4.
		for (int i = 0; i < pairs.length; i += 2) b.putString(pairs[i], pairs[i + 1]);
		return new Intent().putExtras(b);
	}


	/** The board's and the thread's rows: buttons "nickname:content". */
	static List<Button> bubbles(Activity a) {
		List<Button> rows = new ArrayList<Button>();
		for (Button b : views(a.getWindow().getDecorView(), Button.class, new ArrayList<Button>()))
			if (b.getText().toString().contains(":")) rows.add(b);
		return rows;
	}

	static List<String> texts(List<Button> buttons) {
		List<String> out = new ArrayList<String>();
		for (Button b : buttons) out.add(b.getText().toString());
		return out;
	}

	/** The picture beside a row's bubble. */
	static Bitmap avatar(Button bubble) {
		// Takes the first ImageView under the bubble's parent, so a row must keep its picture and
		// its button in the same parent.
		ImageView img = views((View) bubble.getParent(), ImageView.class, new ArrayList<ImageView>()).get(0);
		return ((BitmapDrawable) img.getDrawable()).getBitmap();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static Intent next(Activity a, Class<?> screen) {
		// getNextStartedActivity takes the Intent off the shadow's queue, so each call sees the
		// next started screen. The class check comes before the Intent is returned.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Lets the device have a recogniser, so the screens show their voice button. */
	static void recogniser() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "voice.example";
		info.activityInfo.name = "voice.example.Recognise";
		// Registering this ResolveInfo makes a query for ACTION_RECOGNIZE_SPEECH find an activity.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), info);
	}

	/** Says a phrase: the recogniser's result for the voice button, then the phrase picked from the list. */
	static void say(Activity a, String phrase) {
		click(a, R.id.btn_voice);
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		// A second, noise entry is added so the screen shows its choice dialog. Picking item 0
		// then inserts the phrase.
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList(phrase, "雜訊")));
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, heard);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	// ---- reviews ----

	@Test
	public void reviewSentFromTheFormIsTheMembersOwnReviewAfterwards() {
		logIn();
		recogniser();
		// as L3_content's 寫評鑑 opens it; place 4 has a review by another member only
		vip_grade_w form = start(vip_grade_w.class, extras("p", "grade", "L3", "4"));
		EditText body = form.findViewById(R.id.grade_body);
		assertEquals(" ", body.getText().toString());
		body.setText("早餐好吃");
		say(form, "老闆親切");
		// The spoken phrase is appended to the typed text with no separator.
		assertEquals("早餐好吃老闆親切", body.getText().toString());
		((RatingBar) form.findViewById(R.id.L3_rating)).setRating(3);
		// btn_check sends the text and the 3 stars, then opens web_view on place 4's grade page.
		click(form, R.id.btn_check);
		Intent page = next(form, web_view.class);
		assertEquals("grade", page.getStringExtra("p"));
		assertEquals("4", page.getStringExtra("L3"));

		// Reopening the form loads the member's stored text and stars back into it.
		vip_grade_w again = start(vip_grade_w.class, extras("p", "grade", "L3", "4"));
		assertEquals("早餐好吃老闆親切", ((EditText) again.findViewById(R.id.grade_body)).getText().toString());
		assertEquals(3f, ((RatingBar) again.findViewById(R.id.L3_rating)).getRating(), 0f);

		// a second review of the same place replaces the first
		((EditText) again.findViewById(R.id.grade_body)).setText("改成四顆星");
		((RatingBar) again.findViewById(R.id.L3_rating)).setRating(4);
		// btn_check2 also sends. The test opens the next form itself instead of reading a started
		// Intent.
		click(again, R.id.btn_check2);
		vip_grade_w third = start(vip_grade_w.class, extras("p", "grade", "L3", "4"));
		assertEquals("改成四顆星", ((EditText) third.findViewById(R.id.grade_body)).getText().toString());
		assertEquals(4f, ((RatingBar) third.findViewById(R.id.L3_rating)).getRating(), 0f);

		// L3_content's rating bar sends the stars alone (content null): the text stays
		String checksum = app().getSharedPreferences("user", 0).getString("checksum", "");
		new static_var().set_L3_grade("4", 2f, null, checksum, app());
		vip_grade_w fourth = start(vip_grade_w.class, extras("p", "grade", "L3", "4"));
		assertEquals("改成四顆星", ((EditText) fourth.findViewById(R.id.grade_body)).getText().toString());
		assertEquals(2f, ((RatingBar) fourth.findViewById(R.id.L3_rating)).getRating(), 0f);
	}

	@Test
	public void reviewWithoutAValidTokenOpensTheLogInFormAndStoresNothing() {
		logIn();
		// The e-mail and password stay, but the token is one the server refuses.
		token("not-a-token-of-the-server");
		vip_grade_w form = start(vip_grade_w.class, extras("p", "grade", "L3", "19"));
		// the member's own review is not shown to a token the server does not know
		assertEquals(" ", ((EditText) form.findViewById(R.id.grade_body)).getText().toString());
		((EditText) form.findViewById(R.id.grade_body)).setText("不該存下");
		click(form, R.id.btn_check);
		// The log-in form is started for a result, carrying p=login_null and the unsent text in
		// content.
		Intent login = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(tw.belmetor.m.login.class.getName(), login.getComponent().getClassName());
		assertEquals("login_null", login.getStringExtra("p"));
		assertEquals("不該存下", login.getStringExtra("content"));
		assertEquals("vip_grade_w", static_var_g.back_activity);

		// A fresh logIn gets a valid token again. Place 19 then shows this member's earlier text
		// and stars, not 不該存下, so the refused send stored nothing.
		logIn();
		vip_grade_w after = start(vip_grade_w.class, extras("p", "grade", "L3", "19"));
		assertEquals("湖景很美", ((EditText) after.findViewById(R.id.grade_body)).getText().toString());
		assertEquals(4.5f, ((RatingBar) after.findViewById(R.id.L3_rating)).getRating(), 0.5f);
	}

	// ---- the chat board ----

	static vip_msg board() {
		// The board is started with an empty extras Bundle, and the wait lasts until loading has
		// ended and at least one row is drawn.
		vip_msg board = start(vip_msg.class, new Intent().putExtras(new Bundle()));
		UiWait.until(() -> !board.is_loadding && bubbles(board).size() > 0);
		return board;
	}

	@Test
	public void boardListsPostsNewestFirstPagesOnAndAPostComesFirst() {
		logIn();
		vip_msg board = board();
		List<Button> rows = bubbles(board);
		// The first page holds ten posts, newest first.
		assertEquals(10, rows.size());
		assertEquals("阿林:東海夜景", rows.get(0).getText().toString());
		assertEquals("小美:日月潭好美", rows.get(9).getText().toString());
		// avatars come from vip_pic: the server's 160x120 pictures, not the 48x48 default
		assertEquals(160, avatar(rows.get(1)).getWidth());

		// btn_more loads the next page, which adds the two remaining posts for twelve in all.
		click(board, R.id.btn_more);
		UiWait.until(() -> !board.is_loadding && bubbles(board).size() == 12);
		assertEquals("小美:有人去過清境嗎", bubbles(board).get(11).getText().toString());

		((EditText) board.findViewById(R.id.edt_content)).setText("今天去逢甲");
		// Sending restarts vip_msg through a new Intent. The test starts that Intent itself and
		// finds the new post first.
		click(board, R.id.btn_send);
		Intent reload = next(board, vip_msg.class);
		vip_msg after = start(vip_msg.class, reload);
		UiWait.until(() -> !after.is_loadding && bubbles(after).size() == 10);
		assertEquals("小美:今天去逢甲", bubbles(after).get(0).getText().toString());
	}

	@Test
	public void postOpensItsThreadWhereAReplyIsAdded() {
		logIn();
		recogniser();
		vip_msg board = board();
		bubbles(board).get(0).performClick();
		Intent open = next(board, vip_msg_re.class);
		// Row 0 is post 12, so its thread Intent carries re_id 12.
		assertEquals("12", open.getStringExtra("re_id"));

		vip_msg_re thread = start(vip_msg_re.class, open);
		UiWait.until(() -> bubbles(thread).size() == 1);
		assertEquals("回啦", ((Button) thread.findViewById(R.id.btn_send)).getText().toString());
		say(thread, "我也想去");
		click(thread, R.id.btn_send);
		// Sending the reply restarts vip_msg_re, which then shows the post followed by the new
		// reply.
		vip_msg_re after = start(vip_msg_re.class, next(thread, vip_msg_re.class));
		UiWait.until(() -> bubbles(after).size() == 2);
		assertEquals(Arrays.asList("阿林:東海夜景", "小美:我也想去"), texts(bubbles(after)));

		// the thread of post 1: the post, then its replies oldest first
		vip_msg_re older = start(vip_msg_re.class, extras("m_id", "1", "re_id", "1"));
		UiWait.until(() -> bubbles(older).size() == 3);
		assertEquals(Arrays.asList("小美:有人去過清境嗎", "阿林:去年去過 很涼爽", "小美:我也想去"), texts(bubbles(older)));
	}

	@Test
	public void postAndReplyWithoutAValidTokenOpenTheLogInForm() {
		// With an empty token, sending from the board opens login. The unsent text is kept in
		// static_var_g.msg and back_activity names vip_msg.
		token("");
		vip_msg board = board();
		((EditText) board.findViewById(R.id.edt_content)).setText("沒登入");
		click(board, R.id.btn_send);
		Intent login = next(board, tw.belmetor.m.login.class);
		assertEquals("login_null", login.getStringExtra("p"));
		assertEquals("vip_msg", static_var_g.back_activity);
		assertEquals("沒登入", static_var_g.msg);

		vip_msg_re thread = start(vip_msg_re.class, extras("m_id", "2", "re_id", "12"));
		UiWait.until(() -> bubbles(thread).size() == 1);
		((EditText) thread.findViewById(R.id.edt_content)).setText("也沒登入");
		// The thread's send refuses the same way and opens login.
		click(thread, R.id.btn_send);
		next(thread, tw.belmetor.m.login.class);

		// nothing was stored: the board and the thread are as they were
		vip_msg again = board();
		assertEquals("阿林:東海夜景", bubbles(again).get(0).getText().toString());
		vip_msg_re same = start(vip_msg_re.class, extras("m_id", "2", "re_id", "12"));
		UiWait.until(() -> bubbles(same).size() == 1);
	}

	// ---- the profile ----

	static vip_profile profileFromBoard() {
		vip_msg board = board();
		// btn_setup on the board opens vip_profile.
		click(board, R.id.btn_setup);
		vip_profile p = start(vip_profile.class, next(board, vip_profile.class));
		ImageView img = p.findViewById(R.id.img_profile);
		// The picture arrives after start, so the wait lasts until it is the very bitmap shown in
		// img_profile.
		UiWait.until(() -> p.bm_profile_pic != null && ((BitmapDrawable) img.getDrawable()).getBitmap() == p.bm_profile_pic);
		return p;
	}

	@Test
	public void profileShowsNicknameAndPictureAndStoresANewNickname() {
		logIn();
		vip_profile p = profileFromBoard();
		EditText nickname = p.findViewById(R.id.edt_content);
		assertEquals("小美", nickname.getText().toString());
		// The picture shown is the server's 160-wide one.
		assertEquals(160, ((BitmapDrawable) ((ImageView) p.findViewById(R.id.img_profile)).getDrawable()).getBitmap().getWidth());

		nickname.setText("美美");
		click(p, R.id.btn_send);
		assertEquals("資料更新成功", ShadowToast.getTextOfLatestToast());
		assertEquals("美美", ((EditText) profileFromBoard().findViewById(R.id.edt_content)).getText().toString());
	}

	@Test
	public void nicknameWithACommaOrNoneIsSentWhole() {
		logIn();
		vip_profile p = profileFromBoard();
		EditText nickname = p.findViewById(R.id.edt_content);
		nickname.setText("美美,台中");
		click(p, R.id.btn_send);
		assertEquals("資料更新成功", ShadowToast.getTextOfLatestToast());
		// the server's replies show a comma in a value as the full-width one
		assertEquals("美美，台中", ((EditText) profileFromBoard().findViewById(R.id.edt_content)).getText().toString());

		// An empty nickname is still accepted, and the form shows a single space for it
		// afterwards.
		nickname.setText("");
		ShadowToast.reset();
		click(p, R.id.btn_send);
		assertEquals("資料更新成功", ShadowToast.getTextOfLatestToast());
		assertEquals(" ", ((EditText) profileFromBoard().findViewById(R.id.edt_content)).getText().toString());
	}

	@Test
	public void cameraPictureIsUploadedWithTheNicknameAndShowsOnTheBoard() {
		logIn();
		vip_profile p = profileFromBoard();
		click(p, R.id.btn_get_pic);
		// btn_get_pic starts the camera for a result. The test hands back a red 240x320 bitmap in
		// the data extra.
		Intent camera = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		((EditText) p.findViewById(R.id.edt_content)).setText("紅紅");
		click(p, R.id.btn_send);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		// With a picture, the reply is a dialog instead of a toast, and it reports that both the
		// data and the picture were stored.
		assertEquals("資料與照片更新成功", shadowOf(done).getMessage().toString());

		vip_profile again = profileFromBoard();
		assertEquals("紅紅", ((EditText) again.findViewById(R.id.edt_content)).getText().toString());
		Bitmap shown = again.bm_profile_pic;
		// The stored picture comes back 192 wide, and its middle pixel stays red.
		assertEquals(192, shown.getWidth());
		assertTrue(Color.red(shown.getPixel(96, 96)) > 200 && Color.green(shown.getPixel(96, 96)) < 60);

		// the board shows the new nickname and picture on the member's posts (post 11 is the second row)
		vip_msg board = board();
		Button mine = bubbles(board).get(1);
		assertEquals("紅紅:鹿港肉圓讚", mine.getText().toString());
		// The board's avatar for that post is the same 192-wide picture.
		assertEquals(192, avatar(mine).getWidth());
	}

	@Test
	public void profileWithoutAValidTokenOpensTheLogInForm() {
		token("");
		vip_msg board = board();
		click(board, R.id.btn_setup);
		vip_profile p = start(vip_profile.class, next(board, vip_profile.class));
		// vip_profile finishes on its own once its load is refused, so the test waits for
		// isFinishing before reading the started Intent.
		UiWait.until(() -> p.isFinishing());
		Intent login = next(p, tw.belmetor.m.login.class);
		assertEquals("login_null", login.getStringExtra("p"));
		assertEquals("vip_profile", static_var_g.back_activity);
	}
}
