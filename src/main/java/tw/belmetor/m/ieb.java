/*
 * Builds the category menu screen in code. It reads the screen size, stacks a header, a button
 * bar, a list and a footer in one vertical layout, and sizes each band in proportion to the screen
 * width. Picking a category copies its code and name into static_var and opens list. The change
 * button opens a city dialog and starts a Handler timer. The timer looks the city and town up
 * through db and rewrites the header label. The exit menu item sets static_var_g.is_exit, and
 * onResume finishes the screen whenever that flag is set.
 */
package tw.belmetor.m;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

public class ieb extends Activity {
	/**
	 * Kept from onCreate so the change button can open the city list dialog without creating a new
	 * instance on each tap.
	 */
	static_var my_var;
	db my_db;
	LinearLayout lay_main,lay_top,lay_mid;
	ListView myListView;
	TextView myTxtMe;
	
	Context this_context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored so the anonymous listeners and the timer can pass this activity as a Context to
		// static_var, db and Intent.
		this_context = this;
		my_var = new static_var();
		my_db=new db(this_context);
		init_view();
	}

	public void init_view(){
		//取得螢幕大小
		DisplayMetrics dm = new  DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int my_width = dm.widthPixels;
		int my_height = dm.heightPixels;
		
		// Every band scales with a 480-pixel-wide layout, where the header is 70, the footer 83
		// and the menu bar 60 pixels tall. A 720-pixel-wide screen gets 105, 124.5 and 90.
		double top_height = (double)my_width/480*70;
		double footer_height = (double)my_width/480*83;
		double menu_height = (double)my_width/480*60;
		
		double mid_height=0;
		// The list takes the height that is left. At 480x800 that is 800-70-83-83/2.4-60 ≈ 552.4,
		// cast to 552. At 720x1280 it is 1280-105-124.5-90 = 960.5, cast to 960. Screens shorter
		// than 1024 also give up 1/2.4 of a footer height.
		if (my_height>=1024){
			mid_height = my_height-top_height-footer_height-menu_height;
		}
		else{
			mid_height = my_height-top_height-footer_height-footer_height/2.4-menu_height;
		}
		lay_main = new LinearLayout(this);
		lay_main.setOrientation(LinearLayout.VERTICAL);
		
		lay_top = new LinearLayout(this);
		lay_top.setBackgroundResource(R.drawable.top2);
		lay_top.setOrientation(LinearLayout.HORIZONTAL);
		
		// Bands are added top to bottom in this order: header, menu bar, list area, footer. Each
		// gets a fixed pixel height taken from the values above.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,(int)top_height);
		lay_main.addView(lay_top,lp);
		
		lay_top.setGravity(Gravity.RIGHT);
		
		Button btn_change = new Button(this);
		btn_change.setText("變更");
		btn_change.setTextColor(getResources().getColor(R.color.red));
		btn_change.setBackgroundResource(R.drawable.button_change);
		lay_top.addView(btn_change);
		
		btn_change.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Clearing pending runs first means repeated taps leave only one timer chain,
				// which the 3-second post below starts.
				handler.removeCallbacks(updateTimer);
				my_var.getAlertDialog_city_list(this_context);
				// Both flags must be true before the timer fires. get_city_town acts only while
				// is_city_check is set, and the timer reposts itself only while is_timer_run is
				// set.
				static_var.is_timer_run=true;
				static_var_g.is_city_check=true;
				handler.postDelayed(updateTimer, 1000*3);
			}	
		});
			
		myTxtMe = new TextView(this);
		int blue_txt = getResources().getColor(R.color.blue_txt);
		myTxtMe.setTextColor(blue_txt);
		
		
		myTxtMe.setBackgroundResource(R.drawable.index_top_menu);
		// The label text is city_cname and town_cname joined by a bar and run through
		// Html.fromHtml. re_new_city_text rebuilds the same string after each lookup.
		myTxtMe.setText(Html.fromHtml(static_var.city_cname+"|"+static_var.town_cname));
		int txt_pandding = (int)getResources().getDimension(R.dimen.txt_pandding);
		int txt_pandding_left = (int)getResources().getDimension(R.dimen.txt_pandding_left);
		myTxtMe.setPadding(txt_pandding_left, txt_pandding, 0, 0);
		lay_top.addView(myTxtMe);
		
		
		LinearLayout lay_menu = new LinearLayout(this);
		lay_menu.setBackgroundResource(R.drawable.top_bar);
		lp= new LayoutParams(LayoutParams.FILL_PARENT,(int)menu_height);
		lay_main.addView(lay_menu,lp);
		
		Button btn_index = new Button(this);
		btn_index.setText("首頁");
		btn_index.setBackgroundResource(R.drawable.button_set);
		btn_index.setTextColor(getResources().getColor(R.color.black));
		lay_menu.addView(btn_index);
		btn_index.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
		   		Intent intent = new Intent();
				intent.setClass(this_context ,belmetor.class);
				startActivity(intent);
			}	
		});
		
		
		Button btn_near = new Button(this);
		btn_near.setText("週邊");
		btn_near.setBackgroundResource(R.drawable.button_set);
		btn_near.setTextColor(getResources().getColor(R.color.black));
		lay_menu.addView(btn_near);
		btn_near.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
		   		Intent intent = new Intent();
				intent.setClass(this_context ,near_list.class);
				Bundle bundle = new Bundle();  
				// The extra "p" = "near" is passed to near_list in a Bundle, and the map button
				// below sends the same key and value to map_view.
				bundle.putString("p", "near");
				intent.putExtras(bundle); 
				startActivity(intent);
			}	
		});
		
		Button btn_map = new Button(this);
		btn_map.setText("地圖");
		btn_map.setBackgroundResource(R.drawable.button_set);
		btn_map.setTextColor(getResources().getColor(R.color.black));
		
		lay_menu.addView(btn_map);
		btn_map.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
		   		Intent intent = new Intent();
				intent.setClass(this_context ,map_view.class);
				Bundle bundle = new Bundle();  
				bundle.putString("p", "near");
				intent.putExtras(bundle); 
				startActivity(intent);
			}	
		});
		
		
		lay_mid = new LinearLayout(this);
		lay_mid.setBackgroundColor(getResources().getColor(R.color.v20_bg));
		lp= new LayoutParams(LayoutParams.FILL_PARENT,(int)mid_height);
		lay_main.addView(lay_mid,lp);
		
		
		myListView = new ListView(this);
		myListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The adapter takes its row count and labels from static_var.menu_c_ay2, so the click
		// handler below can use the same position to index the matching arrays.
		MyListAdapter myAdapter = new MyListAdapter(this);
		myListView.setAdapter(myAdapter);
		myListView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				Intent intent = new Intent();
				// The position indexes menu_e_ay2 and menu_c_ay2 in parallel, so both arrays must
				// list the same categories in the same order. list reads L1 and L1_cname from
				// static_var after it starts.
				static_var.L1=static_var.menu_e_ay2[position];
				static_var.L1_cname=static_var.menu_c_ay2[position];
				intent.setClass(this_context,list.class);
				startActivity(intent);
			}
		});
		lp= new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		lay_mid.addView(myListView,lp);
		
		
		LinearLayout lay_footer = new LinearLayout(this);
		lay_footer.setBackgroundResource(R.drawable.footer);
		lp= new LayoutParams(LayoutParams.FILL_PARENT,(int)footer_height);
		lay_main.addView(lay_footer,lp);
		
		setContentView(lay_main);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// static_var_g.is_exit is shared by every screen. Once the exit menu item sets it, each
		// activity that resumes finishes itself, which closes the screens on the back stack one
		// after another.
		if (static_var_g.is_exit){
			finish();
		}
	}
	
	private Handler handler = new Handler();
	/**
	 * Each run reposts itself after 2 s only if is_timer_run is still true when it starts.
	 * get_city_town clears that flag once is_city_check is set, so after a tap the label is
	 * normally refreshed at 3 s and once more 2 s later.
	 */
	private Runnable updateTimer = new Runnable(){
	    public void run() {
	    	if (static_var.is_timer_run){
	    		handler.postDelayed(this, 1000*2);
	    	}
	    	get_city_town();
	    	re_new_city_text();
	    }
	};
	
	

	
	/**
	 * A lookup by town_code is preferred. The static_var x and y values are used only when
	 * town_code is null. The lookup results reach the label only through the static_var fields
	 * that re_new_city_text reads.
	 */
	public void get_city_town(){
		if (static_var_g.is_city_check){
			if (static_var.town_code!=null){
				my_db.get_city_town_code_ay(this_context,static_var.town_code);
			}
			else{
				my_db.get_city_town_xy_ay(this_context,static_var.x,static_var.y);
			}
			
			static_var.is_timer_run=false;
		}
	}
	
	public void re_new_city_text(){
		myTxtMe.setText(Html.fromHtml(static_var.city_cname+"|"+static_var.town_cname));
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Menu.NONE is 0, so the three items get ids 0, 1 and 2, the values onOptionsItemSelected
		// switches on.
		int base = Menu.NONE;
		menu.add(base, base, base, "關於");
		menu.add(base, base+1, base+1, "座標");
		menu.add(base, base+2, base+2, "離開");	
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		super.onOptionsItemSelected(item);
		// This local static_var shadows the field, and a fresh instance is made on each selection
		// just to open the dialogs.
		static_var my_var = new static_var();
        switch(item.getItemId()){
        case 0:
        	my_var.openOptionsDialog(this_context);
        	break;
        case 1:
        	my_var.myLocationOpenOptionsDialog(this_context);
	        break;
        case 2:
        	// The flag is set before finish so that screens below this one see it in onResume and
        	// close as well.
        	static_var_g.is_exit=true;
        	finish();
         	break;
        }
        return true;
	}
	/**
	 * Row adapter for the category list. Rows are a bitmap icon and a label taken from
	 * static_var.menu_c_ay2 by position.
	 */
	class MyListAdapter extends BaseAdapter {
		LayoutInflater myInflater;
	    class ViewContainer {
	    	ImageView imageView;
	    	TextView textView;
	    }
		Bitmap bm;
		Bitmap[] bm_ay;
		
		
		public MyListAdapter(Context c) {
			myInflater = LayoutInflater.from(c);
			bm = BitmapFactory.decodeResource(c.getResources(), R.drawable.icon);
			// The array is sized by the number of categories, but indices 0 to 19 are filled by
			// hand. menu_c_ay2 therefore needs at least 20 entries. Any entry past 19 stays null,
			// and setImageBitmap(null) shows no icon for that row.
			bm_ay=new Bitmap[static_var.menu_c_ay2.length];
			bm_ay[0]=BitmapFactory.decodeResource(c.getResources(),R.drawable.m3);
			bm_ay[1]=BitmapFactory.decodeResource(c.getResources(),R.drawable.m2);
			bm_ay[2]=BitmapFactory.decodeResource(c.getResources(),R.drawable.m17);
			bm_ay[3]=BitmapFactory.decodeResource(c.getResources(),R.drawable.m3);
			bm_ay[4]=BitmapFactory.decodeResource(c.getResources(),R.drawable.m16);
			bm_ay[5]=BitmapFactory.decodeResource(c.getResources(),R.drawable.m19);
			bm_ay[6]=BitmapFactory.decodeResource(c.getResources(),R.drawable.m7);
			bm_ay[7]=BitmapFactory.decodeResource(c.getResources(),R.drawable.m5);
			bm_ay[8]=BitmapFactory.decodeResource(c.getResources(),R.drawable.m6);
			bm_ay[9]=BitmapFactory.decodeResource(c.getResources(),R.drawable.m8);
			bm_ay[10]=BitmapFactory.decodeResource(c.getResources(),R.drawable.m11);
			bm_ay[11]=BitmapFactory.decodeResource(c.getResources(),R.drawable.m10);
			bm_ay[12]=BitmapFactory.decodeResource(c.getResources(),R.drawable.m1);
			bm_ay[13]=BitmapFactory.decodeResource(c.getResources(),R.drawable.m11);
			bm_ay[14]=BitmapFactory.decodeResource(c.getResources(),R.drawable.m12);
			bm_ay[15]=BitmapFactory.decodeResource(c.getResources(),R.drawable.m16);
			bm_ay[16]=BitmapFactory.decodeResource(c.getResources(),R.drawable.m14);
			bm_ay[17]=BitmapFactory.decodeResource(c.getResources(),R.drawable.m18);
			bm_ay[18]=BitmapFactory.decodeResource(c.getResources(),R.drawable.m23);
			bm_ay[19]=BitmapFactory.decodeResource(c.getResources(),R.drawable.m26);
		}
		

		public int getCount() {
			return static_var.menu_c_ay2.length;
		}

		/**
		 * Items are plain positions, because the category data is read straight from static_var
		 * and not through the adapter.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			int blue_txt = getResources().getColor(R.color.blue_txt);
			ViewContainer vc;
			// A new row is inflated only when ListView has no recycled view. Its child views are
			// cached in a ViewContainer tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = myInflater.inflate(R.layout.main, null);
				vc = new ViewContainer();
				vc.textView = (TextView)convertView.findViewById(R.id.dataInfo);
				//寫這是為了要改顏色
				vc.textView.setTextColor(blue_txt);
				vc.imageView = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(vc);
			} else {
				vc = (ViewContainer) convertView.getTag();
			}
			// Text and icon are set on every call, new or recycled, so a reused row never keeps
			// the previous position's content.
			vc.textView.setText(static_var.menu_c_ay2[position]);
			vc.imageView.setImageBitmap(bm_ay[position]);
			return convertView;
		}
	}
}
