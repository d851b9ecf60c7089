/*
 * Shows a paged list of member messages fetched from a server and lets the user post a new
 * message, typed or picked from speech recognition results. onCreate builds the layout, then
 * starts a worker with GET_HTML. The worker stores the reply in my_html and sends a Message to
 * handler_msg, which on the UI thread parses the reply into parallel lists, appends rows for new
 * entries, clears is_loadding and starts a second worker that looks up an address for txt_address.
 * The more button advances page_on and repeats that cycle. onResume registers location listeners
 * that write coordinates into static_var, which msg_add sends with each post, and onPause
 * unregisters them.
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
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class vip_msg extends Activity {
	public ProgressDialog myDialog = null;
	// 背景執行緒與訊息代碼
	final int THREAD_ADDRESS = 0;
	final int GET_HTML = 1;
	final int GET_BM = 2;
	final String TAG = "vip_msg";
	Context this_context;
	static_var_g my_var_g;
	static_var my_var;
	file_set my_file;
	Bitmap myBM;
	Bitmap defBM;
	/**
	 * Written on the worker thread by get_html and read on the UI thread only after the GET_HTML
	 * message arrives.
	 */
	String my_html; // 為背景程式取回的html
	String content; // 內容
	String file_path;
	String up_date;
	/**
	 * Number of rows already added to the screen; set_list_view starts from it, so each page
	 * appends only the entries that are new.
	 */
	int msg_index = 0;
	int bm_index;
	/**
	 * Starts true, so taps on the more button before the first page arrives only show a toast;
	 * handler_msg clears it after each page.
	 */
	boolean is_loadding = true; // 是否正在讀取資料
	/**
	 * Page size sent as the s parameter, while page_on is sent as on and starts at 0 for the first
	 * page.
	 */
	String page_s = "10";
	int page_on = 0; // page number
	LinearLayout lay_main_body;
	LinearLayout lay_main_body_main;
	EditText edt_content;
	Button btn_more;
	TextView txt_address;
	// 列表參數
	List<String> list_id;
	List<String> list_m_id;
	List<String> list_pic;
	List<String> list_nickname;
	List<String> list_content;
	List<String> list_re_count;
	List<String> list_sys_date;
	List<String> list_sys_up_date;
	List<ImageView> list_img_user;
	// 取值所需的參數
	public LocationManager mgr;
	public LocationManager mgr_network;
	public MyLocationListener mll;
	public MyLocationListener_network mll_network;
	String best;
	ProgressBar progress;
	String checksum;
