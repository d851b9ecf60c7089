/*
 * Builds a screen of Taiwan city and county buttons entirely in code, with a top bar, a scrolling
 * middle area and a footer. onCreate stores the display size in static fields of static_var_g and
 * then calls set_size and set_view; set_view sizes every part from those static values, so this
 * order must be kept. Each city button calls goto_near with a lowercase romanized key, which opens
 * near_list and passes the key in its extras. The static flag static_var_g.is_exit is shared with
 * the options menu: choosing the exit item sets it, and onResume finishes this activity whenever
 * it is set.
 */
package tw.belmetor.m;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Holds no data of its own apart from view references; everything it sizes or shows comes from
 * static fields of static_var and static_var_g.
 */
public class vip_ieb extends Activity {
	/**
	 * Set to the activity in onCreate so the anonymous click listeners and the menu dialog have a
	 * Context for intents and AlertDialog.Builder.
	 */
	Context this_context;
	/**
	 * Root vertical layout that stacks the top bar, the scroll area and the footer; it is the view
	 * passed to setContentView.
	 */
	LinearLayout lay_main;
	LinearLayout lay_mid;
	LinearLayout lay_mid_0;
	LinearLayout lay_mid_L3;
	LinearLayout lay_mid_L3_title;
	LinearLayout lay_mid_main;
	/**
	 * onOptionsItemSelected declares a local static_var with this same name, so that method works
	 * with its own new instance and not with this field.
	 */
	static_var my_var;
	static_var_g my_var_g;
	file_set my_file;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this_context = this;
		my_var = new static_var();
		my_var_g = new static_var_g();
		my_file = new file_set();
		// The metrics are written into static_var_g before set_size and set_view run, so both can
		// read the current screen size.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		static_var_g.m_width = dm.widthPixels;
		static_var_g.m_height = dm.heightPixels;
		my_var_g.set_size(this_context);
		set_view();
	}

	
	private void set_view() {
		// Scales the footer height with the screen width at a ratio of 83 to 480. A 720-pixel-wide
		// screen gives 720/480*83 = 124.5, which becomes 124 when cast at addView.
		double footer_height=static_var_g.m_width/480d*83d;
		// The scroll area takes the screen height minus two and a half top-bar heights. With a
		// height of 1280 and a top_height of 100 this gives 1280 - 250 = 1030 pixels.
		double lay_mid_h=static_var_g.m_height-static_var_g.top_height*2.5d ;	
	    // A quarter of the width, so four buttons fill a row exactly; rows of three leave a
	    // quarter free, and the row's center gravity splits that space between the two sides.
	    double btn_w=static_var_g.m_width/4d;
		double title_w=static_var_g.m_width/4d*3;
		// Works out to 0.15 of the screen width: a 720-pixel screen gives a title 540 wide and 108
		// high.
		double title_h=title_w/4d*0.8;
		// This one LayoutParams object is shared by both top buttons, so they get the same size
		// and the same 5-pixel top and right margins.
		LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams((int)static_var_g.top_btn_width, (int)static_var_g.top_btn_height);		
		param0.topMargin=5;
		param0.rightMargin=5;
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams((int)title_w, (int)title_h);		
		param1.topMargin=10;
		param1.bottomMargin=10;
		lay_main = new LinearLayout(this);//主layout
		lay_main.setOrientation(LinearLayout.VERTICAL);
		lay_main.setBackgroundColor(static_var_g.cor_bg);
		//----------------------------------------------top
		LinearLayout lay_top = new LinearLayout(this);
		lay_top.setOrientation(LinearLayout.HORIZONTAL);
		lay_top.setBackgroundResource(R.drawable.top2);
		// Right gravity pushes the two buttons to the right end of the bar, in the order they are
		// added: search first, then home.
		lay_top.setGravity(Gravity.RIGHT);
		lay_main.addView(lay_top,static_var_g.fp,(int)static_var_g.top_height);
		//----------------------------------------------
		Button btn_search = new Button(this);
		btn_search.setBackgroundResource(R.drawable.button_search);
		btn_search.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				// Opens the search activity with an empty Bundle, so no parameters are passed.
				Intent intent = new Intent();
				intent.setClass(this_context, search.class );// 切換
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
		lay_top.addView(btn_search,param0);
		//----------------------------------------------
		Button btn_index = new Button(this);
		btn_index.setBackgroundResource(R.drawable.button_home);
		btn_index.setTextColor(this.getResources().getColor(R.color.black));
		btn_index.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// Started without intent flags, which by default opens a new belmetor on top of the
				// stack rather than returning to an existing one.
				intent.setClass(this_context, belmetor.class );// 切換
				startActivity(intent);
			}
		});
		lay_top.addView(btn_index,param0);
		//----------------------------------------------mid l2			
		int lay_line_h=20;
		// The ScrollView gets the fixed height lay_mid_h, so the top bar and the footer stay in
		// place while only the rows scroll. A ScrollView accepts a single direct child, which is
		// why every row goes into lay_mid.
		ScrollView scrollView = new ScrollView(this);
		scrollView.setBackgroundResource(R.drawable.mid);
    	lay_main.addView(scrollView,static_var_g.fp,(int)lay_mid_h);
		     
		//-------------------------------------
		
		lay_mid = new LinearLayout(this);			
		lay_mid.setOrientation(LinearLayout.VERTICAL);
		lay_mid.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// lay_mid wraps its height around its content, so the ScrollView scrolls only when the
		// title and the five rows are taller than lay_mid_h.
		scrollView.addView(lay_mid,static_var_g.fp,static_var_g.wc);
				
		//-------------------------------------
		LinearLayout lay_mid_1_0 = new LinearLayout(this);
		lay_mid_1_0.setOrientation(LinearLayout.HORIZONTAL);		
		lay_mid_1_0.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_ieb_title));
		// The title strip uses param1, giving it its computed size and 10-pixel margins above and
		// below.
		lay_mid.addView(lay_mid_1_0,param1);
		
		//-------------------------------------
		LinearLayout lay_mid_1 = new LinearLayout(this);			
		lay_mid_1.setGravity(Gravity.CENTER);
		lay_mid_1.setOrientation(LinearLayout.HORIZONTAL);
		// First row: four buttons of width btn_w. Rows two to five repeat the pattern, each
		// preceded by a spacer of lay_line_h pixels.
		lay_mid.addView(lay_mid_1,static_var_g.fp,static_var_g.wc);
		//-------------------------------------
		Button btn_taipei= new Button(this);
		btn_taipei.setText("台北");
		btn_taipei.setTextColor(this.getResources().getColor(R.color.white));
		btn_taipei.setBackgroundResource(R.drawable.menu_btn);
		btn_taipei.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				// The key passed here is the value near_list receives under "city"; the button's
				// visible label is set separately.
				goto_near("taipei");
			}
		});
		lay_mid_1.addView(btn_taipei,(int) btn_w,static_var_g.wc);
		//-------------------------------------
		Button btn_taoyuan= new Button(this);
		btn_taoyuan.setText("桃園");
		btn_taoyuan.setTextColor(this.getResources().getColor(R.color.white));
		btn_taoyuan.setBackgroundResource(R.drawable.menu_btn);
		btn_taoyuan.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				goto_near("taoyuan");
			}
		});
		lay_mid_1.addView(btn_taoyuan,(int) btn_w,static_var_g.wc);
		//-------------------------------------
		Button btn_hsinchu= new Button(this);
		btn_hsinchu.setText("新竹");
		btn_hsinchu.setTextColor(this.getResources().getColor(R.color.white));
		btn_hsinchu.setBackgroundResource(R.drawable.menu_btn);
		btn_hsinchu.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				
				goto_near("hsinchu");
			}
		});
		lay_mid_1.addView(btn_hsinchu,(int) btn_w,static_var_g.wc);
		//-------------------------------------
		Button btn_miaoli= new Button(this);
		btn_miaoli.setText("苗栗");
		btn_miaoli.setTextColor(this.getResources().getColor(R.color.white));
		btn_miaoli.setBackgroundResource(R.drawable.menu_btn);
		btn_miaoli.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				goto_near("miaoli");
			}
		});
		lay_mid_1.addView(btn_miaoli,(int) btn_w,static_var_g.wc);
		//-------------------------------------
		LinearLayout lay_mid_2_0 = new LinearLayout(this);		
		lay_mid_2_0.setOrientation(LinearLayout.HORIZONTAL);
		lay_mid.addView(lay_mid_2_0,static_var_g.fp,lay_line_h);
		//-------------------------------------
		LinearLayout lay_mid_2 = new LinearLayout(this);			
		lay_mid_2.setGravity(Gravity.CENTER);
		lay_mid_2.setOrientation(LinearLayout.HORIZONTAL);
		// Second row: four buttons.
		lay_mid.addView(lay_mid_2,static_var_g.fp,static_var_g.wc);			
		//-------------------------------------
		Button btn_taichung= new Button(this);
		btn_taichung.setText("台中");
		btn_taichung.setTextColor(this.getResources().getColor(R.color.white));
		btn_taichung.setBackgroundResource(R.drawable.menu_btn);
		btn_taichung.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				goto_near("taichung");
			}
		});
		lay_mid_2.addView(btn_taichung,(int) btn_w,static_var_g.wc);
		//-------------------------------------
		Button btn_changhua= new Button(this);
		btn_changhua.setText("彰化");
		btn_changhua.setTextColor(this.getResources().getColor(R.color.white));
		btn_changhua.setBackgroundResource(R.drawable.menu_btn);
		btn_changhua.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				goto_near("changhua");
			}
		});
		lay_mid_2.addView(btn_changhua,(int) btn_w,static_var_g.wc);
		//-------------------------------------
		Button btn_nantou= new Button(this);
		btn_nantou.setText("南投");
		btn_nantou.setTextColor(this.getResources().getColor(R.color.white));
		btn_nantou.setBackgroundResource(R.drawable.menu_btn);
		btn_nantou.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				goto_near("nantou");
			}
		});
		lay_mid_2.addView(btn_nantou,(int) btn_w,static_var_g.wc);
		//-------------------------------------
		Button btn_yunlin= new Button(this);
		btn_yunlin.setText("雲林");
		btn_yunlin.setTextColor(this.getResources().getColor(R.color.white));
		btn_yunlin.setBackgroundResource(R.drawable.menu_btn);
		btn_yunlin.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				goto_near("yunlin");
			}
		});
		lay_mid_2.addView(btn_yunlin,(int) btn_w,static_var_g.wc);
		//-------------------------------------
		LinearLayout lay_mid_3_0 = new LinearLayout(this);		
		lay_mid_3_0.setOrientation(LinearLayout.HORIZONTAL);
		lay_mid.addView(lay_mid_3_0,static_var_g.fp,lay_line_h);
		//-------------------------------------
		LinearLayout lay_mid_3 = new LinearLayout(this);			
		lay_mid_3.setGravity(Gravity.CENTER);
		lay_mid_3.setOrientation(LinearLayout.HORIZONTAL);
		// Third row: four buttons.
		lay_mid.addView(lay_mid_3,static_var_g.fp,static_var_g.wc);			
		//-------------------------------------
		Button btn_chiayi= new Button(this);
		btn_chiayi.setText("嘉義");
		btn_chiayi.setTextColor(this.getResources().getColor(R.color.white));
		btn_chiayi.setBackgroundResource(R.drawable.menu_btn);
		btn_chiayi.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				goto_near("chiayi");
			}
		});
		lay_mid_3.addView(btn_chiayi,(int) btn_w,static_var_g.wc);
		//-------------------------------------
		Button btn_tainan= new Button(this);
		btn_tainan.setText("台南");
		btn_tainan.setTextColor(this.getResources().getColor(R.color.white));
		btn_tainan.setBackgroundResource(R.drawable.menu_btn);
		btn_tainan.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				goto_near("tainan");
			}
		});
		lay_mid_3.addView(btn_tainan,(int) btn_w,static_var_g.wc);
		//-------------------------------------
		Button btn_kaohsiung= new Button(this);
		btn_kaohsiung.setText("高雄");
		btn_kaohsiung.setTextColor(this.getResources().getColor(R.color.white));
		btn_kaohsiung.setBackgroundResource(R.drawable.menu_btn);
		btn_kaohsiung.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				goto_near("kaohsiung");
			}
		});
		lay_mid_3.addView(btn_kaohsiung,(int) btn_w,static_var_g.wc);
		//-------------------------------------
		Button btn_pingtung= new Button(this);
		btn_pingtung.setText("屏東");
		btn_pingtung.setTextColor(this.getResources().getColor(R.color.white));
		btn_pingtung.setBackgroundResource(R.drawable.menu_btn);
		btn_pingtung.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				goto_near("pingtung");
			}
		});
		lay_mid_3.addView(btn_pingtung,(int) btn_w,static_var_g.wc);
		//-------------------------------------
		LinearLayout lay_mid_4_0 = new LinearLayout(this);		
		lay_mid_4_0.setOrientation(LinearLayout.HORIZONTAL);
		lay_mid.addView(lay_mid_4_0,static_var_g.fp,lay_line_h);
		//-------------------------------------
		LinearLayout lay_mid_4 = new LinearLayout(this);			
		lay_mid_4.setGravity(Gravity.CENTER);
		lay_mid_4.setOrientation(LinearLayout.HORIZONTAL);
		// Fourth row: three buttons, leaving a quarter of the width spread around them.
		lay_mid.addView(lay_mid_4,static_var_g.fp,static_var_g.wc);			
		//-------------------------------------
		Button btn_yilan= new Button(this);
		btn_yilan.setText("宜蘭");
		btn_yilan.setTextColor(this.getResources().getColor(R.color.white));
		btn_yilan.setBackgroundResource(R.drawable.menu_btn);
		btn_yilan.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				goto_near("yilan");
			}
		});
		lay_mid_4.addView(btn_yilan,(int) btn_w,static_var_g.wc);
		//-------------------------------------
		Button btn_hualien= new Button(this);
		btn_hualien.setText("花蓮");
		btn_hualien.setTextColor(this.getResources().getColor(R.color.white));
		btn_hualien.setBackgroundResource(R.drawable.menu_btn);
		btn_hualien.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {   
				goto_near("hualien"); 
			}
		});
		lay_mid_4.addView(btn_hualien,(int) btn_w,static_var_g.wc);
		//-------------------------------------
		Button btn_taitung= new Button(this);
		btn_taitung.setText("台東");
		btn_taitung.setTextColor(this.getResources().getColor(R.color.white));
		btn_taitung.setBackgroundResource(R.drawable.menu_btn);
		btn_taitung.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				goto_near("taitung");
			}
		});
		lay_mid_4.addView(btn_taitung,(int) btn_w,static_var_g.wc);
		//-------------------------------------
		LinearLayout lay_mid_5_0 = new LinearLayout(this);		
		lay_mid_5_0.setOrientation(LinearLayout.HORIZONTAL);
		lay_mid.addView(lay_mid_5_0,static_var_g.fp,lay_line_h);
		//-------------------------------------
		LinearLayout lay_mid_5 = new LinearLayout(this);			
		lay_mid_5.setGravity(Gravity.CENTER);
		lay_mid_5.setOrientation(LinearLayout.HORIZONTAL);
		// Fifth row: three buttons for the outlying islands.
		lay_mid.addView(lay_mid_5,static_var_g.fp,static_var_g.wc);			
		//-------------------------------------
		Button btn_penghu= new Button(this);
		btn_penghu.setText("澎湖");
		btn_penghu.setTextColor(this.getResources().getColor(R.color.white));
		btn_penghu.setBackgroundResource(R.drawable.menu_btn);
		btn_penghu.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				goto_near("penghu");
			}
		});
		lay_mid_5.addView(btn_penghu,(int) btn_w,static_var_g.wc);
		//-------------------------------------		
		Button btn_kinmen= new Button(this);
		btn_kinmen.setText("金門");
		btn_kinmen.setTextColor(this.getResources().getColor(R.color.white));
		btn_kinmen.setBackgroundResource(R.drawable.menu_btn);
		btn_kinmen.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				goto_near("kinmen");
			}
		});
		lay_mid_5.addView(btn_kinmen,(int) btn_w,static_var_g.wc);
		//-------------------------------------		
		Button btn_matsu= new Button(this);
		btn_matsu.setText("馬祖");
		btn_matsu.setTextColor(this.getResources().getColor(R.color.white));
		btn_matsu.setBackgroundResource(R.drawable.menu_btn);
		btn_matsu.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				goto_near("matsu");
			}
		});
		lay_mid_5.addView(btn_matsu,(int) btn_w,static_var_g.wc);
		//----------------------------------------------footer
		LinearLayout lay_footer = new LinearLayout(this);
		lay_footer.setBackgroundResource(R.drawable.footer);
		// Added last, so it sits under the scroll area in the vertical root layout.
		lay_main.addView(lay_footer,static_var_g.fp,(int)footer_height);
		//----------------------------------------------
		setContentView(lay_main);	
	}

	protected void onResume() {
		super.onResume();
		// The flag is only read here, never cleared, so once the exit item sets it, every later
		// resume of this activity finishes it straight away.
		if (static_var_g.is_exit) {
			finish();
		}
	}

	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Items are added with ids 0, 1, 2 and, on a condition, 5. All share order 0, so they appear
	 * in the order they are added.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "關於");
		menu.add(0, 1, 0, "座標");
		// The null check runs first, so the menu still builds when no email has been stored. Item
		// 5 appears only when the stored email equals this fixed address exactly.
		if (static_var.email != null && static_var.email.equals("temp@app.example")) {
			menu.add(0, 5, 0, "管理");
		}
		menu.add(0, 2, 0, "離開");
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is ignored; this method returns true for every item, including ids
		// it does not handle.
		super.onOptionsItemSelected(item);
		final static_var my_var = new static_var();
		switch (item.getItemId()) {
		case 0:
			// Both dialogs are opened through the local static_var instance, and this activity's
			// Context is passed to them.
			my_var.openOptionsDialog(this_context);
			break;					
		case 1:	
			my_var.myLocationOpenOptionsDialog(this_context);	
			break;
		case 2:
			// The flag is set before finish, so this activity, or any other instance of it that
			// resumes later, closes itself in onResume.
			static_var_g.is_exit = true;
			finish();
			break;
		case 5:
			String addr=my_var.getAddress(this_context,static_var.x,static_var.y);//將座標轉為地址
			// Shows the stored static values as one message, including the address looked up on
			// the line above.
			new AlertDialog.Builder(this_context)
			.setTitle("關於我")
			.setMessage(
					"\nchecksum:"+static_var_g.checksum+
					"\n郵遞區號"+static_var.town_code+
					"\n城市:"+static_var.city_cname+
					"\n鄉鎮:"+static_var.town_cname+
					"\n定位方式:"+static_var.gps_type+
					"\n地址:"+addr+"\n"+static_var_g.msg+"\nerr:"+static_var.err+"\nver_code:"+static_var_g.ver_code+"\nad1_sw:"+static_var_g.ad1_sw
					)
	        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
	            // The listener is empty; pressing the button only closes the dialog, because
	            // AlertDialog closes itself when one of its buttons is pressed.
	            public void onClick(DialogInterface dialoginterface, int i) {
	        
	            }
	        })
	        .show();	
			break;		
		}
		return true;
	}
	
	/**
	 * Writes "near_vip_ieb" to the static back_activity and also sends it as extra "p", so
	 * near_list can learn where it was opened from either way. The city key travels as extra
	 * "city".
	 */
	private void goto_near(String city) {
		static_var_g.back_activity="near_vip_ieb";
		Intent intent = new Intent();
		intent.setClass(this_context, near_list.class);
		Bundle bundle = new Bundle();
		bundle.putString("p", "near_vip_ieb");	
		bundle.putString("city", city);		
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
