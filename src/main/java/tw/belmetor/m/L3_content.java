/*
 * Shows the detail page for one place, identified by the L3 extra: name and contact lines, service
 * buttons, a rating bar, a photo gallery, text sections, and a compass arrow with the distance to
 * the place. onCreate builds the empty layout in set_view and then starts three background threads
 * that fetch the place record, the text sections and the album list. Each thread posts its flag to
 * handler_msg, which fills the matching part of the view on the UI thread. Album images then load
 * one at a time: check_thread_bm polls every 100 ms and starts a flag-4 thread that appends the
 * next bitmap to list_bm, and each finished load refreshes the gallery. Location listeners started
 * in onResume write the device position to static_var.x and static_var.y, and set_direction and
 * set_direct combine it with the place's x and y to turn the arrow, show the distance and add a
 * route button.
 */
package tw.belmetor.m;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class L3_content extends Activity
{
	/**
	 * Written into static_var_g.this_activity while this page is in front. handler_msg case 3 and
	 * get_bm compare against it to tell whether results may still be shown.
	 */
	final String THIS_PAGE = "L3_content";
	/**
	 * Containers created in set_view. set_L3_view, set_system, set_rating and set_direct later add
	 * their views into lay_s_info_title, lay_footer, lay_system, lay_rating and lay_gps.
	 */
	LinearLayout lay_main, lay_footer, lay_s_main, lay_s_content, lay_s_info,
			lay_s_info_photo, lay_s_info_title, lay_gps, lay_system, lay_rating;
	HorizontalScrollView lay_sys_hscroll;
	file_set my_file;
	static_var my_var;
	/**
	 * L3 is the place id sent with every request. my_html holds the comma-separated record,
	 * my_html_album a comma-separated list of image sources, and my_html_content the titles and
	 * texts joined by "@#". The booking button is shown only when my_html_hotel is exactly "1".
	 */
	String p, L3, my_html, my_html_album, my_html_content, my_html_hotel,
			city, town, cname, near_type, town_code, L3_tel, checksum;
	static_var_g my_var_g;
	/**
	 * album_ay comes from splitting my_html_album on commas in handler_msg case 3. L3_system_ay
	 * comes from splitting record field 7 on '#'.
	 */
	String[] album_ay, L3_system_ay;
	ImageAdapter myAdapter;
	/**
	 * Bitmaps in album order, appended by the flag-4 threads and read by ImageAdapter.getView.
	 */
	List<Bitmap> list_bm;
	Context this_context;
	Button btn_direct;
	/**
	 * Index of the next album_ay entry to fetch. get_bm advances it, and steps it back when a
	 * result is dropped.
	 */
	int list_bm_count = 0;
	/**
	 * The two album flags are read by the poll on the UI thread and written by the load threads,
	 * which is why they are volatile. is_lay_system becomes true as soon as set_system adds any
	 * button.
	 */
	volatile boolean is_lay_system, is_album_reading = false, is_album_end = false;
	/**
	 * Place longitude (x) and latitude (y) as strings from record fields 3 and 4, matching
	 * static_var.x and static_var.y, which hold the device longitude and latitude.
	 */
	String x, y;
	/**
	 * Runs check_thread_bm on the UI thread. It is separate from handler_msg, which receives the
	 * thread results.
	 */
	private Handler handler = new Handler();
	public LocationManager mgr, mgr_network;
	public MyLocationListener mll;
	public MyLocationListener_network mll_network;
	/**
	 * Last fix from each provider. set_direction writes x_gps and y_gps into the diagnostic
	 * message.
	 */
	String x_gps, y_gps, x_network, y_network,grad;
	/**
	 * angle is the bearing to the place in degrees, computed once by set_direction and applied as
	 * a rotation in compassView.onDraw.
	 */
	double x_direction, y_direction, angle;
	private compassView mView;
	Matrix matrix;
    /**
     * Latest orientation sensor values. Element 0 is the azimuth that onDraw subtracts from the
     * bearing.
     */
    private float[] mValues;
    private SensorManager mSensorManager;
	/**
	 * Set after the first successful set_direction, so the bearing and distance are computed once
	 * per activity instance even though fixes keep arriving.
	 */
	boolean direct_flag = false;
	String location_type = "0";
	TextView txt_distance;
	String best;
	boolean  is_dis = false;
	/**
	 * Set to 1 when set_system meets the "hotel" tag. An "olhotel" tag later in the list is then
	 * skipped.
	 */
	int hotel=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Marks the page as in front before the threads start, so their results are accepted even
		// before onResume runs.
		static_var_g.this_activity =THIS_PAGE ;
		this_context = L3_content.this;
		my_file = new file_set();
		my_var_g = new static_var_g();
		my_var = new static_var();
		list_bm = new ArrayList<Bitmap>();
		is_lay_system=false;
		grad="0";

		// The intent must carry extras, because every key below is read from this bundle.
		Bundle bunde = getIntent().getExtras();
		// Only keys actually present overwrite the fields. An incoming album_str is the album list
		// itself, so thread 3 skips its fetch.
		if (bunde.getString("p") != null)
			p = bunde.getString("p");
		// The id is also copied to the shared static_var.L3, which other pages read.
		if (bunde.getString("L3") != null){
			L3 = bunde.getString("L3");
			static_var.L3 = L3;
		}
		if (bunde.getString("city") != null)
			city = bunde.getString("city");
		if (bunde.getString("town") != null)
			town = bunde.getString("town");
		if (bunde.getString("town_code") != null)
			town_code = bunde.getString("town_code");
		if (bunde.getString("album_str") != null)
		{
			my_html_album = bunde.getString("album_str");
		}
		if (bunde.getString("near_type") != null)
		{
			near_type = bunde.getString("near_type");
		}
		// The screen size is stored globally before set_size and set_view, because the heights and
		// widths in set_view are derived from the static_var_g fields.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		static_var_g.m_width = dm.widthPixels;
		static_var_g.m_height = dm.heightPixels;
		my_var_g.set_size(this_context);
		// The compass view must exist before set_view, which places it in lay_gps.
		mView = new compassView(this);
		set_view();


		// The three fetches run at the same time and may finish in any order. Each flag fills its
		// own part of the view: 1 the record, 2 the text sections, 3 the album.
		thread my_thread = new thread();
		my_thread.run_start(1);
		new thread().run_start(2);
		new thread().run_start(3);
		
		// With p equal to "map", the route opens at once and the page finishes. The threads
		// started above still run and post their results.
		if ("map".equals(p))
			direct();
	}

	private void set_view()
	{
		// Builds the fixed skeleton: a top bar with search and home buttons, a scrolling middle
		// area and a footer. The parts that depend on fetched data are added later by handler_msg.
		lay_main = new LinearLayout(this);
		lay_main.setOrientation(LinearLayout.VERTICAL);
		lay_main.setBackgroundColor(static_var_g.cor_bg);

		LinearLayout lay_top = new LinearLayout(this);
		lay_top.setOrientation(LinearLayout.HORIZONTAL);
		lay_top.setBackgroundResource(R.drawable.top2);
		lay_top.setGravity(Gravity.RIGHT);
		lay_main.addView(lay_top, static_var_g.fp,
				(int) static_var_g.top_height);

		LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams(
				(int) static_var_g.top_btn_width,
				(int) static_var_g.top_btn_height);
		param0.topMargin = 5;
		param0.rightMargin = 5;
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
				static_var_g.wc, static_var_g.wc);
		param2.topMargin = 10;
		param2.bottomMargin = 10;

		Button btn_search = new Button(this);
		btn_search.setBackgroundResource(R.drawable.button_search);
		btn_search.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(this_context, search.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		lay_top.addView(btn_search, param0);

		Button btn_index = new Button(this);
		btn_index.setBackgroundResource(R.drawable.button_home);
		btn_index.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(this_context, belmetor.class);
				startActivity(intent);
			}
		});
		lay_top.addView(btn_index, param0);

		// The middle area gets what is left after reserving 2.5 top-bar heights. For example,
		// m_height 800 and top_height 80 give 800 - 200 = 600 px.
		double lay_mid_h = static_var_g.m_height - static_var_g.top_height * 2.5;
		LinearLayout lay_mid = new LinearLayout(this);
		lay_mid.setOrientation(LinearLayout.VERTICAL);
		lay_main.addView(lay_mid, static_var_g.fp, (int) lay_mid_h);

		// The footer starts with only the near button. set_L3_view appends the map and phone
		// buttons once the record is parsed.
		lay_footer = new LinearLayout(this);
		lay_footer.setOrientation(LinearLayout.HORIZONTAL);
		lay_footer.setBackgroundResource(R.color.foot_bg);
		lay_main.addView(lay_footer, static_var_g.fp, static_var_g.wc);

		Button btn_near = new Button(this);
		btn_near.setBackgroundResource(R.drawable.button_footer_near);
		btn_near.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(this_context, near_list.class);
				Bundle bundle = new Bundle();
				bundle.putString("p", "near");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		lay_footer.addView(btn_near);
	

		ScrollView lay_scroll = new ScrollView(this);
		lay_mid.addView(lay_scroll, static_var_g.fp, static_var_g.fp);

		lay_s_main = new LinearLayout(this);
		lay_s_main.setOrientation(LinearLayout.VERTICAL);
		lay_scroll.addView(lay_s_main, static_var_g.fp, static_var_g.fp);

		// Horizontal strip for the service buttons. set_system removes it again when no tag
		// matched.
		lay_sys_hscroll = new HorizontalScrollView(this);
		lay_sys_hscroll.setBackgroundResource(R.drawable.content_top_bg);
		lay_s_main.addView(lay_sys_hscroll, static_var_g.fp, static_var_g.wc);

		lay_system = new LinearLayout(this);
		lay_system.setOrientation(LinearLayout.HORIZONTAL);
		lay_sys_hscroll.addView(lay_system, static_var_g.fp, static_var_g.wc);
		
		LinearLayout.LayoutParams param1_rating = new LinearLayout.LayoutParams(
				static_var_g.fp, static_var_g.wc);
		param1_rating.topMargin = 10;
		param1_rating.leftMargin = 10;
		TextView txt_rating = new TextView(this);
		txt_rating.setTextColor(getResources().getColor(R.color.blue_txt));
		txt_rating.setText("請移動星星分享您對它的評等");
		lay_s_main.addView(txt_rating, param1_rating);
		
		// Stays empty until set_rating adds the bar after the record arrives.
		lay_rating = new LinearLayout(this);
		lay_rating.setOrientation(LinearLayout.HORIZONTAL);
		lay_s_main.addView(lay_rating, static_var_g.fp, static_var_g.wc);
		
		LinearLayout lay_grade = new LinearLayout(this);
		lay_grade.setOrientation(LinearLayout.HORIZONTAL);
		lay_grade.setGravity(Gravity.CENTER_HORIZONTAL);
		
		lay_s_main.addView(lay_grade, static_var_g.fp, static_var_g.wc);
		
		// The review button checks the login state at click time, not when the page is built.
		Button btn_grade_w = new Button(this);
		btn_grade_w.setText("寫評鑑");
		btn_grade_w.setTextColor(getResources().getColor(R.color.black));
		lay_grade.addView(btn_grade_w, param2);
		btn_grade_w.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				boolean is_error=true;
		        // Writing a review needs a checksum longer than 10 characters that
		        // my_var.is_checksum accepts. Otherwise back_activity is set to "vip_grade_w" and
		        // the login page opens. It is read here, as the header may not have been built yet.
		        checksum = getSharedPreferences("user", MODE_PRIVATE).getString("checksum", "");
		        if(checksum.length()>10){
		        	if(my_var.is_checksum(checksum,this_context)){
		        		is_error=false;
		        	}
		        }else{
		        	is_error=true;
		        }
		        
				if (is_error)
				{
					static_var_g.back_activity="vip_grade_w";
					Toast.makeText(this_context,
							"欲評鑑需先登入範例網會員", Toast.LENGTH_LONG)
							.show();
					Intent intent = new Intent();
					intent.setClass(this_context, login.class);
					Bundle bundle = new Bundle();
					bundle.putString("p", "login_null");
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("p", "grade");
					bundle.putString("L3", L3);
					intent.putExtras(bundle);
					intent.setClass(this_context, vip_grade_w.class);
					startActivity(intent);
				}
				
			}
		});
		
		
		Button btn_grade = new Button(this);
		btn_grade.setText("看評鑑");
		btn_grade.setTextColor(getResources().getColor(R.color.black));
		lay_grade.addView(btn_grade, param2);
		btn_grade.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("p", "grade");
				bundle.putString("L3", L3);
				intent.putExtras(bundle);
				intent.setClass(this_context, web_view.class);
				startActivity(intent);
			}
		});
		
		// This request runs here, inside set_view on the calling thread. The booking button is
		// attached to the layout only when the reply is exactly "1".
		my_html_hotel = my_file.getHTMLSource(getString(R.string.url_data)
				+ "?p=hotel&L3=" + L3);
		Button btn_hotel = new Button(this);
		btn_hotel.setText("線上訂房");
		btn_hotel.setTextColor(getResources().getColor(R.color.black));
		if(my_html_hotel.equals("1")){
			lay_grade.addView(btn_hotel, param2);
		}
		btn_hotel.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("p", "hotel");
				bundle.putString("L3", L3);
				intent.putExtras(bundle);
				intent.setClass(this_context, web_view.class);
				startActivity(intent);
			}
		});

		// Row holding the arrow, the distance text and, once set_direct runs, the route button.
		lay_gps = new LinearLayout(this);
		lay_gps.setOrientation(LinearLayout.HORIZONTAL);
		lay_gps.setGravity(Gravity.CENTER);
		lay_s_main.addView(lay_gps, static_var_g.fp, static_var_g.wc);
		// The arrow view is a quarter of the screen wide and 80 px high. A 480 px wide screen
		// gives a 120 px view.
		double mView_w = static_var_g.m_width / 4.0;
		lay_gps.addView(mView, (int) mView_w, 80);

		txt_distance = new TextView(this);
		lay_gps.addView(txt_distance, static_var_g.wc, 80);
		
		lay_s_info = new LinearLayout(this);
		lay_s_info.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
				static_var_g.fp, static_var_g.wc);
		param1.topMargin = 10;
		param1.leftMargin = 10;
		lay_s_main.addView(lay_s_info, param1);

		lay_s_info_title = new LinearLayout(this);
		lay_s_info_title.setOrientation(LinearLayout.VERTICAL);
		lay_s_info.addView(lay_s_info_title, static_var_g.fp, static_var_g.wc);

		lay_s_info_photo = new LinearLayout(this);
		lay_s_info_photo.setOrientation(LinearLayout.VERTICAL);
		lay_s_info.addView(lay_s_info_photo, static_var_g.fp, static_var_g.wc);

		TextView txt_photo = new TextView(this);
		txt_photo.setTextColor(getResources().getColor(R.color.blue_txt));
		txt_photo.setText("點選照片可放大哦!");
		lay_s_info_photo.addView(txt_photo, static_var_g.wc, static_var_g.wc);

		// The title strip keeps a 51 px height at a 480 px width and scales with width. A 720 px
		// screen gives 76.5, cast to 76.
		double img_h = (static_var_g.m_width / 480.0) * 51;
		ImageView img_L3_title = new ImageView(this);
		img_L3_title.setBackgroundResource(R.drawable.content_title_bg);
		lay_s_main.addView(img_L3_title, static_var_g.fp, (int) img_h);
		lay_s_content = new LinearLayout(this);
		lay_s_content.setOrientation(LinearLayout.VERTICAL);
		lay_s_main.addView(lay_s_content, param1);

		// The tree is attached only after it is fully built. Later views are added into containers
		// that are already on screen.
		setContentView(lay_main);
	}

	/**
	 * Called from both location listeners on every fix. The btn_direct null check means only the
	 * first qualifying fix adds the button. It needs place and device coordinates all longer than
	 * 3 characters.
	 */
	private void set_direct()
	{
		if((btn_direct == null) && 
		   (x != null) && (y != null) && 
		   (static_var.x != null)&& (static_var.y != null) && 
		   (x.length() > 3)&& (y.length() > 3) && 
		   (static_var.x.length() > 3)&& (static_var.y.length() > 3))
		{
			btn_direct = new Button(this);
			btn_direct.setTextColor(getResources().getColor(R.color.black));
			btn_direct.setText("怎麼走");
			lay_gps.addView(btn_direct, static_var_g.wc, static_var_g.wc);
			btn_direct.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intent = new Intent(
							android.content.Intent.ACTION_VIEW);

					// Both points are written latitude first: saddr is the device and daddr is the
					// place.
					String uri = "http://maps.google.com/maps?f=d&saddr="
							+ static_var.y + "," + static_var.x + "&daddr="
							+ y + "," + x + "&hl=tw";
					intent.setData(Uri.parse(uri));
					// The explicit Maps component is tried first. If starting it throws, the same
					// URL is opened with a plain VIEW intent, so any app handling it can take it.
					try
					{
						intent.setClassName("com.google.android.apps.maps",
								"com.google.android.maps.MapsActivity");
						startActivityForResult(intent, 0);
					}
					catch (Exception e)
					{
						Intent intent2 = new Intent(
								android.content.Intent.ACTION_VIEW,
								Uri.parse(uri));
						startActivityForResult(intent2, 0);
					}
				}
			});
		}
	}

	/**
	 * Fetches the record on the calling thread and reads only fields 3 and 4. The split here drops
	 * trailing empty fields, so a record with fewer than five fields throws at the index read, and
	 * nothing here catches it.
	 */
	private void direct()
	{
		my_html = my_file.getHTMLSource(getString(R.string.url_data)
				+ "?p=L3&L3=" + L3);
		String[] L3_ay = my_html.split(",");

		x = L3_ay[3];
		y = L3_ay[4];

		Intent intent = new Intent(
				android.content.Intent.ACTION_VIEW);

		String uri = "http://maps.google.com/maps?f=d&saddr=" + static_var.y
				+ "," + static_var.x + "&daddr=" + y + "," + x + "&hl=tw";
		intent.setData(Uri.parse(uri));

		// The page is closed before the route starts, so the maps screen opens over the page that
		// launched this one.
		finish();
		try
		{
			intent.setClassName("com.google.android.apps.maps",
					"com.google.android.maps.MapsActivity");
			startActivityForResult(intent, 0);
		}
		catch (Exception e)
		{
			Intent intent2 = new Intent(
					android.content.Intent.ACTION_VIEW, Uri.parse(uri));
			startActivityForResult(intent2, 0);
		}
	}

	/**
	 * Reached through handler_msg case 1, after my_html is fetched. It fills the title block,
	 * footer buttons, service strip and rating bar from the record.
	 */
	private void set_L3_view()
	{
		float dim_L3_title = getResources()
				.getDimension(R.dimen.L3_title);
		float dim_L3_info = getResources()
				.getDimension(R.dimen.L3_info);
		int cor_L3_title = getResources()
				.getColor(R.color.cor_L3_title);
		int cor_L3_info = getResources().getColor(
				R.color.cor_L3_info);
		
		// When the fetch produced nothing, none of the record-based views are built.
		if (my_html != null)
		{
			try
			{
				// Field layout of the record: 0 name, 1 phone, 3 and 4 the place's coordinates, 5
				// location_type, 6 address, 7 a '#'-separated list of service tags, 8 fax, 9
				// mobile, and 10 rating. Trailing empty fields are kept. A shorter record makes
				// reading a missing index throw, and the catch below then stops the rest of the
				// view from being built, including the buttons and the rating bar.
				String[] L3_ay = my_html.split(",", -1);
				TextView txt_title = new TextView(this);
				L3_tel = L3_ay[1];
				Log.d("zzzz", my_html);
				location_type = L3_ay[5];				
				// The split never yields null entries. An empty field 7 gives one empty tag, which
				// matches nothing in set_system.
				if(L3_ay[7]!=null)
					L3_system_ay=L3_ay[7].split("#");

				// Each text line appears only when its field is longer than one character, so
				// one-character placeholders are skipped.
				if (L3_ay[0].length() > 1)
				{
					cname = L3_ay[0];
					txt_title.setText(cname);
					txt_title.setTextColor(cor_L3_title);
					// setTextSize(float) uses scaled pixels, so the size follows density. Density
					// 1.5 gives 12.
					txt_title.setTextSize(getResources().getDisplayMetrics().density * 8);
					lay_s_info_title.addView(txt_title, static_var_g.fp,
							(int) (dim_L3_title * 2));
				}

				if (L3_ay[6].length() > 1)
				{
					TextView txt_addr = new TextView(this);
					txt_addr.setText(L3_ay[6]);
					txt_addr.setTextColor(cor_L3_info);
					txt_addr.setTextSize(getResources().getDisplayMetrics().density * 8);
					lay_s_info_title.addView(txt_addr, static_var_g.fp,
							static_var_g.wc);
				}

				if (L3_ay[1].length() > 1)
				{
					TextView txt_tel = new TextView(this);
					String tel_str = "電話:" + L3_ay[1];
					txt_tel.setTextColor(cor_L3_info);
					txt_tel.setTextSize(getResources().getDisplayMetrics().density * 8);
					txt_tel.setText(tel_str);
					lay_s_info_title.addView(txt_tel, static_var_g.fp,
							(int) (dim_L3_info * 2));
				}

				
				if (L3_ay[9].length() > 1)
				{
					TextView txt_tel = new TextView(this);
					txt_tel.setText("手機:" + L3_ay[9]);
					txt_tel.setTextColor(cor_L3_info);
					txt_tel.setTextSize(getResources().getDisplayMetrics().density * 8);
					lay_s_info_title.addView(txt_tel, static_var_g.fp,
							(int) (dim_L3_info * 2));
				}
				
				if (L3_ay[8].length() > 1)
				{
					TextView txt_fax = new TextView(this);
					txt_fax.setTextColor(cor_L3_info);
					txt_fax.setTextSize(getResources().getDisplayMetrics().density * 8);
					txt_fax.setText("傳真:" + L3_ay[8]);
					lay_s_info_title.addView(txt_fax, static_var_g.fp,
							(int) (dim_L3_info * 2));
				}


				x = L3_ay[3];
				y = L3_ay[4];
				// The map button needs coordinate strings longer than 2 characters. set_direct and
				// set_direction need longer than 3.
				if (x != null && y != null && x.length() > 2 && y.length() > 2)
				{
					Button btn_map = new Button(this);
					btn_map.setBackgroundResource(R.drawable.button_footer_map);
					btn_map.setOnClickListener(new OnClickListener()
					{

						public void onClick(View v)
						{
							Intent intent = new Intent();
							intent.setClass(this_context, map_view.class);
							Bundle bundle = new Bundle();
							bundle.putString("p", "L3");
							bundle.putString("L3_id", L3);
							bundle.putString("L3_cname", cname);
							bundle.putString("L3_x", x);
							bundle.putString("L3_y", y);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
					lay_footer.addView(btn_map);
				}
				// The phone button needs more than 5 characters. The title line above needs only
				// more than 1.
				if (L3_tel.length() > 5)
				{
					Button btn_tel = new Button(this);
					btn_tel.setBackgroundResource(R.drawable.button_footer_tel);
					btn_tel.setOnClickListener(new OnClickListener()
					{

						public void onClick(View v)
						{
							my_var.get_tel_action(this_context, L3_tel);
						}
					});
					lay_footer.addView(btn_tel);
				}
		
				// set_system runs before the rating bar. An empty field 10 passes "0" instead.
				set_system();
				if(L3_ay[10].length()>0)
					set_rating(L3_ay[10]);
				else
					set_rating("0");

			}
			catch (Exception e)
			{
				Log.d("appdev", "set_L3_view():" + e.toString());
			}
		}
	}

	/**
	 * Adds one button per recognized tag in L3_system_ay, in tag order. Unknown tags are ignored,
	 * and a repeated tag adds a repeated button. Each button opens web_view with p set to its tag,
	 * except "olhotel", which sends "hotel".
	 */
	private void set_system()
	{
		try
		{
			if (L3_system_ay!=null&&L3_system_ay.length>0)
			{	
		  		for(int i=0;i<L3_system_ay.length;i++){
		  			
		  			// Seeing "hotel" sets the hotel flag that the "olhotel" branch checks.
		  			if(L3_system_ay[i].equals("hotel")){
		  				hotel=1;
		  				is_lay_system=true;
		  				Button btn_hotel = new Button(this);
		  				btn_hotel.setText("住宿");
		  				btn_hotel.setTextColor(getResources().getColor(
								R.color.cor_L3_system));
						btn_hotel.setBackgroundResource(R.drawable.button_top);
						lay_system.addView(btn_hotel);
						btn_hotel.setOnClickListener(new OnClickListener()
						{
							public void onClick(View v)
							{
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("p", "hotel");
								bundle.putString("L3", L3);
								intent.putExtras(bundle);
								intent.setClass(this_context, web_view.class);
								startActivity(intent);
							}
						});
		  			}
					
		  			if(L3_system_ay[i].equals("food")){
		  				is_lay_system=true;
		  				Button btn_food = new Button(this);
		  				btn_food.setText("美食");
		  				btn_food.setTextColor(getResources().getColor(
								R.color.cor_L3_system));
						btn_food.setBackgroundResource(R.drawable.button_top);
						lay_system.addView(btn_food);
						btn_food.setOnClickListener(new OnClickListener()
						{
							public void onClick(View v)
							{
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("p", "food");
								bundle.putString("L3", L3);
								intent.putExtras(bundle);
								intent.setClass(this_context, web_view.class);
								startActivity(intent);
							}
						});
		  			}
					
		  			if(L3_system_ay[i].equals("vipdis")){
		  				is_lay_system=true;
		  				Button btn_vipdis = new Button(this);
		  				btn_vipdis.setText("vip優惠");
		  				btn_vipdis.setTextColor(getResources().getColor(
								R.color.cor_L3_system));
						btn_vipdis.setBackgroundResource(R.drawable.button_top);
						lay_system.addView(btn_vipdis);
						btn_vipdis.setOnClickListener(new OnClickListener()
						{
							public void onClick(View v)
							{
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("p", "vipdis");
								bundle.putString("L3", L3);
								intent.putExtras(bundle);
								intent.setClass(this_context, web_view.class);
								startActivity(intent);
							}
						});
		  			}
					
		  			if(L3_system_ay[i].equals("dis")){
		  				is_lay_system=true;
		  				Button btn_dis = new Button(this);
		  				btn_dis.setText("優惠");
		  				btn_dis.setTextColor(getResources().getColor(
								R.color.cor_L3_system));
						btn_dis.setBackgroundResource(R.drawable.button_top);
						lay_system.addView(btn_dis);
						btn_dis.setOnClickListener(new OnClickListener()
						{
							public void onClick(View v)
							{
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("p", "dis");
								bundle.putString("L3", L3);
								intent.putExtras(bundle);
								intent.setClass(this_context, web_view.class);
								startActivity(intent);
							}
						});
		  			}
		  			
		  			if(L3_system_ay[i].equals("act")){
		  				is_lay_system=true;
		  				Button btn_act = new Button(this);
		  				btn_act.setText("活動");
		  				btn_act.setTextColor(getResources().getColor(
								R.color.cor_L3_system));
						btn_act.setBackgroundResource(R.drawable.button_top);
						lay_system.addView(btn_act);
						btn_act.setOnClickListener(new OnClickListener()
						{
							public void onClick(View v)
							{
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("p", "act");
								bundle.putString("L3", L3);
								intent.putExtras(bundle);
								intent.setClass(this_context, web_view.class);
								startActivity(intent);
							}
						});
		  			}
		  			
		  			
		  			if(L3_system_ay[i].equals("tra")){
		  				is_lay_system=true;
		  				Button btn_tra = new Button(this);
		  				btn_tra.setText("交通");
		  				btn_tra.setTextColor(getResources().getColor(
								R.color.cor_L3_system));
		  				btn_tra.setBackgroundResource(R.drawable.button_top);
						lay_system.addView(btn_tra);
						btn_tra.setOnClickListener(new OnClickListener()
						{
							public void onClick(View v)
							{
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("p", "tra");
								bundle.putString("L3", L3);
								intent.putExtras(bundle);
								intent.setClass(this_context, web_view.class);
								startActivity(intent);
							}
						});
		  			}
		  			
		  			// Order matters. Tags "hotel#olhotel" give only the 住宿 button, but
		  			// "olhotel#hotel" give both, because hotel is still 0 when "olhotel" is met.
		  			if(L3_system_ay[i].equals("olhotel") && hotel!=1){
		  				is_lay_system=true;
		  				Button btn_tra = new Button(this);
		  				btn_tra.setText("訂房");
		  				btn_tra.setTextColor(getResources().getColor(
								R.color.cor_L3_system));
		  				btn_tra.setBackgroundResource(R.drawable.button_top);
						lay_system.addView(btn_tra);
						btn_tra.setOnClickListener(new OnClickListener()
						{
							public void onClick(View v)
							{
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("p", "hotel");
								bundle.putString("L3", L3);
								intent.putExtras(bundle);
								intent.setClass(this_context, web_view.class);
								startActivity(intent);
							}
						});
		  			}
		  		}
				
				// Centering and padding apply only when a tag list exists; otherwise the strip is
				// left unchanged.
				lay_system.setGravity(Gravity.CENTER_HORIZONTAL);
				lay_system.setPadding(0, 10, 0, 0);
				// is_lay_system is set only in onCreate and by the branches above, so the strip is
				// removed only when no tag matched.
				if(!is_lay_system)
					lay_s_main.removeView(lay_sys_hscroll);
					
			}
		}
		catch (Exception e)
		{}
	}

	/**
	 * Reached through handler_msg case 3. Tapping any image opens the album page with the whole
	 * album string and the location extras; the tapped position is not passed.
	 */
	private void set_L3_photo_view()
	{
			
				Gallery g = new Gallery(this);
				myAdapter = new ImageAdapter(this);
				g.setAdapter(myAdapter);
				g.setOnItemClickListener(new OnItemClickListener()
				{

					public void onItemClick(AdapterView parent, View v,
							int position, long id)
					{
						static_var.L3 = L3;
						Intent intent = new Intent();
						intent.setClass(this_context, album.class);
						Bundle bundle = new Bundle();
						bundle.putString("album_str", my_html_album);
						bundle.putString("L3", L3);
						bundle.putString("city", city);
						bundle.putString("town", town);
						bundle.putString("town_code", town_code);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				registerForContextMenu(g);
				lay_s_info_photo.addView(g, static_var_g.fp, static_var_g.wc);
	}

	/**
	 * Reports one item per album entry once the list exists, so the gallery shows placeholders for
	 * images not yet loaded. getView falls back to def_bm whenever list_bm has no element at that
	 * index.
	 */
	public class ImageAdapter extends BaseAdapter
	{
		int mGalleryItemBackground;
		private Context mContext;
		/**
		 * The placeholder is decoded once per adapter and shared by every slot still waiting for
		 * its image.
		 */
		Bitmap def_bm = BitmapFactory.decodeResource(this_context.getResources(),
                R.drawable.pic_loding);

		public ImageAdapter(Context c)
		{
			mContext = c;
			// Reads the item background resource id from the Gallery1 style. The id is 0 when the
			// attribute is missing.
			TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}

		/**
		 * Before the album list is split, the count follows list_bm instead.
		 */
		public int getCount()
		{
			if (album_ay != null)
				return album_ay.length;
			else
				return list_bm.size();
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new ImageView is made on every call; convertView is not reused.
			ImageView i = new ImageView(mContext);
			try
			{
				i.setImageBitmap(list_bm.get(position));
			}
			catch (Exception e)
			{
				// image not loaded yet: show the placeholder
                i.setImageBitmap(def_bm);
			}
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			// Every slot takes the shared pic_w by pic_h size, and FIT_XY stretches each bitmap to
			// it.
			i.setLayoutParams(new Gallery.LayoutParams((int) static_var_g.pic_w,
					(int) static_var_g.pic_h));
			i.setBackgroundResource(mGalleryItemBackground);
			return i;
		}
	}

	/**
	 * Reached through handler_msg case 2. my_html_content holds comma-separated titles, then "@#",
	 * then comma-separated texts. Titles and texts are paired by index for the first five
	 * positions.
	 */
	private void set_L3_content_view()
	{
		if (my_html_content != null)
		{
			float L3_c_title_size = getResources().getDimension(
					R.dimen.L3_c_title);
			float L3_c_content_size = getResources().getDimension(
					R.dimen.L3_c_content);
			int cor_L3_content = getResources().getColor(
					R.color.cor_L3_content);
			int cor_L3_c_title = getResources().getColor(
					R.color.cor_L3_c_title);
			LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams(
					static_var_g.wc, (int) (L3_c_title_size * 2));
			param0.topMargin = 10;
			param0.bottomMargin = 10;
			
			try
			{
				// Example: "Intro,Hours@#Text,9-5" shows Intro, Text, Hours and 9-5. At i = 2,
				// title_ay[2] throws, and the catch below ends the loop with the first two pairs
				// kept.
				String[] L3_ay = my_html_content.split("@#");
				String[] title_ay = L3_ay[0].split(",");
				String[] content_ay = L3_ay[1].split(",");
				for (int i = 0; i < 5; i++)
				{
					// Titles and texts appear only when longer than 2 characters, so short
					// placeholders leave a gap.
					if (title_ay[i].length() > 2)
					{
						TextView txt_title = new TextView(this);
						txt_title.setText(title_ay[i]);
						txt_title.setTextColor(cor_L3_c_title);
						txt_title.setTextSize(getResources().getDisplayMetrics().density * 8);
						txt_title.setBackgroundResource(R.drawable.content_subject);
						txt_title.setPadding(60, 0, 0, 0);
						lay_s_content.addView(txt_title, param0);
					}

					if (content_ay[i].length() > 2)
					{
						TextView txt_content = new TextView(this);
						txt_content.setText(content_ay[i]);
						txt_content.setTextSize(getResources().getDisplayMetrics().density * 8);
						txt_content.setTextColor(cor_L3_content);
						lay_s_content.addView(txt_content);
					}
				}

			}
			catch (Exception e)
			{}
		}
	}
	/**
	 * Adds a five-star bar with whole-star steps. Its starting value is the first element of
	 * get_L3_grade parsed as a float. A parse failure throws into the catch in set_L3_view.
	 */
	void set_rating(String grad){
		
		// The checksum is read here for the rating bar; the review button in set_view reads it again.
		checksum = getSharedPreferences("user", MODE_PRIVATE).getString("checksum", "");
		
		RatingBar L3_rating = new RatingBar(this);
		L3_rating.setNumStars(5);
		L3_rating.setStepSize((float) 1.0);
		String[] grade_ay= my_var.get_L3_grade(L3, checksum, this_context);
		
		float f_star=Float.parseFloat(grade_ay[0]);
		

		L3_rating.setRating(f_star);		
		// The listener is attached after setRating, so the initial value does not trigger a
		// submission.
		L3_rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
		{
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
			{
				boolean is_error=false;
		        // A rating change is sent only with a checksum longer than 10 characters that
		        // is_checksum accepts. Any other case leads to the login page with back_activity
		        // set so it returns here.
		        if(checksum.length()>10){
		        	if(my_var.is_checksum(checksum,this_context)){
		        		grade(rating);
		        	}else{
		        		is_error=true;
		        	}
		        }else{
                	is_error=true;
		        }
		        
				if (is_error)
				{
					static_var_g.back_activity="L3_content";
					Toast.makeText(this_context,
							"欲評分需先登入範例網會員", Toast.LENGTH_LONG)
							.show();
					Intent intent = new Intent();
					intent.setClass(this_context, login.class);
					Bundle bundle = new Bundle();
					bundle.putString("p", "login_null");
					intent.putExtras(bundle);
					startActivity(intent);
				}				
				
			}
		});
		lay_rating.addView(L3_rating);
		
	}
	/**
	 * Asks for confirmation, then sends the rating with set_L3_grade on the UI thread. On failure
	 * it shows the error and opens the login page, setting back_activity so login returns here.
	 * Choosing no sends nothing, and the bar keeps the new value.
	 */
	private void grade(final float rating){
		new AlertDialog.Builder(this)
		.setTitle("確定評鑑")
		.setPositiveButton("是",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,
							int which)
					{
						StringBuffer msg = new StringBuffer();
					
						Toast.makeText(this_context,
								"評等資料傳送中",
								Toast.LENGTH_LONG).show();
						
						// The success toast is shown only after this call returns, because the
						// call is synchronous.
						boolean is_grade=my_var.set_L3_grade(L3,rating, null, checksum, this_context);
						
						if(is_grade){
							msg.append("評等更新成功");
							Toast.makeText(this_context, msg,
									Toast.LENGTH_LONG).show();
						}else{
							msg.append("評等更新失敗");
							Toast.makeText(this_context, msg,
									Toast.LENGTH_LONG).show();
							static_var_g.back_activity="L3_content";
							Toast.makeText(this_context,
									"欲評分需先登入範例網會員", Toast.LENGTH_LONG)
									.show();
							Intent intent = new Intent();
							intent.setClass(this_context, login.class);
							Bundle bundle = new Bundle();
							bundle.putString("p", "login_null");
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}).setNegativeButton("否",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,
							int which)
					{
					}
				}).show();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The exit flag is set by the leave menu item on any page, so this page closes when it is
		// resumed after that.
		if (static_var_g.is_exit)
			finish();
		static_var_g.this_activity =THIS_PAGE ;
		 // The sensor listener is registered on every resume and unregistered in onPause, so the
		 // arrow follows the device only while the page is shown.
		 mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	        mSensorManager.registerListener(mSensorEventListener,
	                mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
	                SensorManager.SENSOR_DELAY_NORMAL);
	        // A new gpsLocation replaces mgr, mll, mgr_network and mll_network each time. onPause
	        // removes updates from the latest ones.
	        gpsLocation my_gps=new gpsLocation();
	        my_gps.start();
		static_var.is_exit=false;
		static_var.is_timer_run = false;
		// The album poll stopped by onPause starts again while images are left to load.
		if (album_ay != null && !is_album_end)
		{
			handler.removeCallbacks(check_thread_bm);
			handler.postDelayed(check_thread_bm, 100);
		}

	}
	
	/**
	 * Requests fixes from both the GPS and the network provider through separate listeners, each
	 * at most every 3000 ms with no minimum distance. A fix from either provider overwrites the
	 * shared device position, so the most recent one wins.
	 */
	class gpsLocation{
		public Location location;
		public void start(){
			mgr = (LocationManager) getSystemService(LOCATION_SERVICE);
			mll = new MyLocationListener();
			mgr_network = (LocationManager) getSystemService(LOCATION_SERVICE);
			mll_network = new MyLocationListener_network();
			
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			// best is stored but does not choose the provider; the requests below name both
			// providers directly.
			best = mgr.getBestProvider(criteria, true);
			mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0,
					mll);
			mgr_network.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					3000, 0, mll_network);

		}

	}

	@Override
	protected void onPause() {
	    super.onPause();
	    // Clearing this_activity lets get_bm drop images that arrive while the page is not in
	    // front. The album poll stops here and onResume starts it again.
	    static_var_g.this_activity ="";
	    handler.removeCallbacks(check_thread_bm);
	    mSensorManager.unregisterListener(mSensorEventListener);
		// Shared static values are saved while the page leaves the foreground.
		my_var.save_static_pref(this_context);
		// Both location listeners are removed, matching the two requests made in
		// gpsLocation.start.
		mgr.removeUpdates(mll);
		mgr_network.removeUpdates(mll_network);
	}
	
	  private final SensorEventListener mSensorEventListener = new SensorEventListener() {
		  public void onSensorChanged(SensorEvent event) {
		      if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
		          // Each orientation event replaces mValues and asks the arrow to redraw.
		          mValues = event.values;
	              if (mView != null)
	                  mView.invalidate();
		      }
		  }

		  public void onAccuracyChanged(Sensor sensor, int accuracy) {
			  
		  }
	
	  };

      // Arrow pointing towards the place, corrected by the device heading
      private class compassView extends View {
          private Paint mPaint = new Paint();
          private Path mPath = new Path();
          private boolean mAnimate;
          private long mNextTime;

          public compassView(Context context) {
              super(context);

              // The arrow points up, with its tip at (0,-30), wings at (±10,40) and a notch at
              // (0,30). It is drawn around the origin, so the rotations in onDraw pivot near its
              // middle.
              mPath.moveTo(0, -30);
              mPath.lineTo(-10, 40);
              mPath.lineTo(0, 30);
              mPath.lineTo(10, 40);
              mPath.close();

          }

          
          @Override protected void onDraw(Canvas canvas) {
              Paint paint = mPaint;

              canvas.drawColor(Color.WHITE);

              paint.setAntiAlias(true);
              paint.setColor(Color.BLACK);
              paint.setStyle(Paint.Style.FILL);

              int w = canvas.getWidth();
              int h = canvas.getHeight();
              // The pivot sits at m_width/6 across and 40 down. On a 480 px screen the view is 120
              // by 80, and the pivot is at (80,40).
              int cx = (int)(static_var_g.m_width/6.0);
              int cy = 40;

              canvas.translate(cx, cy);
              // The bearing is applied first, then the azimuth is subtracted. With the device
              // facing east (azimuth 90) and the place due east (angle 90), the net rotation is 0
              // and the arrow points straight up. The bearing is truncated to whole degrees.
              canvas.rotate((int)angle);
              
              // Before the first sensor event, the arrow shows the bearing relative to the top of
              // the screen.
              if (L3_content.this.mValues != null) {
                  canvas.rotate(-L3_content.this.mValues[0]);
              }
  			 canvas.drawPath(mPath, mPaint);
          }

          @Override protected void onAttachedToWindow() {
              mAnimate = true;
              super.onAttachedToWindow();
          }

          @Override protected void onDetachedFromWindow() {
              mAnimate = false;
              super.onDetachedFromWindow();
          }
      }

 

		/**
		 * Network-provider counterpart of MyLocationListener. It records the fix under the network
		 * fields.
		 */
		class MyLocationListener_network implements LocationListener
		{
	
			public void onLocationChanged(Location location)
			{
				if (location != null)
				{
					
					// Writes the shared device position and provider name, then retries the
					// bearing and the route button. Both only act once the place coordinates are
					// known.
					static_var.x = Double.toString(location.getLongitude());
					static_var.y = Double.toString(location.getLatitude());
					static_var.gps_type = location.getProvider();
					x_network = Double.toString(location.getLongitude());
					y_network = Double.toString(location.getLatitude());
					set_direction();
					set_direct();
				}
				else
				{
					// Reached only when a null location is delivered. It asks the user to check
					// that location is turned on.
					StringBuffer msg = new StringBuffer();
					msg.append("無法取得您位置\n請確認手機GPS功能是否開啟");
					Toast.makeText(this_context, msg, Toast.LENGTH_LONG).show();
				}
			}
	
			public void onStatusChanged(String provider, int status,
					Bundle extras)
			{
	
			}
	
			public void onProviderEnabled(String provider)
			{
	
			}
	
			public void onProviderDisabled(String provider)
			{
	
			}
		}	
	class MyLocationListener implements LocationListener
	{

		/**
		 * GPS-provider listener. Same steps as the network one, but it records the fix under the
		 * gps fields.
		 */
		public void onLocationChanged(Location location)
		{
			if (location != null)
			{
				
				static_var.x = Double.toString(location.getLongitude());
				static_var.y = Double.toString(location.getLatitude());
				static_var.gps_type = location.getProvider();
				x_gps = Double.toString(location.getLongitude());
				y_gps = Double.toString(location.getLatitude());
				set_direction();
				set_direct();
			}
			else
			{
				StringBuffer msg = new StringBuffer();
				msg.append("無法取得您位置\n請確認手機GPS功能是否開啟");
				Toast.makeText(this_context, msg, Toast.LENGTH_LONG).show();
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{

		}

		public void onProviderEnabled(String provider)
		{

		}

		public void onProviderDisabled(String provider)
		{

		}
	}

	// Computes the bearing (degrees, clockwise from north) and the distance to the place, once
	public void set_direction(){
		
		// Runs only until it first succeeds. If a fix arrives before set_L3_view has set x and y,
		// nothing happens, and a later fix tries again.
		if(!direct_flag && x!=null && y!=null){
			
			// Adds diagnostic text to static_var_g.msg, which the admin menu dialog displays.
			static_var_g.msg = static_var_g.msg +"set_direction():"+ static_var.gps_type +"|" + x_gps +"|"+ y_gps;
			
			
			if (x.length() > 3 && y.length() > 3 && 
				 static_var.x.length() > 3 &&  static_var.y.length() > 3)
			{
				
				double my_x = Double.parseDouble(static_var.x);
				double this_x = Double.parseDouble(x);
				x_direction = this_x - my_x;
												
				double my_y = Double.parseDouble(static_var.y);
				double this_y = Double.parseDouble(y);
				y_direction = this_y - my_y;
				
				// atan2 of the absolute differences gives the angle from the north axis within one
				// quadrant, 0 to 90 degrees. With dx = 0.01 and dy = 0.01 it is 45, kept when the
				// place lies north-east.
				angle = Math.atan2(Math.abs(x_direction), Math.abs(y_direction));
				
				angle = 180*angle/Math.PI;
				
				// The quadrant sets the final bearing clockwise from north. Using the 45-degree
				// example: south-east gives 135, south-west 225, north-west 315. A place due north
				// or due south with dx of 0 goes to the else branch.
				if(this_x>my_x){
					if(this_y>=my_y)
					 	;
					else
						angle = 180-angle;
				}else{
					if(this_y>=my_y)
						angle = 360-angle;
					else	
						angle = 180 + angle;
				}
				direct_flag = true;
				// GeoPoint takes microdegrees, latitude first. A latitude of 25.033 becomes
				// 25033000.
				GeoPoint gp1 = new GeoPoint((int)(my_y * 1E6),(int)(my_x * 1E6));
				GeoPoint gp2 = new GeoPoint((int)(this_y * 1E6),(int)(this_x * 1E6));
				double d = my_var.GetDistance(gp1, gp2);
				int d_i = (int)d;
				String d_flag="";
				// A non-GPS fix marks the distance as approximate with 約. LocationManager names
				// its GPS provider "gps".
				if(!static_var.gps_type.equals("gps"))
					d_flag="約";
				
				// The text treats d as metres. Above 1000 it shows whole kilometres by integer
				// division, so 2500 becomes 2公里. Exactly 1000 stays as 1000公尺.
				if(d > 1000)
					txt_distance.setText(d_flag+(d_i/1000)+"公里");
				else{
					txt_distance.setText(d_flag+d_i+"公尺");
				}
				
			}
		}	
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, 0, 0, "關於");
		menu.add(0, 1, 0, "座標");		
		// Item 5 appears only for one account email. The numbers given here are the ids that
		// onOptionsItemSelected switches on.
		if(static_var.email!=null && (static_var.email.equals("temp@appdev.example"))){
			menu.add(0, 5, 0,"管理");
		}
		
		menu.add(0, 3, 0, "加入收藏");
		menu.add(0, 2, 0, "離開");

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		// This local instance shadows the field of the same name inside this method.
		static_var my_var = new static_var();
		switch (item.getItemId())
		{
		  case 0:
				my_var.openOptionsDialog(this_context);
				break;
		  
			case 1:
				my_var.myLocationOpenOptionsDialog(this_context);
				break;
			  
			case 2:
				// Setting the exit flag makes every page that checks it in onResume close as it
				// comes back to the front.
				static_var_g.is_exit=true;
				finish();
				break;
			
			case 3:
				
				// Saving a favourite goes through the login page with the place name and
				// coordinates. These are still null if the record has not arrived.
				Intent intent = new Intent();
				intent.setClass(this, login.class);
				Bundle bundle = new Bundle();
				bundle.putString("p", "favority_set");
				bundle.putString("cname", cname);
				bundle.putString("x", x);
				bundle.putString("y", y);
				intent.putExtras(bundle);
				startActivity(intent);
				
				break;
				
			case 5:
				// Admin dialog listing the device position, place id, area, provider, accumulated
				// diagnostics and app settings.
				String addr = my_var.getAddress(this_context, static_var.x,
						static_var.y);
				new AlertDialog.Builder(this_context)
						.setTitle("關於我")
						.setMessage(
								"我的座標" + "\n"
										+ "經度" + static_var.x + "\n"
										+ "緯度" + static_var.y + "\n"
										+ "L3:" + L3 + "\n"
										+ "郵遞區號" + static_var.town_code + "\n"
										+ "城市:" + static_var.city_cname + "\n"
										+ "鄉鎮:" + static_var.town_cname + "\n"
										+ "定位方式:" + static_var.gps_type + "\n" 
										+ "地址:" + addr + "\n"
										+ static_var_g.msg + "\n"
										+ "err:" + static_var.err+ "\n"
										+ "ver_code:" + static_var_g.ver_code + "\n"
										+ "ad1_sw:" + static_var_g.ad1_sw)
										.setPositiveButton("確定",
										new DialogInterface.OnClickListener()
										{
											public void onClick(
													DialogInterface dialoginterface,
													int i)
											{

											}
										}).show();
				break;
		}

		return true;
	}

	/**
	 * Called on the worker threads. Each flag fills one field, and an unrecognized flag leaves
	 * everything unchanged. handler_msg reads the field only after the thread has sent its
	 * message.
	 */
	private void get_html(String flag)
	{
		String url_data;
		if (flag.equals("L3"))
		{
			url_data = getString(R.string.url_data) + "?p=L3&L3=" + L3;
			my_html = my_file.getHTMLSource(url_data);
		}
		if (flag.equals("L3_content"))
		{
			url_data = getString(R.string.url_data) + "?p=L3_content&L3="
					+ L3;
			my_html_content = my_file.getHTMLSource(url_data);
		}
		if (flag.equals("album"))
		{
			url_data = getString(R.string.url_data) + "?p=album&L3=" + L3;
			my_html_album = my_file.getHTMLSource(url_data);
		}

	}

	// Runs on the UI thread once a background task (flag = msg.what) has finished
	private Handler handler_msg = new Handler()
	{

		// Runs on the UI thread, so the view-building methods it calls may touch the layout. Case
		// 4 refreshes the gallery after each image load.
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
				case 1:
					set_L3_view();
					break;

				case 2:
					set_L3_content_view();
					break;

				case 3:
					
					if (my_html_album != null)
					{
						// A null my_html_album leaves album_ay null. The adapter then counts
						// list_bm, which stays empty because polling does not start.
						album_ay = my_html_album.split(",");
					}
					// Polling starts only when an album list exists, and while the page is in front
					// (else onResume starts it). Without a list the gallery is still added, backed
					// by an empty list_bm.
					if (album_ay != null && THIS_PAGE.equals(static_var_g.this_activity))
						handler.postDelayed(check_thread_bm, 100);
					set_L3_photo_view();
					break;
				case 4:
					try
					{
						// Called after every image load so that slots switch from the placeholder
						// to the loaded bitmap.
						myAdapter.notifyDataSetChanged();
					}
					catch (Exception e)
					{}
					break;
			}

		}

	};

	/**
	 * Each instance runs one task on a new Thread and then posts msg.what equal to that task's
	 * flag. The message is sent even when the fetch produced nothing, and the handler checks for
	 * null.
	 */
	public class thread extends Activity implements Runnable
	{
		int flag;

		public void run_start(int this_flag)
		{
			flag = this_flag;
			Thread thread = new Thread(this);
			thread.start();
		}

		public void run()
		{
			
			Message msg = new Message();
			switch(flag){
				case 1:
					get_html("L3");
					break;
	
				case 2:
					get_html("L3_content");
					break;
	
				case 3:
					// Flag 3 still posts its message when the album arrived as an extra, so the
					// gallery is built from that string.
					if (my_html_album == null)
						get_html("album");
					break;
	
				case 4:
					get_bm();
					break;
			}

			msg.what = flag;
			handler_msg.sendMessage(msg);

		}

	}

	/**
	 * Runs on a flag-4 worker thread and loads at most one image per call. It sets is_album_end
	 * once no entries remain.
	 */
	public void get_bm()
	{

		try
		{
			// list_bm_count advances before the download, so each album entry is requested once
			// while the page stays in front. Images are appended in album order, so list_bm index i
			// matches album_ay index i.
			if (list_bm_count < album_ay.length)
			{
				is_album_reading = true;
				Bitmap myBM;
				String u = album_ay[list_bm_count];
				// Without stepping back in the drop branch below, that entry would be skipped when
				// polling resumes.
				list_bm_count++;
				file_set my_file = new file_set();
				myBM = my_file.getImgSource(u);
				
				// The bitmap is dropped if this page is no longer the one in front; onPause clears
				// this_activity. The entry is handed back, so the poll that onResume restarts loads
				// it again.
				if(!THIS_PAGE.equals(static_var_g.this_activity))
				{
					list_bm_count--;
					is_album_reading = false;
					return;
				}
				
				list_bm.add(myBM);
				is_album_reading = false;
			}
			else
			{
				// Every entry has been taken, and check_thread_bm runs one load at a time, so none
				// is in progress.
				is_album_reading = false;
				is_album_end = true;
			}

		}
		catch (Exception e)
		{
			Log.i("appdev", e.toString());
		}
		
        // Logs device and heap memory figures after every load attempt, including the final one
        // that only marks the end.
        ActivityManager activityManager= (ActivityManager)this_context.getSystemService(ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo memoryInfo = new android.app.ActivityManager.MemoryInfo();   
        activityManager.getMemoryInfo(memoryInfo);   

        Log.i(THIS_PAGE," memoryInfo.availMem " + memoryInfo.availMem + "\n" );   
        Log.i(THIS_PAGE," memoryInfo.lowMemory " + memoryInfo.lowMemory + "\n" );   
        Log.i(THIS_PAGE," memoryInfo.threshold " + memoryInfo.threshold + "\n" );   
       
        Log.i(THIS_PAGE,"totalMemory " + Runtime.getRuntime().totalMemory() +"/freeMemory"+Runtime.getRuntime().freeMemory());   
        Log.i(THIS_PAGE,"NativeHeapSize " + Debug.getNativeHeapSize() +"/NativeHeapAllocatedSize "+Debug.getNativeHeapAllocatedSize() +"/NativeHeapFreeSize "+Debug.getNativeHeapFreeSize());   
	}

	// Loads the album images one by one until all are read
	private Runnable check_thread_bm = new Runnable()
	{

		public void run()
		{

			// This polls every 100 ms. A new load thread starts only when the previous one has
			// finished, so only one image downloads at a time. The flag is set before the thread
			// starts, so the next poll cannot start a second one.
			if (!is_album_reading)
			{
				is_album_reading = true;
				thread my_thread = new thread();
				my_thread.run_start(4);
			}
			// Rescheduling stops once get_bm has marked the end. onPause also cancels the pending
			// post, and onResume posts it again while entries remain.
			if (!is_album_end)
				handler.postDelayed(this, 100);
		}
	};

}