/********************************************  初始化 start  ****************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this_context = this;
		// 初始化類別
		my_var_g = new static_var_g();
		my_var = new static_var();
		my_file = new file_set();
		defBM = BitmapFactory.decodeResource(getResources(), R.drawable.member_photo); // default photo
		file_path = getString(R.string.my_file_path);
		up_date = "";
		progress = new ProgressBar(this_context);
		// When the activity starts without extras, extras is null and the call throws, so the
		// catch leaves the edit box empty.
		Bundle extras = getIntent().getExtras();
		try{
			content = extras.getString("content");
		}catch(Exception e){
			content = "";
		}

		// Runs before set_view; lay_main_body is still null here, which is fine only because
		// msg_index is 0 and list_init skips removeAllViews.
		list_init();
		// 取得螢幕資訊
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size goes into static fields first, because set_size and set_view both read them.
		static_var_g.m_width = dm.widthPixels; // get screen width
		static_var_g.m_height = dm.heightPixels; // get screen height
		my_var_g.set_size(this_context); // 設定各物件大小
		// 畫面初始化
		set_view();
		// 資料初始化
		thread my_thread = new thread();
		// Loads the first page; page_on is still 0.
		my_thread.run_start(GET_HTML);
	}
	void set_view() {
		// 計算各物件大小
		double lay_mid_h = static_var_g.m_height - static_var_g.m_height / 20.0 - (static_var_g.top_height * 1.5); // 中間物件高度
		// Screen width minus two top buttons; for example 480 - 2 * 80 = 320.
		double edt_w = static_var_g.m_width - static_var_g.top_btn_width*2.0; // 編輯元件寬度
		// 設定物件大小
		LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams((int) static_var_g.top_btn_width,
				(int) static_var_g.top_btn_height);
		param0.topMargin = 5;
		param0.rightMargin = 5;
		// 設定物件大小
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams((int) static_var_g.btn_map_width,
				(int) static_var_g.btn_map_height);
		param1.topMargin = 0;
		// 取得畫面機各物件
		LayoutInflater mInflater01 = LayoutInflater.from(this_context);
		View mView01 = mInflater01.inflate(R.layout.vip_msg, null);
		LinearLayout lay_all = (LinearLayout) mView01.findViewById(R.id.lay_all);
		LinearLayout lay_top = (LinearLayout) mView01.findViewById(R.id.lay_top);
		ScrollView view = (ScrollView) mView01.findViewById(R.id.scl_main);
		LinearLayout lay_footer = (LinearLayout) mView01.findViewById(R.id.lay_footer);
		Button btn_search = (Button) mView01.findViewById(R.id.btn_search);
		Button btn_home = (Button) mView01.findViewById(R.id.btn_home);
		LinearLayout lay_main = (LinearLayout) mView01.findViewById(R.id.lay_main);
		lay_main_body = (LinearLayout) mView01.findViewById(R.id.lay_main_body);
		lay_main_body_main = (LinearLayout) mView01.findViewById(R.id.lay_main_body_main);
		LinearLayout lay_main_body_top = (LinearLayout) mView01.findViewById(R.id.lay_main_body_top);
		LinearLayout layout = (LinearLayout) mView01.findViewById(R.id.lay_main_body_more);
		Button btn_voice = (Button) mView01.findViewById(R.id.btn_voice);
		edt_content = (EditText) mView01.findViewById(R.id.edt_content);
		Button btn_send = (Button) mView01.findViewById(R.id.btn_send);
		Button btn_setup = (Button) mView01.findViewById(R.id.btn_setup);
		btn_more = (Button) mView01.findViewById(R.id.btn_more);
		txt_address = (TextView) mView01.findViewById(R.id.txt_address);
		// 清除主畫面物件
		lay_all.removeAllViews();
		lay_top.removeAllViews();
		lay_main_body_top.removeAllViews();
		// 設定主畫面
		lay_all.addView(lay_top, static_var_g.fp, (int) static_var_g.top_height);
		lay_all.addView(lay_main, static_var_g.fp, (int) lay_mid_h);
		lay_footer.addView(progress);
		// 有語音辨識功能才顯示語音按鈕
		PackageManager pm = getPackageManager();
		// The voice button is added only if some installed activity handles the speech recognition
		// intent.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) {
			lay_main_body_top.addView(btn_voice, param1);
			btn_voice.setOnClickListener(new OnClickListener() {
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
		// 按鈕事件
		btn_search.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(vip_msg.this.this_context, vip_msg.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
		// home button
		btn_home.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(vip_msg.this.this_context, belmetor.class);
				startActivity(intent);
			}
		});
		btn_send.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// msg_add posts synchronously; on success a fresh instance is opened so the new
				// message appears in page 0.
				if (msg_add() == true) {
					Intent intent = new Intent();
					intent.setClass(vip_msg.this.this_context, vip_msg.class);
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}
		});
		btn_setup.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(vip_msg.this.this_context, vip_profile.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		btn_more.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(is_loadding == true){
					Toast.makeText(vip_msg.this.this_context,"資料讀取中\n請稍候", Toast.LENGTH_LONG).show();
				}else{
					// Lists are not cleared, so the next page's rows are appended under the
					// existing ones.
					page_on = page_on + 1;
					// Set here, before the thread starts, so a second tap cannot start another load.
					is_loadding = true;
					btn_more.setText("資料讀取中..");				
					// 背景動作
					thread my_thread_html = new thread();
					my_thread_html.run_start(GET_HTML);	
				}
			}
		});
		// 放到主畫面
		setContentView(mView01);
	}

	// msg add
	public boolean msg_add() {
		boolean out = false;
		// The checksum saved in the user preferences identifies the member to the server.
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		checksum = sp.getString("checksum", "");
		boolean is_error = false;
		String url = getString(R.string.url_data) + "?p=vip_msg_add";
		// Names and values pair up by index. p appears both in the URL and in the form, and x and
		// y are whatever the location listeners last stored.
		String[] name_ay = { "p", "checksum", "content", "x", "y" };
		String[] value_ay = { "vip_msg_add", checksum,edt_content.getText().toString(), static_var.x, static_var.y };
		String get_value = my_file.getHTMLSourcePost(url, name_ay, value_ay);
		// Any reply other than exactly "1" is a failure; the text is kept in static_var_g.msg and
		// back_activity is set so login can return here.
		if (get_value.equals("1") == false) {
			Toast.makeText(this_context, "哈啦更新失敗!", Toast.LENGTH_LONG).show();
			is_error = true;
		}
		// 如果有錯誤訊息
		if (is_error == true) {
			static_var_g.back_activity = "vip_msg";
			Toast.makeText(this_context, "欲哈啦需先登入美美網會員", Toast.LENGTH_LONG).show();
			// Login is opened without finishing this activity, and the method returns false, so
			// the send handler does not restart the list.
			Intent intent = new Intent();
			intent.setClass(this_context, login.class);
			Bundle bundle = new Bundle();
			bundle.putString("p", "login_null"); // for return
			static_var_g.msg  = edt_content.getText().toString();			
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			// Only a reply of exactly "1" reaches here; the edit box is cleared before the caller
			// reopens the list.
			out = true;
			edt_content.setText("");			
		}
		return out;
	}
	
	// 取得html內容
	public void get_html() {
		// Called on the worker thread; with page_on 2 the query is "?p=vip_msg&s=10&on=2".
		String url = getString(R.string.url_data) + "?p=vip_msg&s=" + page_s + "&on=" + page_on;
		my_html = my_file.getHTMLSource(url);
	}

	// get bitmap
	public Bitmap get_bm(String name) {
		Bitmap BM = null;
		Bitmap bm_sd = null;
		// A single space as the picture name means the member has no photo; null makes
		// set_list_view use the default photo.
		if (name.equals(" ") == true) {
			BM = null;
		} else if (is_in_folder(file_path + "msg/", name + ".pic") == false) {
			// 檔名不在圖片資料夾內時只從網路抓圖
			BM = my_file.getImgSource(getString(R.string.url_data) + "?p=vip_pic&pic_name=" + name);
		} else {
			// 從SD卡取出檔案
			bm_sd = BitmapFactory.decodeFile(file_path + "msg/" + name + ".pic");
			// decodeFile gives null for a missing or unreadable file; the image is then downloaded
			// and, when that succeeds, written back, so the next call reads it from the card.
			if (bm_sd != null) {
				BM = bm_sd;
			} else {
				// 抓圖並存到SD卡
				BM = my_file.getImgSource(getString(R.string.url_data) + "?p=vip_pic&pic_name=" + name);
				if (BM != null)
					my_file.jpeg_save(BM, static_var_g.jpg_quality, file_path + "msg/", name + ".pic");
			}
		}
		return BM;
	}

	// 檢查檔案是否位於指定資料夾內
	private boolean is_in_folder(String folder, String file_name) {
		// Canonical paths resolve ".." and links before comparing, and the trailing separator
		// stops a sibling such as msg2 from counting as inside msg. For example, folder /x/msg
		// with name "../a" gives /x/a, which is not under /x/msg/, so the result is false. An
		// IOException also gives false, which means the image is fetched from the network only.
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, file_name).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// 取得資料寫入
	public boolean get_data2array() {
		boolean out = false;
		// A reply shorter than 10 characters, or with fewer than 8 "@" sections of comma lists,
		// means no rows, and the lists stay as they were. Empty fields are kept, and every list
		// must be at least as long as the m_id list, which sets the row count.
		if (my_html.length() >= 10 && my_html.split("@", -1).length >= 8) {
			// The -1 limit keeps trailing empty fields, so "1,2," gives three entries rather than
			// two; the number of m_id entries, for example two for "5,7", decides how many rows
			// are added.
			String[] my_ay = my_html.split("@", -1);
			String[] id_ay = my_ay[0].split(",", -1);
			String[] m_id_ay = my_ay[1].split(",", -1);
			String[] pic_ay = my_ay[2].split(",", -1);
			String[] nickname_ay = my_ay[3].split(",", -1);
			String[] content_ay = my_ay[4].split(",", -1);
			String[] re_count_ay = my_ay[5].split(",", -1);
			String[] sys_date_ay = my_ay[6].split(",", -1);
			String[] sys_up_date_ay = my_ay[7].split(",", -1);
			for (int i = 0; i < m_id_ay.length; i++) {
				list_id.add(id_ay[i]);
				list_m_id.add(m_id_ay[i]);
				list_pic.add(pic_ay[i]);
				list_nickname.add(nickname_ay[i]);
				list_content.add(content_ay[i]);
				list_re_count.add(re_count_ay[i]);
				list_sys_date.add(sys_date_ay[i]);
				list_sys_up_date.add(sys_up_date_ay[i]);
				// set user photo
				ImageView img_user = new ImageView(this);
				img_user.setImageBitmap(defBM);
				list_img_user.add(img_user);
			}
			out = true;
		}
		return out;
	}

	// 初始化列表的array
	void list_init() {
		// The screen is cleared only when rows have already been shown; every list gets a new
		// object, so earlier references no longer see new rows.
		if (msg_index > 0) {
			lay_main_body.removeAllViews();
		}
		msg_index = 0;
		list_id = new ArrayList<String>();
		list_m_id = new ArrayList<String>();
		list_pic = new ArrayList<String>();
		list_nickname = new ArrayList<String>();
		list_content = new ArrayList<String>();
		list_re_count = new ArrayList<String>();
		list_sys_date = new ArrayList<String>();
		list_sys_up_date = new ArrayList<String>();
		list_img_user = new ArrayList<ImageView>();
		bm_index = 0;
	}
	// 設定列表
	void set_list_view() {
		// 參數設定
		final double msg_h = static_var_g.m_height / 800.0 * 100;
		LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams(static_var_g.wc, (int) msg_h);
		param0.topMargin = 15;
		param0.bottomMargin = 5;
		param0.leftMargin = 5;
		param0.rightMargin = 5;
		// 日期文字設定
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(static_var_g.wc, static_var_g.wc);
		// The date line is indented by one and a half top bars, e.g. 90 px when top_height is 60.
		param2.leftMargin = (int) (static_var_g.top_height * 1.5);
		// 只加入尚未顯示的訊息
		for (int i = msg_index; i < list_id.size(); i++) {
			// 容器
			LinearLayout lay_tmp = new LinearLayout(this);
			lay_tmp.setOrientation(LinearLayout.HORIZONTAL);
			lay_tmp.setGravity(Gravity.CENTER_VERTICAL);
			Button btnMsg = new Button(this);
			btnMsg.setBackgroundResource(R.drawable.button_vip_msg_box);
			btnMsg.setTextColor(getResources().getColor(R.color.black));
			String msg_txt = list_nickname.get(i) + ":" + list_content.get(i);
			btnMsg.setText(msg_txt);
			btnMsg.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			btnMsg.setPadding((int)(static_var_g.m_width/20.0), 0, (int)(static_var_g.m_width/20.0), 0);
			// Final copies are made for each row so that each button's listener opens vip_msg_re
			// for its own message.
			final String this_re_id = list_id.get(i);
			final String this_m_id = list_m_id.get(i);
			btnMsg.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(vip_msg.this.this_context, vip_msg_re.class);
					Bundle bundle = new Bundle();
					bundle.putString("m_id", this_m_id);
					bundle.putString("re_id", this_re_id);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			// user photo
			myBM = get_bm(list_pic.get(i));
			// set user photo
			ImageView img_user = new ImageView(this);
			if (myBM != null)
				img_user.setImageBitmap(myBM);
			else
				img_user.setImageBitmap(defBM);
			list_img_user.set(i, img_user);
			// 建立物件
			lay_tmp.addView(list_img_user.get(i), (int) static_var_g.top_height, (int) static_var_g.top_height);
			lay_tmp.addView(btnMsg);
			lay_main_body_main.addView(lay_tmp, param0);			
			LinearLayout lay_tmp_2 = new LinearLayout(this);
			lay_tmp_2.setOrientation(LinearLayout.VERTICAL);			
			TextView txt_tmp = new TextView(this);
			txt_tmp.setTextColor(getResources().getColor(R.color.cor_L3_c_title));
			String re_str = "";
			// A count of "0" adds nothing; "3" adds " 【3筆回啦】" after the date.
			if (list_re_count.get(i).equals("0") == false){  
				re_str = " 【" + list_re_count.get(i) + "筆回啦】";
			}
			// Keeps characters 5 through 18 of the date string; a string shorter than 19
			// characters makes substring throw.
			txt_tmp.setText(list_sys_date.get(i).substring(5,19) + re_str );
			lay_tmp_2.addView(txt_tmp,param2);
			lay_main_body_main.addView(lay_tmp_2, static_var_g.fp, static_var_g.wc);
			
			up_date = list_sys_date.get(i);
			// Counts this row as shown, so a later call does not add it again.
			msg_index++;
		}
	}
	/**
	 * Used only as a Runnable: run_start stores the flag, then runs this object on a new Thread,
	 * which reads the flag in run.
	 */
	public class thread extends Activity implements Runnable {
		int flag;

		public void run_start(int this_flag) {
			flag = this_flag;
			Thread thread = new Thread(this);
			thread.start();
		}

		public void run() {
			Message msg = new Message();
			switch (flag) {
			case THREAD_ADDRESS:
				// The address is read back from static_var.address by handler_msg, not from this
				// return value.
				my_var.getAddress(this_context, static_var.x, static_var.y);
				break;
			case GET_HTML:
				is_loadding = true;
				get_html();
				break;
			case GET_BM:
				break;
			}
			// Every flag, including those that did no work, is sent back, so handler_msg always
			// gets a message.
			msg.what = flag;
			handler_msg.sendMessage(msg);
		}
	}

	/**
	 * Created during construction on the UI thread, so handleMessage runs there and may touch
	 * views the workers must not.
	 */
	private Handler handler_msg = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case THREAD_ADDRESS:
				txt_address.setText(static_var.address);
				break;
			case GET_HTML:
				// 取得列表資訊
				get_data2array();
				set_list_view();
				// 取地點資訊
				thread my_thread_address = new thread();
				// Cleared only after the rows are added, so a more tap cannot start a new page
				// while this one is still being built.
				is_loadding = false;
				btn_more.setText("更多哈啦");				
				// An address lookup starts after every page load, including the pages requested by
				// the more button.
				my_thread_address.run_start(THREAD_ADDRESS);
				break;
			case GET_BM:
				break;
			}
		}
	};

	
	/********************************************  初始化 end  ****************************************************/
	/********************************************  語音 start  ****************************************************/
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	// voice
	private void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
		// The request code is matched in onActivityResult to tell this result apart from others.
		startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			// 讓使用者從辨識結果中選擇要加入的詞
			final ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// setItems needs an array, so the recognition results are copied from the list.
			final String[] key_ay = new String[matches.size()];
			for (int i = 0; i < matches.size(); i++) {
				key_ay[i] = matches.get(i);
			}
			new AlertDialog.Builder(this_context)
			.setTitle("請選擇適合的詞")
			.setItems(key_ay, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The chosen phrase is appended directly to the existing text with no
					// separator.
					edt_content.setText(edt_content.getText() + key_ay[which]);
					}
					})
			.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					d.dismiss();
					}
					})
			.show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

