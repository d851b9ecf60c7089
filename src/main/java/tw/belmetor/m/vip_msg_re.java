/*
 * Shows one message thread, chosen by re_id, and lets the user post a reply to it. On creation it
 * reads the m_id, re_id and content extras, builds the screen from an inflated layout, and starts
 * a background thread that fetches the thread text from the server. When that thread posts
 * GET_HTML to handler_msg on the main thread, the text is split into parallel lists and one chat
 * row per entry is added to lay_main_body. A second thread then looks up the address for the
 * current coordinates, which is shown when THREAD_ADDRESS arrives. Coordinates live in static
 * fields of static_var, updated by two location listeners registered in onResume and removed in
 * onPause.
 */
package tw.belmetor.m;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class vip_msg_re extends Activity {

	/**
	 * These values serve both as the worker thread's task selector and as Message.what, so
	 * handler_msg knows which task has finished.
	 */
	final int THREAD_ADDRESS = 0;
	final int GET_HTML = 1;
	final String FLAG = "vip_msg_re";

	/**
	 * Counts the rows already rendered; set_list_view starts from it so a later call adds only new
	 * list entries, and list_init resets it.
	 */
	int msg_index = 0;
	public ProgressDialog myDialog = null;

	/**
	 * defBM is the fallback avatar used whenever get_bm returns null.
	 */
	Bitmap defBM, myBM;
	
	String my_html;
	String file_path;
	file_set my_file;

	List<String> list_id;
	List<String> list_m_id;
	List<String> list_pic;
	List<String> list_nickname;
	List<String> list_content;
	List<String> list_sys_date;

	Context this_context;
	LinearLayout lay_main_body;
	TextView txt_address;
	EditText edt_content;

	String m_id, re_id, content;
	String checksum;

	static_var my_var;
	static_var_g my_var_g;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this_context = this;

		my_var_g = new static_var_g();
		my_var = new static_var();
		my_file = new file_set();

		defBM = BitmapFactory.decodeResource(getResources(),
				R.drawable.member_photo);

		// Picture cache files are stored under file_path + "msg/".
		file_path = getString(R.string.my_file_path);

		Bundle bunde = this.getIntent().getExtras();
		// If the intent carries no extras, bunde is null and the first getString throws; the catch
		// then falls back to empty strings for all three fields.
		try {
			m_id = bunde.getString("m_id");
			re_id = bunde.getString("re_id");
			content = bunde.getString("content");
		} catch (Exception e) {
			m_id = "";
			re_id = "";
			content = "";
		}

		// This runs before set_view, while lay_main_body is still null; that works only because
		// msg_index is 0 here, so list_init skips removeAllViews.
		list_init();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// set_view reads these sizes through static_var_g, so they must be stored and set_size
		// called before set_view.
		my_var_g.m_width = dm.widthPixels;
		my_var_g.m_height = dm.heightPixels;

		my_var_g.set_size(this_context);

		set_view();

		// The worker thread dismisses this dialog once get_html returns, whether or not the reply
		// is usable.
		myDialog = ProgressDialog.show(this_context, "請稍候片刻", "資料讀取中");

		// run_start starts a new Thread; its results reach the views only through handler_msg.
		new thread().run_start(GET_HTML);
	}

	void set_view() {
		double lay_mid_h = 0;

		LinearLayout lay_all, lay_top, lay_main, lay_main_body_tools, lay_main_body_more, lay_main_body_top, lay_footer;
		ScrollView view;

		Button btn_search, btn_home, btn_voice ,btn_send;

		// Middle area height is the screen height minus a twentieth of it, minus one top bar and
		// the half-height footer; for 800 px with top_height 80 that is 800 - 40 - 120 = 640.
		lay_mid_h = static_var_g.m_height - (static_var_g.m_height / 20) - (1.5 * static_var_g.top_height);

		// The text box leaves room for two top-button widths; for 480 px with top_btn_width 80
		// that gives 320.
		double edt_w = static_var_g.m_width - (static_var_g.top_btn_width * 2.0);

		LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams(
				(int) static_var_g.top_btn_width, (int) static_var_g.top_btn_height);
		param0.topMargin = 5;
		param0.rightMargin = 5;

		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
				(int) static_var_g.btn_map_width, (int) static_var_g.btn_map_height);
		param1.topMargin = 0;

		LayoutInflater mInflater01 = LayoutInflater.from(this_context);
		View mView01 = mInflater01.inflate(R.layout.vip_msg, null);

		lay_all = (LinearLayout) mView01.findViewById(R.id.lay_all);
		lay_top = (LinearLayout) mView01.findViewById(R.id.lay_top);

		view = (ScrollView) mView01.findViewById(R.id.scl_main);

		lay_footer = (LinearLayout) mView01.findViewById(R.id.lay_footer);

		btn_search = (Button) mView01.findViewById(R.id.btn_search);
		btn_home = (Button) mView01.findViewById(R.id.btn_home);

		lay_main = (LinearLayout) mView01.findViewById(R.id.lay_main);

		lay_main_body = (LinearLayout) mView01.findViewById(R.id.lay_main_body);
		lay_main_body_tools = (LinearLayout) mView01.findViewById(R.id.lay_main_body_tools);
		lay_main_body_more = (LinearLayout) mView01.findViewById(R.id.lay_main_body_more);
		lay_main_body_top = (LinearLayout) mView01.findViewById(R.id.lay_main_body_top);

		btn_voice = (Button) mView01.findViewById(R.id.btn_voice);
		edt_content = (EditText) mView01.findViewById(R.id.edt_content);
		btn_send = (Button) mView01.findViewById(R.id.btn_send);

		btn_send.setText("回啦");
		
		txt_address = (TextView) mView01.findViewById(R.id.txt_address);

		// The inflated children are detached and re-added with computed sizes; addView throws if a
		// child still has a parent, so the removal has to come first.
		lay_all.removeAllViews();
		lay_top.removeAllViews();

		lay_main_body_top.removeAllViews();

		lay_main_body.removeView(lay_main_body_more);
		lay_main_body.removeView(lay_main_body_tools);

		lay_all.addView(lay_top, static_var_g.fp, (int) static_var_g.top_height);
		lay_all.addView(lay_main, static_var_g.fp, (int) lay_mid_h);

		// The voice button is added only when some activity handles ACTION_RECOGNIZE_SPEECH, so
		// startVoiceRecognitionActivity is reachable only on devices that have one.
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) {
			lay_main_body_top.addView(btn_voice, param1);
			btn_voice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startVoiceRecognitionActivity();

				}
			});
		}

		edt_content.setText(content);
		
		lay_main_body_top.addView(edt_content, (int) edt_w, (int) static_var_g.top_height);
		lay_main_body_top.addView(btn_send);

		lay_all.addView(lay_footer, static_var_g.fp, (int) (static_var_g.top_height / 2.0));

		lay_top.addView(btn_search, param0);
		lay_top.addView(btn_home, param0);

		// Relaunches this activity and finishes the current one, which reloads the thread from the
		// server. It passes the content extra received at creation, not the current text in the
		// box.
		btn_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(this_context, vip_msg_re.class);
				Bundle bundle = new Bundle();
				bundle.putString("m_id", m_id);
				bundle.putString("re_id", re_id);
				bundle.putString("content", content);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});

		// Opens belmetor without finishing this activity.
		btn_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(this_context, belmetor.class);
				startActivity(intent);

			}
		});

		// On success the activity restarts without a content extra, so the new screen starts with
		// an empty box and a freshly loaded thread.
		btn_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean is_ok;
				is_ok = msg_add();
				if (is_ok) {
					Intent intent = new Intent();
					intent.setClass(this_context, vip_msg_re.class);
					Bundle bundle = new Bundle();
					bundle.putString("m_id", m_id);
					bundle.putString("re_id", re_id);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}

			}
		});

		setContentView(mView01);
	}

	/**
	 * Posts the reply as form fields and counts only a server reply of exactly "1" as success. On
	 * any other reply it shows a failure toast, records back_activity, keeps the unsent text in
	 * static_var_g.msg and opens login with p=login_null. It returns true only on success, after
	 * clearing the box.
	 */
	public boolean msg_add() {
		
		boolean is_ok = false;
		SharedPreferences file = getSharedPreferences("user", MODE_PRIVATE);
		
		// The checksum comes from the "user" preferences and is an empty string if none has been
		// stored.
		checksum = file.getString("checksum", "");
		
		String [] name_ay,value_ay;
		String url_my ="";
		boolean is_error = false;
		
		url_my = getString(R.string.url_data) + "?p=vip_msg_add";
		// name_ay and value_ay are parallel arrays: the i-th name pairs with the i-th value. p
		// appears both in the URL and in the posted fields.
		name_ay = new String[] {"p","checksum" ,"content","x","y","re_id"};
		value_ay = new String[]{"vip_msg_add",checksum,edt_content.getText().toString() ,static_var.x,static_var.y,re_id};
		
		if(!my_file.getHTMLSourcePost(url_my,name_ay,value_ay).equals("1")) {
			Toast.makeText(this_context, "哈啦更新失敗!", Toast.LENGTH_LONG).show();
			is_error = true;
		}
		
		if(is_error) {			
			
			static_var_g.back_activity = "vip_msg";
			Toast.makeText(this_context, "欲哈啦需先登入美美網會員", Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(this_context, login.class);
			Bundle bundle = new Bundle();
			bundle.putString("p", "login_null");
			
			static_var_g.msg = edt_content.getText().toString();
			
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else {
			
			edt_content.setText("");
			
			is_ok = true;
		}
		
		
		return is_ok;
	}

	/**
	 * Runs on the main thread, so views are changed only here. GET_HTML chains to the address
	 * task, so the fetch and the address lookup run one after the other.
	 */
	private Handler handler_msg = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case GET_HTML:
				// The boolean result is ignored; for a malformed reply the lists stay empty and
				// set_list_view adds no rows.
				get_data2array();
				set_list_view();

				new thread().run_start(THREAD_ADDRESS);

				break;
			case THREAD_ADDRESS:

				// This reads static_var.address after the worker's getAddress call has returned.
				txt_address.setText(static_var.address);

				break;
			}
		}

	};

	/**
	 * Runs on the worker thread; the reply is kept in my_html for get_data2array to parse later on
	 * the main thread.
	 */
	public void get_html() {
		String url_my = getString(R.string.url_data) + "?p=vip_msg_re&re_id="
				+ re_id;

		my_html = my_file.getHTMLSource(url_my);
	}

	/**
	 * A name of a single space means there is no picture, and the method returns null. It also
	 * returns null when the name resolves outside the msg folder, or when both the cache file and
	 * the download are unavailable.
	 */
	public Bitmap get_bm(String name) {

		Bitmap BM = null;

		Bitmap bm_sd;

		if (!name.equals(" ") && is_in_msg_folder(name)) {

			bm_sd = BitmapFactory.decodeFile(file_path + "msg/" + name + ".pic");
			// If the picture is not cached yet, it is downloaded and, when that succeeds, saved as
			// msg/<name>.pic, so later calls read it from disk.
			if (bm_sd == null) {
				BM = my_file.getImgSource(getString(R.string.url_data)
						+ "?p=vip_pic&pic_name=" + name);
				if (BM != null)
					my_file.jpeg_save(BM, static_var_g.jpg_quality, file_path
						+ "msg/", name + ".pic");
			} else {
				BM = bm_sd;
			}
		}
		return BM;
	}

	/**
	 * Canonical paths resolve "..", so a name such as "../x" lands outside msg/ and is rejected.
	 * The trailing separator stops a sibling folder whose name merely starts with "msg" from
	 * matching. An IOException also yields false.
	 */
	private boolean is_in_msg_folder(String name) {
		try {
			String base = new File(file_path + "msg/").getCanonicalPath();
			String target = new File(file_path + "msg/" + name + ".pic").getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The reply is six "@"-separated sections (ids, member ids, pictures, nicknames, contents,
	 * dates), each comma-separated. For example, "1,2@a,b@p,q@n,m@hi,yo@d1,d2" gives two rows. The
	 * row count comes from the member-id section, so every other section needs at least that many
	 * entries; empty fields are kept. Text fields cannot contain "," or "@". Replies under 10
	 * characters or with fewer than six sections are ignored.
	 */
	public boolean get_data2array() {
		String[] my_ay;
		boolean has_data = false;

		if (my_html.length() >= 10 && my_html.split("@", -1).length >= 6) {

			has_data = true;

			my_ay = my_html.split("@", -1);

			String[] id_ay = my_ay[0].split(",", -1);
			String[] m_id_ay = my_ay[1].split(",", -1);
			String[] pic_ay = my_ay[2].split(",", -1);
			String[] nickname_ay = my_ay[3].split(",", -1);
			String[] content_ay = my_ay[4].split(",", -1);
			String[] sys_date_ay = my_ay[5].split(",", -1);

			for (int i = 0; i < m_id_ay.length; i++) {

				list_id.add(id_ay[i]);
				list_m_id.add(m_id_ay[i]);
				list_pic.add(pic_ay[i]);
				list_nickname.add(nickname_ay[i]);
				list_content.add(content_ay[i]);
				list_sys_date.add(sys_date_ay[i]);

			}
		}

		return has_data;
	}

	/**
	 * Creates fresh lists. Existing rows are removed only when some were rendered, so the first
	 * call, made before set_view, never touches the null lay_main_body.
	 */
	void list_init() {

		if(msg_index > 0)
			lay_main_body.removeAllViews();
					
		// 重新計算
		msg_index = 0;

		list_id = new ArrayList<String>();
		list_m_id = new ArrayList<String>();
		list_pic = new ArrayList<String>();
		list_nickname = new ArrayList<String>();
		list_content = new ArrayList<String>();
		list_sys_date = new ArrayList<String>();
	}

	/**
	 * Each row height scales at 100 px per 800 px of screen height; for example, a 1280 px screen
	 * gives 160.
	 */
	void set_list_view() {
		String s;
		double msg_h = (static_var_g.m_height / 800.0) * 100.0;

		LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams(
				static_var_g.wc, (int) msg_h);
		param0.topMargin = 15;
		param0.bottomMargin = 5;
		param0.leftMargin = 5;
		param0.rightMargin = 5;

		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
				static_var_g.wc, static_var_g.wc);
		// The date under one's own message is indented 1.5 top bars so it clears the left-side
		// avatar; under others' messages it is indented a fifth of a bar.
		param2.leftMargin = (int) (static_var_g.top_height * 1.5);

		LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(
				static_var_g.wc, static_var_g.wc);
		param3.leftMargin = (int) (static_var_g.top_height / 5);

		for (int i = msg_index; i < list_id.size(); i++) {

			LinearLayout lay_tmp = new LinearLayout(this);
			lay_tmp.setOrientation(LinearLayout.HORIZONTAL);
			lay_tmp.setGravity(Gravity.CENTER_VERTICAL);

			myBM = get_bm(list_pic.get(i));

			ImageView img_user = new ImageView(this);

			if (myBM != null) {
				img_user.setImageBitmap(myBM);
			} else {
				img_user.setImageBitmap(defBM);
			}

			Button btnMsg = new Button(this);
			btnMsg.setBackgroundResource(R.drawable.vip_msg_box_0);
			btnMsg.setTextColor(getResources().getColor(R.color.black));
			btnMsg.setText(list_nickname.get(i) + ":" + list_content.get(i));
			btnMsg.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

			// Left padding is a twentieth of the width, e.g. 24 for 480 px. Rows from others
			// override this to 12 on the left and 24 on the right.
			btnMsg.setPadding((int) (static_var_g.m_width / 20), 0, 0, 0);

			s = list_id.get(i);

			// Rows whose member id equals m_id show the avatar on the left and then the bubble.
			// Other rows use the _r bubble, sized to screen width minus one avatar (480 - 80 =
			// 400), with the avatar on the right.
			if (list_m_id.get(i).equals(m_id)) { // 是否為自己
				lay_tmp.addView(img_user, (int) static_var_g.top_height,
						(int) static_var_g.top_height);
				lay_tmp.addView(btnMsg);
			} else {
				btnMsg.setPadding((int) (static_var_g.m_width / 40), 0,
						(int) (static_var_g.m_width / 20), 0);
				btnMsg.setBackgroundResource(R.drawable.vip_msg_box_r);
				lay_tmp.addView(btnMsg,
						(int) (static_var_g.m_width - static_var_g.top_height),
						static_var_g.wc);
				lay_tmp.addView(img_user, (int) static_var_g.top_height,
						(int) static_var_g.top_height);
			}

			lay_main_body.addView(lay_tmp, param0);

			LinearLayout lay_tmp_2 = new LinearLayout(this);
			lay_tmp_2.setOrientation(LinearLayout.VERTICAL);

			TextView txt_tmp = new TextView(this);
			txt_tmp.setTextColor(getResources().getColor(R.color.cor_L3_c_title));
			txt_tmp.setText(list_sys_date.get(i));

			if (list_m_id.get(i).equals(m_id)) // 是否為自己
				lay_tmp_2.addView(txt_tmp, param2);
			else
				lay_tmp_2.addView(txt_tmp, param3);

			lay_main_body.addView(lay_tmp_2, static_var_g.fp, static_var_g.wc);

			// Advancing per rendered row means a repeat call continues after the last row instead
			// of duplicating rows.
			msg_index++;

		}
	}

	/**
	 * Matches the recognizer's result in onActivityResult back to this request.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	private void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
		startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The matches are copied into an array for setItems. A chosen phrase is appended to the
		// existing text rather than replacing it, and cancel only dismisses the dialog.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			String [] key_ay = new String [matches.size()];
			for (int i = 0 ; i < matches.size() ; i++)
			{
				key_ay[i] =matches.get(i);
			}

			new AlertDialog.Builder(this_context)
			// 設定顯示標題
			.setTitle("請選擇適合的詞")
			// 顯示內容
			.setItems(key_ay,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichcountry) {
									
							edt_content.setText(edt_content.getText() + key_ay[whichcountry]);
						}
							
					})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					d.dismiss();
				}
			})
			.show();
			
		}

		// The superclass is called for every result, including the one handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Holds the provider picked by gpsLocation.start; getBestProvider returns null when no enabled
	 * provider meets the criteria.
	 */
	String best;

	/**
	 * Each instance runs one task on a new Thread and then posts its flag to handler_msg. flag is
	 * set before start, so run always sees the requested task; every use here creates a new
	 * instance.
	 */
	public class thread extends Activity implements Runnable {

		int flag;

		public void run_start(int this_flag) {
			flag = this_flag;

			Thread thread1 = new Thread(this);
			thread1.start();
		}

		@Override
		public void run() {

			// The message is sent for either flag once the task ends, so the handler runs even
			// when the fetch gave an unusable reply.
			Message msg = new Message();

			switch (flag) {
			case GET_HTML:
				get_html();

				myDialog.dismiss();
				break;
			case THREAD_ADDRESS:
				// The returned address string is discarded here.
				my_var.getAddress(this_context, static_var.x, static_var.y);
				break;
			}
			msg.what = flag;

			handler_msg.sendMessage(msg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The exit menu item sets this static flag, so this activity finishes whenever it resumes
		// after an exit.
		if (static_var_g.is_exit) // 離開應用程式
			finish();

		// Listeners are registered on every resume and removed in onPause, so location updates
		// arrive only while this screen is in front.
		gpsLocation my_gps = new gpsLocation();
		my_gps.start();

	}

	@Override
	protected void onPause() {
		super.onPause();

		// mgr and mll are assigned by gpsLocation.start in onResume, which runs before each
		// onPause.
		mgr.removeUpdates(mll);
		mgr_network.removeUpdates(mll_network);
	}

	// ------------------------------------------------------------
	// 選單

	public boolean onCreateOptionsMenu(Menu menu) {

		// The item ids 0, 1, 2 and 5 are matched in onOptionsItemSelected. Item 5 appears only
		// when static_var.email equals one fixed account.
		menu.add(0, 0, 0, "關於");
		menu.add(0, 1, 0, "座標");

		if (static_var.email != null)
			if (static_var.email.equals("temp@mail.example"))
				menu.add(0, 5, 0, "管理");

		menu.add(0, 2, 0, "離開");

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		// This local variable shadows the my_var field.
		static_var my_var = new static_var();

		switch (item.getItemId()) {
		case 0:
			my_var.openOptionsDialog(this_context);
			break;
		case 1:
			my_var.myLocationOpenOptionsDialog(this_context);
			break;
		case 2:
			static_var_g.is_exit = true;

			finish();

			break;
		case 5:

			// The address is fetched synchronously here and shown together with location and
			// diagnostic values.
			String addr = my_var.getAddress(this_context, static_var.x,
					static_var.y);

			new AlertDialog.Builder(this_context)
					.setTitle("關於我")// 设置对话框标题
					.setMessage(
							"\nchecksum:" + static_var_g.checksum + "\n"
									+ "郵遞區號" + static_var.town_code + "\n"
									+ "城市:" + static_var.city_cname + "\n"
									+ "鄉鎮:" + static_var.town_cname + "\n"
									+ "定位方式:" + static_var.gps_type + "\n"
									+ "地址:" + addr + "\n"
									+ static_var_g.msg + "\nerr:" + static_var.err
									+ "\nver_code:" + static_var_g.ver_code
									+ "\nad1_sw:" + static_var_g.ad1_sw)// 设置显示的内容
					.setPositiveButton("確定",// 设置确定按钮
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialoginterface, int i) {

								}
							}).show();

			break;
		}
		// Returns true for every item, including unknown ids.
		return true;
	}

	// =======================================================
	// gps定位
	public LocationManager mgr;
	/**
	 * Both managers come from the same system service; separate fields let each provider have its
	 * own listener.
	 */
	public LocationManager mgr_network;

	public MyLocationListener mll;
	public MyLocationListener_network mll_network;

	/**
	 * Both listeners store the latest fix in static_var: longitude in x and latitude in y as
	 * decimal strings, plus the provider name. Whichever listener reports last wins, and msg_add
	 * sends those values.
	 */
	class MyLocationListener implements LocationListener {

		/** 當地點改變時 * */
		public void onLocationChanged(Location location) {
			// 當地點改變時

			if (location != null) {

				static_var.x = Double.toString(location.getLongitude());
				static_var.y = Double.toString(location.getLatitude());
				static_var.gps_type = location.getProvider();
			} else {

				StringBuffer msg = new StringBuffer();
				msg.append("無法取得您位置\n請確認手機GPS功能是否開啟");

				Toast.makeText(this_context, msg, Toast.LENGTH_LONG).show();
			}
		}

		/** Provider被disable時觸發此函式，比如GPS被關閉 * */
		public void onProviderDisabled(String provider) {

			String msg = "無法取得您位置\n請確認手機位置功能:" + static_var.gps_type + "是否開啟";

			Toast.makeText(this_context, msg, Toast.LENGTH_LONG).show();

		}

		/** Provider被enable時觸發此函式，比如GPS被打開 * */
		public void onProviderEnabled(String provider) {
		}

		/** Provider的轉態在可用、暫時不可用和無服務三個狀態直接切換時觸發此函式 * */
		public void onStatusChanged(String provider, int status, Bundle extras) {
			String msg = "位置:" + provider + "," + status;
		}

	}

	/**
	 * This listener behaves like MyLocationListener but also shows a toast on every status change.
	 */
	class MyLocationListener_network implements LocationListener {

		/** 當地點改變時 * */
		public void onLocationChanged(Location location) {
			// 當地點改變時
			if (location != null) {

				static_var.x = Double.toString(location.getLongitude());
				static_var.y = Double.toString(location.getLatitude());
				static_var.gps_type = location.getProvider();
			} else {

				StringBuffer msg = new StringBuffer();
				msg.append("無法取得您位置\n請確認手機GPS功能是否開啟");

				Toast.makeText(this_context, msg, Toast.LENGTH_LONG).show();
			}
		}

		/** Provider被disable時觸發此函式，比如GPS被關閉 * */
		public void onProviderDisabled(String provider) {

			String msg = "無法取得您位置\n請確認手機位置功能:" + static_var.gps_type + "是否開啟";

			Toast.makeText(this_context, msg, Toast.LENGTH_LONG).show();

		}

		/** Provider被enable時觸發此函式，比如GPS被打開 * */
		public void onProviderEnabled(String provider) {

		}

		/** Provider的轉態在可用、暫時不可用和無服務三個狀態直接切換時觸發此函式 * */
		public void onStatusChanged(String provider, int status, Bundle extras) {
			String msg = "位置:" + provider + "," + status;

			Toast.makeText(this_context, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * start registers mll on the best enabled fine-accuracy provider, skipping it when there is
	 * none, and always registers mll_network on the network provider. Minimum time and distance of
	 * 0 mean every update the provider gives is delivered.
	 */
	class gpsLocation {

		public Location location;

		public void start() { // 取得定位
			// 取得系統定位服務
			mgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			mll = new MyLocationListener();

			mgr_network = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			mll_network = new MyLocationListener_network();

			// 設定搜尋條件
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE); // 取得準確性
			best = mgr.getBestProvider(criteria, true);

			if (best != null) {
				// 服務提供者、更新頻率、最短距離、地點改變時呼叫物件
				mgr.requestLocationUpdates(best, 0, 0, mll);
			}
			// 服務提供者、更新頻率、最短距離、地點改變時呼叫物件
			mgr_network.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mll_network);
		}

		/**
		 * Formats provider, latitude, longitude and altitude as labelled lines.
		 */
		public String showLocation(Location location) {

			StringBuffer msg = new StringBuffer();
			msg.append("定位提供者(Provider): \n");
			msg.append(location.getProvider());
			msg.append("\n緯度(Latitude): \n");
			msg.append(Double.toString(location.getLatitude()));
			msg.append("\n經度(Longitude): \n");
			msg.append(Double.toString(location.getLongitude()));
			msg.append("\n高度(Altitude): \n");
			msg.append(Double.toString(location.getAltitude()));

			return msg.toString();

		}

	}
	// =======================================================

}
