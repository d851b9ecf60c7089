/*
 * Shows a member web page, for registration or for password recovery depending on the "p" extra,
 * inside a screen built entirely in code. onCreate picks the URL, opens a progress dialog and
 * stores the screen size, and then set_view lays out a top bar, a bar of member buttons and a
 * WebView, and loads the page. The WebViewClient records each page's host, dismisses the progress
 * dialog when a load ends and reports load errors. Page scripts reach the activity through an
 * object named "web_tools". Every navigation button and the back key starts another activity and
 * then finishes this one.
 */
package tw.belmetor.m;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

public class web_view_member extends Activity {

	private WebView webview;
	final String TAG = "web_view_member";

	LinearLayout lay_main;
	LinearLayout lay_system;
	LinearLayout lay_mid;
	LinearLayout lay_mid_main;
	LinearLayout lay_mid_0;
	LinearLayout lay_footer;

	double btn_h;
	double btn_w;

	// class
	static_var my_var;
	static_var_g my_var_g;

	// str_var

	String url;
	String link;
	String p;
	String name;
	String email;
	String fbemail;
	String gender;
	/**
	 * Holds the host of the page the WebView most recently began loading. onPageStarted sets it on
	 * the UI thread, and getLogin reads it from the JavaScript bridge, which WebView calls on its
	 * own thread, so volatile lets that thread see the latest value.
	 */
	volatile String page_host;

	// obj

	Context this_context;

	/**
	 * Shown from onCreate before the page loads, and dismissed in onPageFinished.
	 */
	public ProgressDialog myDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout is shown only until set_view ends, because its last step replaces it with
		// the view tree built in code.
		setContentView(R.layout.web_view_member);

		// call

		p = this.getIntent().getExtras().getString("p");

		// context

		this_context = this;

		// class
		my_var = new static_var();
		my_var_g = new static_var_g();

		// str_var

		if (p.equals("reg")) {
			// The starting intent must carry a non-null "p" string. Only "reg" selects the
			// registration URL, and any other value, such as the "forget" sent by btn_forget,
			// selects the recovery URL.
			url = this.getResources().getString(R.string.url_mmblog_reg);
		} else {
			url = this.getResources().getString(R.string.url_mmblog_forgot);
		}

		// obj

		myDialog = ProgressDialog.show(this_context, "請稍候片刻", "資料讀取中");

		// dp

		DisplayMetrics dm = new DisplayMetrics();
		// m_width and m_height must be stored before set_view runs, because it divides and
		// subtracts from them to size the footer buttons and the WebView.
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		static_var_g.m_width = dm.widthPixels; // 取得螢幕寬度
		static_var_g.m_height = dm.heightPixels; // 取得螢幕高度

		my_var_g.set_size(this_context);