/********************************************  語音 end  ****************************************************/
/********************************************  GPS start  ****************************************************/
	@Override
	protected void onResume() {
		super.onResume();
		// 如果exit
		if (static_var_g.is_exit == true) {
			finish();
		}
		//建立GpsLocaion物件
		gpsLocation my_gps = new gpsLocation();
		//執行取值動作
		my_gps.start();	
	}
	@Override
	protected void onPause() {
		super.onPause();		
		// Depends on onResume having run first, because mgr and mll are set only in
		// gpsLocation.start.
		mgr.removeUpdates(mll);
		mgr_network.removeUpdates(mll_network);
	}
	// GPS定位
	class MyLocationListener implements LocationListener {
		//當位置發生改變時觸發
		public void onLocationChanged(Location location) {
			if (location != null) {
				// x holds the longitude and y the latitude, as strings. Both listeners write the
				// same static fields, so the latest fix from either provider wins.
				static_var.x = Double.toString(location.getLongitude());
				static_var.y = Double.toString(location.getLatitude());
				static_var.gps_type = location.getProvider();
				
			}
			else{
				StringBuffer msg = new StringBuffer();
				msg.append("無法取得您位置\n請確認手機GPS功能是否開啟");
				Toast.makeText(vip_msg.this.this_context, msg, Toast.LENGTH_LONG).show();
			}
		}
		
		    //當provider失效的時觸發
		public void onProviderDisabled(String provider) {
			// The message names static_var.gps_type, the provider that last gave a fix, not the
			// disabled provider passed in.
			String msg ="無法取得您位置\n請確認手機位置功能:" + static_var.gps_type + "是否開啟";
			Toast.makeText(vip_msg.this.this_context, msg, Toast.LENGTH_LONG).show();
		}
		
		    //當provider有效的時觸發
		public void onProviderEnabled(String provider) {
			
		}

		    //當回應此provider的硬體狀態改變時觸發
		public void onStatusChanged(String provider, int status, Bundle extras) {
			  String msg = "位置:"+ provider+","+status ;
		}    	
	}	

	// 網路定位
	class MyLocationListener_network implements LocationListener {
		//當位置發生改變時觸發
		public void onLocationChanged(Location location) {
			if (location != null) {
				static_var.x = Double.toString(location.getLongitude());
				static_var.y = Double.toString(location.getLatitude());
				static_var.gps_type = location.getProvider();
				
			}
			else{
				StringBuffer msg = new StringBuffer();
				msg.append("無法取得您位置\n請確認手機GPS功能是否開啟");
				Toast.makeText(vip_msg.this.this_context, msg, Toast.LENGTH_LONG).show();
			}
		}
		
		    //當provider失效的時觸發
		public void onProviderDisabled(String provider) {
			String msg ="無法取得您位置\n請確認手機位置功能:" + static_var.gps_type + "是否開啟";
			Toast.makeText(vip_msg.this.this_context, msg, Toast.LENGTH_LONG).show();
		}
		
		    //當provider有效的時觸發
		public void onProviderEnabled(String provider) {
			
		}

		    //當回應此provider的硬體狀態改變時觸發
		public void onStatusChanged(String provider, int status, Bundle extras) {
			  String msg = "位置:"+ provider+","+status ;
			  // Each status change from the network provider is shown as a toast with its provider
			  // name and status code.
			  Toast.makeText(vip_msg.this.this_context, msg, Toast.LENGTH_LONG).show();
		}    	
	}
	
	//跟據“位置感應器”得到目前地點
	class gpsLocation {
		public Location location;			    
		//取得資料
		public void start() {		    	
			
			mgr = (LocationManager)getSystemService(LOCATION_SERVICE); 
			//執行取值動作
			mll = new MyLocationListener();
			// A second manager is obtained for network updates so that onPause can remove the two
			// listeners separately.
			mgr_network = (LocationManager)getSystemService(LOCATION_SERVICE); 
			//執行取值動作
			mll_network = new MyLocationListener_network();
	    	
	    	//設定Criteria帶入getBestProvider()參數	    	
	    	Criteria criteria = new Criteria();
	    	//設定資料準確度
	    	criteria.setAccuracy(Criteria.ACCURACY_FINE);
	    	//取得最適合且已開啟的定位資料提供者
	    	best = mgr.getBestProvider(criteria, true);
	    	
	    	if (best != null){
		    	// 持續取得定位資料，不限最短時間與距離
	    	    mgr.requestLocationUpdates(best, 0, 0, mll);
	    	}
	    	// Network updates are requested even when best is null, so an approximate position can
	    	// still be found.
	    	mgr_network.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mll_network);
		}
				    	
		public String showLocation(Location location) {
			// Builds a multi-line text with the provider, latitude, longitude and altitude of the
			// given location.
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
	/********************************************  GPS end  ******************************************************/
	/********************************************  Menu start  ****************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "關於");
		menu.add(0, 1, 0, "座標");
		// 管理者帳號才顯示管理選項
		if (static_var.email!= null && static_var.email.equals("admin@developer.example") == true){
				menu.add(0, 5, 0, "管理");
		}		
		menu.add(0, 2, 0, "離開");		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A new static_var instance is created here, and it shadows the my_var field for the rest
		// of this method.
		super.onOptionsItemSelected(item);
		static_var my_var = new static_var();
		switch (item.getItemId()) {
		case 0:
			my_var.openOptionsDialog(this_context);
			break;
		case 1:
			my_var.myLocationOpenOptionsDialog(this_context);		
			break;
		case 2:
			// The static flag makes other activities finish when they are resumed, and this one
			// finishes at once.
			static_var_g.is_exit = true;
			vip_msg.this.finish();
			break;
		case 5:
			// The management dialog shows the stored session and location values together with the
			// address found for the current coordinates.
			String addr = my_var.getAddress(this_context, static_var.x, static_var.y);
			new AlertDialog.Builder(this_context)
			.setTitle("關於我")
			.setMessage("\nchecksum:" + static_var_g.checksum + "\n郵遞區號" + static_var.town_code + "\n城市:" + static_var.city_cname + "\n鄉鎮:"
									+ static_var.town_cname + "\n定位方式:" + static_var.gps_type + "\n地址:" + addr
									+ "\n" + static_var_g.msg 
									+"\nerr:" + static_var.err 
									+ "\nver_code:" + static_var_g.ver_code +"\nad1_sw:" + static_var_g.ad1_sw)
									.setPositiveButton("確定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int i) {
										}
									}).show();
			break;
		}
		return true;
	}

}
