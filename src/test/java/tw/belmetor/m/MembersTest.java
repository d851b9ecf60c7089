/*
 * Drives the app's member screens under Robolectric against a local AppServer, checking both what
 * the screens do and what the server stores. Each test starts login, web_view_member or belmetor
 * activities with a "p" extra that picks the screen's mode, answers their dialogs, and follows the
 * Intent each screen starts next. Some tests also call the server directly through file_set or raw
 * HTTP, to read or try rows the screens never show. The server starts once per class and is reset
 * before every test, together with the static location and navigation fields the screens read. The
 * "user" preferences carry email, pwd and the "checksum" token, which helpers such as logIn, token
 * and favourites chain into later steps.
 */
package tw.belmetor.m;

import static tw.belmetor.m.Views.button;
import static tw.belmetor.m.Views.views;
import static tw.belmetor.m.UiWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import appserver.AppServer;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log-in and log-out, the register and forgotten-password pages, the Facebook log-in and favourites. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {
	/**
	 * Endpoint that post sends its fields to, built from AppServer.BASE so it follows wherever the
	 * server listens.
	 */
	static final String DATA = AppServer.BASE + "/data";

	/**
	 * Runs once for the whole class; it only has to happen before the first request, because fresh
	 * resets the data for each test.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppServer.start();
	}

	@Before
	public void fresh() throws IOException {
		// Resetting first gives every test the same members, tokens and favourites, whatever an
		// earlier test added, linked or deleted.
		AppServer.reset();
		// The location fields seed later checks: the add form shows x as edt_x ("120.6405"), and
		// L3 ("19") comes back as the L3 and favority_L3 extras.
		static_var.x = "120.6405";
		static_var.y = "24.1810";
		static_var.city_cname = "台中市";
		static_var.town_cname = "西屯區";
		static_var.L3 = "19";
		static_var.gps_type = "gps";
		// back_activity decides which screen a successful log-in opens; only
		// logInGoesBackToTheScreenThatAskedForIt changes it from this default.
		static_var_g.back_activity = "belmetor";
		static_var_g.is_exit = false;
		// With no fb.user property, facebook(null) signs in as the server's default Facebook user
		// rather than one left set by an earlier test.
		System.clearProperty("fb.user");
	}

	// ---- helpers ----

	static SharedPreferences prefs() {
		// Tests read and preset email, pwd and checksum in this preferences file, and the screens'
		// prefill and token assertions depend on them.
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/**
	 * Extras come as alternating name/value pairs, so ("p","login","email",e) gives p=login and
	 * email=e; an odd count throws on extras[i + 1].
	 */
	static <T extends Activity> T start(Class<T> c, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		return start(c, intent);
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup() drives the activity through create, start and resume, so dialogs and any
		// activity it starts from those steps already exist when this returns.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static Intent next(Activity a) {
		// Takes the started intent off the queue, so a second call returns null; tests use that
		// null to assert that nothing was started, and the wait loops use peekNextStartedActivity
		// instead so they consume nothing.
		return shadowOf(a).getNextStartedActivity();
	}


	static AlertDialog dialog() {
		// Returns the most recently shown dialog of any activity, so it must be called after the
		// dialog under test has appeared.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void type(AlertDialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	/**
	 * Runs the work posted by the click (toasts, new dialogs, started activities) before the
	 * caller asserts on it.
	 */
	static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String field(View v, int id) {
		// The cast also covers EditText fields, since EditText is a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}



	/**
	 * Pairs are split into parallel name and value arrays; integer division drops an unpaired
	 * trailing name, e.g. five arguments give two pairs.
	 */
	static String post(String... nameValues) {
		String[] names = new String[nameValues.length / 2], values = new String[nameValues.length / 2];
		for (int i = 0; i < names.length; i++) {
			names[i] = nameValues[2 * i];
			values[i] = nameValues[2 * i + 1];
		}
		// Returns the raw response body, which the tests compare as plain text.
		return new file_set().getHTMLSourcePost(DATA, names, values);
	}

	static String get(String url) {
		return new file_set().getHTMLSource(url);
	}

	/** Logs in through login p=login (as the form's 確定登入 starts it) and returns the screen it goes on to. */
	static Intent logIn(String email, String pwd) {
		// The p=login mode checks the pair while it starts, so the intent it starts next is the
		// answer: favority_list or the back_activity screen on success, login_null on failure.
		return next(start(login.class, "p", "login", "email", email, "pwd", pwd));
	}

	/** The favourites list of the member whose token is saved: its rows' names. */
	static login favourites(List<String> names) {
		login list = start(login.class, "p", "favority_list");
		// Loading is asynchronous; the wait ends once the loading text is replaced or txt_m is
		// taken out of the layout.
		until(() -> list.txt_m.getParent() == null || !list.txt_m.getText().toString().startsWith("資料讀取中"));
		ListView lv = list.myListView;
		// Rows are read only when the list is attached, so a refused token or an empty result
		// leaves names empty; the activity is returned so callers can click rows and menu items.
		if (lv.getParent() != null)
			for (int i = 0; i < lv.getAdapter().getCount(); i++) names.add(lv.getAdapter().getItem(i).toString());
		return list;
	}

	// ---- 1. log-in ----

	@Test
	public void rightPasswordLogsInAndListsThatMembersFavouritesOnly() {
		// Preset credentials let the login_null dialog come up already filled, which the next two
		// assertions check.
		prefs().edit().putString("email", "demo@mail.example").putString("pwd", "1234").commit();
		login form = start(login.class, "p", "login_null");
		AlertDialog d = dialog();
		assertEquals("demo@mail.example", field(d.getWindow().getDecorView(), R.id.login_email));
		assertEquals("1234", field(d.getWindow().getDecorView(), R.id.login_pwd));
		click(d, DialogInterface.BUTTON_POSITIVE);
		Intent go = next(form);
		assertEquals("login", go.getStringExtra("p"));
		assertEquals("demo@mail.example", go.getStringExtra("email"));

		// Starting the intent the form produced performs the log-in itself, which shows the toast
		// and saves the checksum token.
		Intent list = next(start(login.class, go));
		assertEquals("登入成功", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getString("checksum", "").isEmpty());
		assertEquals("favority_list", list.getStringExtra("p"));
		List<String> names = new ArrayList<String>();
		favourites(names);
		assertEquals("[逢甲夜市, 日月潭]", names.toString());
	}

	@Test
	public void wrongPasswordOrEmptyFieldShowsTheFormAgain() {
		// The wrong pair is stored through static_var before the attempt, so the failure is
		// checked with both the preferences and the extras holding it.
		new static_var().setPwd("demo@mail.example", "wrong", RuntimeEnvironment.getApplication());
		Intent again = logIn("demo@mail.example", "wrong");
		assertEquals("登入失敗", ShadowToast.getTextOfLatestToast());
		assertEquals("login_null", again.getStringExtra("p"));
		// A failed log-in stores no token, so the checksum default stays empty.
		assertEquals("", prefs().getString("checksum", ""));

		again = logIn("demo@mail.example", "");
		assertEquals("登入失敗!請輸入帳號密碼", ShadowToast.getTextOfLatestToast());
		assertEquals("login_null", again.getStringExtra("p"));
		assertEquals("", prefs().getString("checksum", ""));
	}

	@Test
	public void logInGoesBackToTheScreenThatAskedForIt() {
		// Each case pairs a back_activity value with the class name expected in the intent; every
		// case reuses the same member and password.
		String[][] cases = { { "vip_card", "vip_card" }, { "L3_content", "L3_content" }, { "vip_grade_w", "vip_grade_w" },
				{ "vip_msg", "vip_msg" }, { "vip_profile", "vip_profile" } };
		// The draft travels as "content" to the message and profile screens, while the L3 screens
		// get static_var.L3, "19" from fresh.
		static_var_g.msg = "草稿";
		for (String[] c : cases) {
			static_var_g.back_activity = c[0];
			Intent go = logIn("lin@mail.example", "abcd");
			assertEquals(c[0], "tw.belmetor.m." + c[1], go.getComponent().getClassName());
			if (c[0].startsWith("vip_msg") || c[0].equals("vip_profile")) assertEquals("草稿", go.getStringExtra("content"));
			if (c[0].equals("L3_content") || c[0].equals("vip_grade_w")) assertEquals("19", go.getStringExtra("L3"));
		}
	}

	// ---- 2. log-out ----

	@Test
	public void logOutForgetsPasswordAndTokenAndSignsOutOfFacebook() throws Exception {
		// The main activity is started first so its log-out menu item can be clicked later.
		belmetor main = start(belmetor.class);
		login form = start(login.class, "p", "login_null");
		// A Facebook sign-in first gives the log-out a session to end, which the "me" request at
		// the end checks.
		dialog().findViewById(R.id.btn_fblogin).performClick(); // signs in to the Facebook stand-in
		// Facebook log-in finishes asynchronously; peeking waits for the started activity without
		// consuming it.
		until(() -> shadowOf(form).peekNextStartedActivity() != null);
		logIn("demo@mail.example", "1234");
		assertEquals("1234", prefs().getString("pwd", null));
		assertFalse(prefs().getString("checksum", "").isEmpty());

		// Menu item 7 is log-out; afterwards pwd and checksum are blanked but email is kept, so
		// the form can prefill it next time.
		shadowOf(main).clickMenuItem(7);
		assertEquals("帳號登出成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs().getString("pwd", null));
		assertEquals("", prefs().getString("checksum", null));
		assertEquals("demo@mail.example", prefs().getString("email", null));

		// A one-element array lets the anonymous listener hand its result back to the test thread.
		final String[] me = { null };
		new AsyncFacebookRunner(belmetor.mFacebook).request("me", new BaseRequestListener() {
			public void onComplete(String response, Object state) {
				me[0] = response;
			}

			public void onFacebookError(FacebookError e, Object state) {
				me[0] = "error";
			}
		});
		// The runner answers asynchronously, so the test waits; an error response shows the
		// Facebook session was ended by the log-out.
		until(() -> me[0] != null);
		assertEquals("error", me[0]);
	}

	// ---- 3. register and forgotten password pages ----

	static WebView webOf(Activity page) {
		// Takes the first WebView in the page's view tree; get(0) throws if the page has none.
		return views(page.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()).get(0);
	}

	/** The page's script calling web_tools.getLogin(email): the object the app registered, called by hand. */
	static void getLogin(WebView web, String email) throws Exception {
		// Robolectric keeps the objects registered with addJavascriptInterface, so the bridge the
		// page would call can be fetched by its script name.
		Object bridge = shadowOf(web).getJavascriptInterface("web_tools");
		Method getLogin = bridge.getClass().getMethod("getLogin", String.class);
		// getMethod finds only public methods, but the bridge's class itself may not be public, so
		// access is opened before invoking.
		getLogin.setAccessible(true);
		getLogin.invoke(bridge, email);
	}

	@Test
	public void memberRegisteredOnThePageLogsIn() throws Exception {
		login login = start(login.class, "p", "login_null");
		// The register button hands over to a p=reg intent, which web_view_member turns into
		// loading url_mmblog_reg.
		dialog().findViewById(R.id.btn_reg).performClick();
		Intent reg = next(login);
		assertEquals("reg", reg.getStringExtra("p"));
		web_view_member page = start(web_view_member.class, reg);
		WebView web = webOf(page);
		assertEquals(page.getString(R.string.url_mmblog_reg), shadowOf(web).getLastLoadedUrl());

		// what the page's form does in a browser: GET the form, POST it
		assertTrue(get(page.getString(R.string.url_mmblog_reg)).contains("name='email'"));
		// The body is already URL-encoded: %40 is "@" and the nickname is percent-encoded UTF-8;
		// the server's success page contains the getLogin call the page script would run.
		String done = postPage("/mmblog/reg", "email=new%40mail.example&pwd=pass1&nickname=%E5%B0%8F%E6%96%B0");
		assertTrue(done, done.contains("web_tools.getLogin('new@mail.example')"));

		// the page starts loading, and its script calls the bridge (by hand: Robolectric runs no script)
		shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		// An accepted call saves the e-mail, starts the login_null form and finishes the page,
		// which the next three assertions check.
		getLogin(web, "new@mail.example");
		assertEquals("new@mail.example", prefs().getString("email", null));
		Intent form = next(page);
		assertEquals("login_null", form.getStringExtra("p"));
		assertTrue(page.isFinishing());

		start(login.class, form);
		assertEquals("new@mail.example", field(dialog().getWindow().getDecorView(), R.id.login_email));
		// Shows that the password posted to the page is the one the new member logs in with.
		assertEquals("favority_list", logIn("new@mail.example", "pass1").getStringExtra("p"));
	}

	@Test
	public void registerAndForgotPagesRefuseWhatTheyCannotTake() throws Exception {
		// Three refusals in turn: an e-mail already registered, a password in the wrong format,
		// and an invalid e-mail address.
		assertTrue(postPage("/mmblog/reg", "email=demo%40mail.example&pwd=pass1&nickname=x").contains("此信箱已經註冊過"));
		assertTrue(postPage("/mmblog/reg", "email=a%40mail.example&pwd=p&nickname=x").contains("密碼格式"));
		assertTrue(postPage("/mmblog/reg", "email=nomail&pwd=pass1&nickname=x").contains("請輸入正確的電子郵件"));
		// The account refused for its password was never created, so logging in with it fails.
		assertEquals("login_null", logIn("a@mail.example", "p").getStringExtra("p"));

		login form = start(login.class, "p", "login_null");
		dialog().findViewById(R.id.btn_forgot).performClick();
		Intent forgot = next(form);
		assertEquals("forget", forgot.getStringExtra("p"));
		web_view_member page = start(web_view_member.class, forgot);
		WebView web = webOf(page);
		assertEquals(page.getString(R.string.url_mmblog_forgot), shadowOf(web).getLastLoadedUrl());
		// The forgotten-password page answers a known member with a sent message and an unknown
		// e-mail with a not-found message.
		assertTrue(postPage("/mmblog/forgot", "email=lin%40mail.example").contains("密碼已寄到 lin@mail.example"));
		assertTrue(postPage("/mmblog/forgot", "email=who%40mail.example").contains("查無此會員信箱"));

		// the bridge of a page on another host does nothing
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/", null);
		getLogin(web, "evil@mail.example");
		assertNull(prefs().getString("email", null));
		assertNull(next(page));
	}

	// ---- 4. Facebook log-in ----

	/** Presses btn_fblogin on the log-in form as the Facebook user of that token and waits for the app's answer. */
	static login facebook(String user) {
		// Only a non-null user is set; fresh clears the property, so null selects the server's
		// default Facebook user.
		if (user != null) System.setProperty("fb.user", user);
		login form = start(login.class, "p", "login_null");
		AlertDialog loginForm = dialog();
		loginForm.findViewById(R.id.btn_fblogin).performClick();
		// && binds tighter than ||, so the wait ends when an activity was started (a linked
		// Facebook user) or when the choice dialog with that negative label is showing (an
		// unlinked one).
		until(() -> shadowOf(form).peekNextStartedActivity() != null || dialog().getButton(DialogInterface.BUTTON_NEGATIVE) != null
				&& "沒有美美網帳號".contentEquals(dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText()));
		return form;
	}

	@Test
	public void facebookEmailLinkedToAMemberLogsThatMemberIn() {
		// The default Facebook user is already linked to a member, so the intent carries that
		// member's e-mail and password and goes straight to log-in.
		login form = facebook(null); // no token: the stand-in's first user, mei, linked to demo
		Intent go = next(form);
		assertEquals("login", go.getStringExtra("p"));
		assertEquals("demo@mail.example", go.getStringExtra("email"));
		assertEquals("1234", go.getStringExtra("pwd"));
		assertEquals("favority_list", next(start(login.class, go)).getStringExtra("p"));
	}

	@Test
	public void facebookUserLinksAnExistingMember() {
		login form = facebook("wang");
		// The positive button chooses linking to an existing member; a wrong password shows an
		// error, starts nothing and stores no link, which the empty server lookup by the Facebook
		// e-mail confirms.
		click(dialog(), DialogInterface.BUTTON_POSITIVE); // 已有美美網帳號
		AlertDialog link = dialog();
		type(link, R.id.login_email, "lin@mail.example");
		type(link, R.id.login_pwd, "nope");
		click(link, DialogInterface.BUTTON_POSITIVE);
		assertEquals("帳號或密碼錯誤", ShadowToast.getTextOfLatestToast());
		assertNull(next(form));
		assertEquals("", get(form.getString(R.string.url_mmblog_fb) + "email=fbwang@mail.example"));

		// A second try with the right password links the accounts; the following Facebook log-in
		// then goes straight to the linked member.
		form = facebook("wang");
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		link = dialog();
		type(link, R.id.login_email, "lin@mail.example");
		type(link, R.id.login_pwd, "abcd");
		click(link, DialogInterface.BUTTON_POSITIVE);
		Intent go = next(form);
		assertEquals("lin@mail.example", go.getStringExtra("email"));
		assertEquals("abcd", go.getStringExtra("pwd"));
		// the next Facebook log-in of wang goes straight to lin
		assertEquals("lin@mail.example", next(facebook("wang")).getStringExtra("email"));
	}

	/** The register form of the Facebook user, filled in and sent; returns the log-in screen. */
	static login facebookRegister(String user, String pwd, String repwd, boolean agree) {
		login form = facebook(user);
		// The negative button chooses registering a new member; only the password, its repeat and
		// the terms box are filled, the rest stays as prefilled.
		click(dialog(), DialogInterface.BUTTON_NEGATIVE); // 沒有美美網帳號
		AlertDialog reg = dialog();
		type(reg, R.id.login_pwd, pwd);
		type(reg, R.id.login_repwd, repwd);
		((CheckBox) reg.findViewById(R.id.check)).setChecked(agree);
		click(reg, DialogInterface.BUTTON_POSITIVE);
		return form;
	}

	@Test
	public void facebookUserRegistersAMember() {
		login form = facebook("wang");
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		AlertDialog reg = dialog();
		// The register dialog comes prefilled from the Facebook profile: e-mail, name, profile
		// link and gender.
		assertEquals("fbwang@mail.example", field(reg.getWindow().getDecorView(), R.id.reg_email));
		assertEquals("王大明", field(reg.getWindow().getDecorView(), R.id.reg_name));
		assertEquals("http://fb.example/wang", field(reg.getWindow().getDecorView(), R.id.reg_url));
		assertTrue(((RadioButton) reg.findViewById(R.id.maleradio)).isChecked());
		// The terms link opens the terms page in a viewer through ACTION_VIEW instead of a screen
		// of the app.
		reg.findViewById(R.id.law).performClick();
		Intent law = next(form);
		assertEquals(Intent.ACTION_VIEW, law.getAction());
		assertEquals(form.getString(R.string.url_mmblog_law), law.getDataString());
		assertTrue(get(law.getDataString()).contains("服務條款"));

		Intent go = next(facebookRegister("wang", "wang99", "wang99", true));
		assertEquals("login", go.getStringExtra("p"));
		assertEquals("fbwang@mail.example", go.getStringExtra("email"));
		// the nickname travels encoded (UTF-8) in the address and arrives whole
		assertEquals("王大明", AppServer.data.find("member", "email", "fbwang@mail.example").s("nickname"));
		assertEquals("favority_list", next(start(login.class, go)).getStringExtra("p"));
	}

	@Test
	public void facebookRegisterFormRefusals() {
		// Each case holds password, repeated password, the agree flag (non-empty means checked)
		// and the toast expected; no case may start an activity.
		String[][] cases = { { "wang99", "wang99", "", "需同意美美美會員服務條款才可註冊" }, { "wang99", "wang98", "y", "密碼和密碼確認需填相同" },
				{ "", "", "y", "密碼不可為空" }, { "w!", "w!", "y", "密碼格式為3~20個英數字" } };
		for (String[] c : cases) {
			assertNull(c[3], next(facebookRegister("wang", c[0], c[1], !c[2].isEmpty())));
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// a Facebook user whose e-mail is a member's, not linked to it
		assertNull(next(facebookRegister("lin", "lin99", "lin99", true)));
		assertEquals("此信箱已經註冊過", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookFormsSendANicknameWithSpaceAndAmpersandAndAnEmailWithPlusWhole() throws Exception {
		login form = facebook("wang");
		click(dialog(), DialogInterface.BUTTON_NEGATIVE); // 沒有美美網帳號
		AlertDialog reg = dialog();
		// A name with a space and "&" must reach the server whole rather than be split into extra
		// form fields.
		type(reg, R.id.reg_name, "Wang & Mei");
		type(reg, R.id.login_pwd, "wang99");
		type(reg, R.id.login_repwd, "wang99");
		((CheckBox) reg.findViewById(R.id.check)).setChecked(true);
		click(reg, DialogInterface.BUTTON_POSITIVE);
		assertEquals("fbwang@mail.example", next(form).getStringExtra("email"));
		assertEquals("Wang & Mei", AppServer.data.find("member", "email", "fbwang@mail.example").s("nickname"));

		// Registers a member whose e-mail holds "+", which a form-encoded body would turn into a
		// space if it weren't escaped, then links a Facebook user to it.
		postPage("/mmblog/reg", "email=mei%2Bfb%40mail.example&pwd=pass1&nickname=mei");
		form = facebook("lin");
		click(dialog(), DialogInterface.BUTTON_POSITIVE); // 已有美美網帳號
		AlertDialog link = dialog();
		type(link, R.id.login_email, "mei+fb@mail.example");
		type(link, R.id.login_pwd, "pass1");
		click(link, DialogInterface.BUTTON_POSITIVE);
		assertEquals("mei+fb@mail.example", next(form).getStringExtra("email"));
	}

	// ---- 5. favourites ----

	static String token(String email, String pwd) {
		// Logs in and returns the token it saved, or "" when the log-in failed.
		logIn(email, pwd);
		return prefs().getString("checksum", "");
	}

	@Test
	public void addedFavouriteIsListedEditedShownOnTheMapAndDeleted() {
		token("demo@mail.example", "1234");
		login list = favourites(new ArrayList<String>());
		// Menu item 3 starts the add form, which is itself a login activity in another mode.
		shadowOf(list).clickMenuItem(3); // 加入最愛
		login add = start(login.class, next(list));
		assertEquals("最愛收藏", field(add.mView01, R.id.edt_cname));
		assertEquals("120.6405", field(add.mView01, R.id.edt_x));
		// Clearing edt_x and pressing btn_set_my refills it from static_var.x, so the new
		// "120.7000" shows the current location is read at press time.
		add.edt_x.setText("");
		static_var.x = "120.7000";
		add.mView01.findViewById(R.id.btn_set_my).performClick();
		assertEquals("120.7000", field(add.mView01, R.id.edt_x));
		add.edt_cname.setText("高美濕地");
		add.edt_addr.setText("台中市清水區");
		add.edt_content.setText("看夕陽");
		button(add, "新增").performClick();
		assertEquals("資料新增成功", ShadowToast.getTextOfLatestToast());
		assertEquals("favority_list", next(add).getStringExtra("p"));

		List<String> names = new ArrayList<String>();
		list = favourites(names);
		assertEquals("[逢甲夜市, 日月潭, 高美濕地]", names.toString());
		final login row = list;
		// Position 2 is the third row, the one just added; the delete button only appears once
		// that row's content has loaded.
		row.myListView.performItemClick(null, 2, 2);
		until(() -> button(row, "刪除") != null);
		assertEquals("高美濕地", row.edt_cname.getText().toString());
		assertEquals("120.7000", row.edt_x.getText().toString());
		assertEquals("24.1810", row.edt_y.getText().toString());
		assertEquals("台中市清水區", row.edt_addr.getText().toString());
		assertEquals("看夕陽", row.edt_content.getText().toString());

		button(row, "地圖").performClick();
		// The map intent carries the row's name and coordinates, plus static_var.L3 as
		// favority_L3.
		Intent map = next(row);
		assertEquals(map_view.class.getName(), map.getComponent().getClassName());
		assertEquals("favority", map.getStringExtra("p"));
		assertEquals("高美濕地", map.getStringExtra("cname"));
		assertEquals("120.7000", map.getStringExtra("x"));
		assertEquals("24.1810", map.getStringExtra("y"));
		assertEquals("19", map.getStringExtra("favority_L3"));

		// The same row screen edits and then deletes; each change is checked by loading the list
		// again.
		row.edt_cname.setText("高美濕地夕陽");
		button(row, "修改").performClick();
		assertEquals("資料修改成功", ShadowToast.getTextOfLatestToast());
		names.clear();
		favourites(names);
		assertEquals("[逢甲夜市, 日月潭, 高美濕地夕陽]", names.toString());

		button(row, "刪除").performClick();
		assertEquals("資料刪除成功", ShadowToast.getTextOfLatestToast());
		names.clear();
		favourites(names);
		assertEquals("[逢甲夜市, 日月潭]", names.toString());
	}

	@Test
	public void favouriteOpenedAfterLogOutShowsNoFieldsOfTheOneReadBefore() {
		token("demo@mail.example", "1234");
		login first = favourites(new ArrayList<String>());
		first.myListView.performItemClick(null, 0, 0);
		until(() -> button(first, "刪除") != null);
		assertEquals("逢甲夜市", first.edt_cname.getText().toString());

		login list = favourites(new ArrayList<String>());
		shadowOf(start(belmetor.class)).clickMenuItem(7); // 登出
		list.myListView.performItemClick(null, 1, 1);
		until(() -> button(list, "刪除") != null);
		// With the token cleared by log-out the content request fails, so the fields must stay
		// empty.
		assertEquals("", list.edt_cname.getText().toString());
		assertEquals("", list.edt_content.getText().toString());
	}

	@Test
	public void favouritesRefuseATokenTheServerDoesNotKnowAndAnotherMembersRows() {
		// A token the server doesn't know gets a toast and the log-in dialog, and the list stays
		// empty.
		prefs().edit().putString("checksum", "stale").commit();
		List<String> names = new ArrayList<String>();
		login list = favourites(names);
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登入錯誤!\n請重新登入美美札記會員", ShadowToast.getTextOfLatestToast());
		assertEquals("美美網會員登入", shadowOf(dialog()).getTitle());
		assertTrue(names.isEmpty());

		// Adding with the same unknown token is refused and starts no activity.
		login add = start(login.class, "p", "favority_set", "cname", "最愛收藏", "x", "120.6", "y", "24.1");
		button(add, "新增").performClick();
		assertEquals("登入失敗!\n請重新登入美美札記會員", ShadowToast.getTextOfLatestToast());
		assertNull(next(add));

		// A valid token of one member cannot read, edit or delete another member's row 3: each
		// request answers "0".
		String demo = token("demo@mail.example", "1234");
		assertEquals("0", post("p", "mmblog_favority_content", "checksum", demo, "id", "3")); // lin's
		assertEquals("0", post("p", "mmblog_favority_edit", "checksum", demo, "id", "3", "cname", "x", "x", "1", "y", "1",
				"addr", "a", "content", "c"));
		assertEquals("0", post("p", "mmblog_favority_del", "checksum", demo, "id", "3"));
		// The row survives those attempts, as its owner's list and content show.
		String lin = token("lin@mail.example", "abcd");
		assertEquals("3@26@九份老街", post("p", "mmblog_favority_list", "checksum", lin));
		assertEquals("26,九份老街,121.844,25.109,新北市瑞芳區基山街,吃芋圓", post("p", "mmblog_favority_content", "checksum", lin, "id", "3"));
	}

	@Test
	public void memberWithoutFavouritesIsToldSo() {
		// Registers a member directly through the Facebook register address; the server answers
		// "true" and the member starts with no favourites.
		assertEquals("true", get(RuntimeEnvironment.getApplication().getString(R.string.url_mmblog_fb_reg)
				+ "name=Wang_Da&email=fbwang@mail.example&gender=1&link=http://fb.example/wang&pwd=wang99"));
		token("fbwang@mail.example", "wang99");
		login list = favourites(new ArrayList<String>());
		// With no rows, the list screen shows a message as the first child of lay_m in place of
		// the list.
		assertEquals("查無資料,您可在地圖上加入您最愛的地點", ((TextView) list.lay_m.getChildAt(0)).getText().toString());
	}

	/**
	 * Sends a form POST the way a browser would; the caller's body must already be URL-encoded.
	 */
	static String postPage(String path, String form) throws IOException {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(AppServer.BASE + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// Reads the whole reply as UTF-8; for an error status, HttpURLConnection's getInputStream
		// throws an IOException instead.
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}