		set_view();

	}

	private void set_view() {

		double lay_mid_h;

		// The WebView gets the screen height minus two and a half bar heights. With an 800 px
		// screen and 80 px bars it is 800 - 200 = 600 px, leaving 40 px beyond the top bar and the
		// member bar, which take 160 px together.
		lay_mid_h = static_var_g.m_height - 2.5 * static_var_g.top_height;
		// Footer buttons split the width into four equal slots, so a 480 px screen gives 120 px
		// each, and each button is one bar height tall.
		btn_w = static_var_g.m_width / 4.0;
		btn_h = static_var_g.top_height;
		// Both top-bar buttons share this one params object, so each has 5 px top and right
		// margins and they sit right-aligned in the bar.
		LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams(
				(int) static_var_g.top_btn_width,
				(int) static_var_g.top_btn_height);
		param0.topMargin = 5;
		param0.rightMargin = 5;

		// view

		lay_main = new LinearLayout(this);
		lay_main.setOrientation(LinearLayout.VERTICAL);
		lay_main.setBackgroundColor(static_var_g.cor_bg);

		// 最上層選單

		LinearLayout lay_top = new LinearLayout(this);
		lay_top.setOrientation(LinearLayout.HORIZONTAL);
		lay_top.setBackgroundResource(R.drawable.top2);
		lay_top.setGravity(Gravity.RIGHT);
		lay_main.addView(lay_top, static_var_g.fp, (int) static_var_g.top_height);

		Button btn_search = new Button(this);
		btn_search.setBackgroundResource(R.drawable.button_search);
		btn_search.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(this_context, search.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
				web_view_member.this.finish();
			}
		});
		lay_top.addView(btn_search, param0);

		Button btn_index = new Button(this);
		btn_index.setBackgroundResource(R.drawable.button_home);
		btn_index.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(this_context, belmetor.class);
				startActivity(intent);
				web_view_member.this.finish();
			}
		});
		lay_top.addView(btn_index, param0);

		lay_system = new LinearLayout(this);
		lay_system.setOrientation(LinearLayout.HORIZONTAL);
		lay_system.setGravity(Gravity.CENTER);
		lay_system.setBackgroundResource(R.drawable.content_top_bg);
		lay_main.addView(lay_system, static_var_g.fp,
				(int) static_var_g.top_height);

		Button btn_login = new Button(this);
		btn_login.setText("會員登入");
		btn_login
				.setTextColor(getResources().getColor(R.color.cor_L3_system));
		btn_login.setBackgroundResource(R.drawable.button_top);
		lay_system.addView(btn_login);
		// Opens the login screen with "p" set to "login_null" and no email, whereas getLogin also
		// passes the email it receives.
		btn_login.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(this_context, login.class);
				bundle.putString("p", "login_null");
				intent.putExtras(bundle);
				startActivity(intent);
				web_view_member.this.finish();
			}
		});

		Button btn_reg = new Button(this);
		btn_reg.setText("會員註冊");
		btn_reg.setTextColor(getResources()
				.getColor(R.color.cor_L3_system));
		btn_reg.setBackgroundResource(R.drawable.button_top);
		lay_system.addView(btn_reg);
		// The registration and forgotten-password buttons restart this same activity with a new
		// "p" value, and finishing the current instance means the old copy does not stay behind
		// the new one.
		btn_reg.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(this_context, web_view_member.class);
				bundle.putString("p", "reg");
				intent.putExtras(bundle);
				startActivity(intent);
				web_view_member.this.finish();
			}
		});

		Button btn_forget = new Button(this);
		btn_forget.setText("忘記密碼");
		btn_forget.setTextColor(getResources().getColor(
				R.color.cor_L3_system));
		btn_forget.setBackgroundResource(R.drawable.button_top);
		lay_system.addView(btn_forget);
		btn_forget.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(this_context, web_view_member.class);
				bundle.putString("p", "forget");
				intent.putExtras(bundle);
				startActivity(intent);
				web_view_member.this.finish();
			}
		});

		webview = new WebView(this);
		// set jbascript can on
		
		  webview.getSettings().setJavaScriptEnabled(true);
		  // a webview can open popup window
		   webview.getSettings()
		  .setJavaScriptCanOpenWindowsAutomatically(true);
		  webview.getSettings().setBuiltInZoomControls(true);
		  // One dialog is created up front and reused, and each error overwrites its title,
		  // message and OK button before showing it again.
		  final AlertDialog alertDialog =  new AlertDialog.Builder(this).create();
		  
		  // return to webview after load webpage
		  webview.setWebViewClient(new WebViewClient() {
		  @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
		  // Records the host of each page as it starts so getLogin can check which site is
		  // calling; a null URL stores null, which makes that check fail.
		  page_host = url == null ? null : Uri.parse(url).getHost();
		  super.onPageStarted(view, url, favicon); }
		  
		  // Runs after every page load, not only the first, so later navigations also dismiss the
		  // dialog.
		  @Override public void onPageFinished(WebView view, String url) { if
		  (static_var_g.is_debug) { Log.i(TAG, "Finished loading URL: " + url);
		  } myDialog.dismiss(); }
		  
		  // On a load error the user sees a short toast and then a dialog whose OK button finishes
		  // the activity.
		  @Override public void onReceivedError(WebView view, int errorCode,
		  String description, String failingUrl) { Log.e(TAG, "Error: " +
		  description); Toast.makeText(this_context, "Oh no! " + description,
		  Toast.LENGTH_SHORT).show(); alertDialog.setTitle("連線錯誤");
		  alertDialog.setMessage(description+"\n請檢查上網設定是否正常"); alertDialog.setButton("OK",
		  new DialogInterface.OnClickListener() { public void onClick(DialogInterface
		  dialog, int which) { finish(); } });
		  
		  alertDialog.show(); }

		  
		  });
		 
		 
		webview.loadUrl(url);
		lay_main.addView(webview, static_var_g.fp, (int) lay_mid_h);
			
		   //2 儀直接 拿webview 來 add javascript   
		webview.addJavascriptInterface(new Object() {			
			// Page scripts call these methods through the "web_tools" name. getAlert shows the
			// text in a modal dialog whose confirm button only closes it.
			public void getAlert(String alertStr) {
				
				new AlertDialog.Builder(this_context)
				.setMessage(alertStr)
				.setPositiveButton("確認", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialoginterface, int i) {
		        
		            }
		        }).show();
				    
			}
			public void getMsg(String alertStr) {
			      
                // getMsg shows the text as a long toast and returns at once.
                Toast.makeText(this_context, alertStr,Toast.LENGTH_LONG).show();;
				    
			}
			
			public void getLogin(String email) {
			   
				// Ignores the call unless the page now loaded is on the same host as the starting
				// URL, so a page reached on another host neither stores an email nor opens the
				// login screen.
				if (!is_start_host_page()) {
					return;
				}
				// The email is written to the private "user" preferences with commit, which writes
				// synchronously before the login screen starts, and the email is also passed in
				// the bundle.
				SharedPreferences pref = getSharedPreferences("user",MODE_PRIVATE);
				SharedPreferences.Editor preEdt = pref.edit();
				preEdt.putString("email", email); 
				preEdt.commit();
							
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(this_context, login.class);
				bundle.putString("p", "login_null");
				bundle.putString("email", email);
				intent.putExtras(bundle);
				startActivity(intent);
				web_view_member.this.finish();	
				  
				
			}
			
			
			
			}, "web_tools");
		
		this.setContentView(lay_main);

	}

	private boolean is_start_host_page() {
		// Compares hosts case-insensitively, so hosts that differ only in letter case match. A
		// null or host-less starting URL, or a null page_host, gives false.
		String start_host = url == null ? null : Uri.parse(url).getHost();
		return start_host != null && start_host.equalsIgnoreCase(page_host);
	}

	/**
	 * Builds a footer bar of four equal buttons sized from btn_w and btn_h, so it can only be
	 * built after set_view has set them. The bar adds itself to lay_main after the WebView.
	 */
	private void set_view_footer() {
		lay_footer = new LinearLayout(this);
		lay_footer.setOrientation(LinearLayout.HORIZONTAL);
		lay_footer.setBackgroundResource(R.color.foot_bg);
		lay_main.addView(lay_footer, static_var_g.fp,
				(int) static_var_g.top_height);

		Button btn_near = new Button(this);
		btn_near.setBackgroundResource(R.drawable.footer_2_near);
		btn_near.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(this_context, near_list.class);
				Bundle bundle = new Bundle();
				// The near-list and map buttons both pass "p" as "near", while the two membership
				// buttons pass no extras.
				bundle.putString("p", "near");
				intent.putExtras(bundle);
				startActivity(intent);
				web_view_member.this.finish();
			}
		});
		lay_footer.addView(btn_near, (int) btn_w, (int) btn_h);

		Button btn_map = new Button(this);
		btn_map.setBackgroundResource(R.drawable.footer_2_map);
		btn_map.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(this_context, map_view.class);
				Bundle bundle = new Bundle();
				bundle.putString("p", "near");
				intent.putExtras(bundle);
				startActivity(intent);
				web_view_member.this.finish();
			}
		});
		lay_footer.addView(btn_map, (int) btn_w, (int) btn_h);

		Button btn_vip_ieb = new Button(this);
		btn_vip_ieb.setBackgroundResource(R.drawable.footer_2_vip_ieb);
		btn_vip_ieb.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(this_context, vip_ieb.class);
				startActivity(intent);
				web_view_member.this.finish();
			}
		});
		lay_footer.addView(btn_vip_ieb, (int) btn_w, (int) btn_h);

		Button btn_vip_card = new Button(this);
		btn_vip_card.setBackgroundResource(R.drawable.footer_2_vip_card);
		btn_vip_card.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(this_context, vip_card.class);
				startActivity(intent);
				web_view_member.this.finish();
			}
		});
		lay_footer.addView(btn_vip_card, (int) btn_w, (int) btn_h);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed here and returns true, so the default back handling never runs;
		// other keys fall through to Activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// back_activity must be non-null; "vip_card" returns to the card screen and any other
			// value returns to the home screen.
			if (static_var_g.back_activity.equals("vip_card")) {
				Intent intent = new Intent();
				intent.setClass(this_context, vip_card.class);
				startActivity(intent);
				this.finish();
			} else {
				Intent intent = new Intent();
				intent.setClass(this_context, belmetor.class);
				startActivity(intent);
				this.finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
