/*
 * Builds a scenic-spot list screen entirely in code: a top bar with a search button, a bar of four
 * navigation buttons, a list with one row per entry of static_var's scenic_list_c_ay, and a
 * footer, all stacked vertically in lay_main. Each bar's height is scaled from the screen width,
 * and the list takes the height left over. Tapping a row records the choice in static fields and
 * opens near_list with that row's city, town and town code in the intent extras. The exit menu
 * item sets the global static_var_g.is_exit flag, and onResume finishes this activity whenever
 * that flag is set.
 */
package tw.belmetor.m;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class scenic_list extends Activity{

	LinearLayout lay_main, lay_top, lay_menu;
	ListView myListView;
	static_var my_var;

	Context this_context;
	/**
	 * The same drawable id goes into every row, so all rows show one icon.
	 */
	int mPics=R.drawable.list_icon;
	/**
	 * Adapter rows, one map per row with keys "pic" and "name"; set_view appends to it without
	 * clearing.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	private SimpleAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this_context = this;
		// Supplies the parallel scenic arrays read both when rows are built and when a row is
		// tapped, so it must exist before set_view runs.
		my_var = new static_var();
		set_view();
	}

	void set_view(){

		Display currentDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		currentDisplay.getMetrics(dm);
		int my_width = dm.widthPixels;// 螢幕寬
		int my_height = dm.heightPixels;// 螢幕高

		// Sizes scale from a 480-pixel-wide reference; at width 720, top_height is 105, the button
		// is 75 high and 120 wide, the footer is 124.5 and the menu is 90.
		double top_height = my_width / 480.0 * 70;
		double top_btn_height = 5 * top_height / 7;
		double top_btn_width = 8 * top_btn_height / 5;
		double footer_height = my_width / 480.0 * 83;
		double menu_height = my_width / 480.0 * 60;
		double mid_height;

		// Screens 1024 or more pixels tall give the list all the remaining height; shorter ones
		// also hold back footer_height/2.4. At 480x800 that is 800-70-83-34.58-60 = 552.4, cast to
		// 552 when the list is added.
		if(my_height>=1024){
			mid_height = my_height - top_height - footer_height - menu_height;
		}else{
			mid_height = my_height - top_height - footer_height - footer_height / 2.4 - menu_height;
		}

		lay_main = new LinearLayout(this);
		lay_main.setOrientation(LinearLayout.VERTICAL);

		lay_top = new LinearLayout(this);
		lay_top.setBackgroundResource(R.drawable.top);
		lay_top.setOrientation(LinearLayout.HORIZONTAL);
		lay_main.addView(lay_top, LinearLayout.LayoutParams.FILL_PARENT, (int)top_height);
			lay_top.setGravity(Gravity.RIGHT);

			Button btn_search = new Button(this);
			btn_search.setBackgroundResource(R.drawable.button_search);
			btn_search.setOnClickListener(
					new OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							intent.setClass(this_context, search.class);
							Bundle bundle = new Bundle();
							// The bundle is empty, so search finds no "p" value and does not start
							// voice recognition on its own.
							intent.putExtras(bundle);
							startActivity(intent);
						}

					}
			);
			LayoutParams param0 = new LayoutParams ((int)top_btn_width, (int)top_btn_height);
			param0.topMargin = 5 ;
			param0.rightMargin = 5;
			lay_top.addView(btn_search, param0);

		lay_menu = new LinearLayout(this);
		lay_menu.setBackgroundResource(R.drawable.top_bar);
		lay_main.addView(lay_menu, LinearLayout.LayoutParams.FILL_PARENT, (int)menu_height);

			Button btn_index = new Button(this);
			btn_index.setText("首頁");
			btn_index.setBackgroundResource(R.drawable.button_set);
			btn_index.setOnClickListener(
					new OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							intent.setClass(this_context, belmetor.class);
							startActivity(intent);
						}

					}
			);

			lay_menu.addView(btn_index);

			Button btn_near = new Button(this);
			btn_near.setText("週邊");
			btn_near.setBackgroundResource(R.drawable.button_set);
			btn_near.setTextColor(this.getResources().getColor(R.color.black));
			btn_near.setOnClickListener(
					new OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							intent.setClass(this_context, near_list.class);
							Bundle bundle = new Bundle();
							bundle.putString("p", "near");
							intent.putExtras(bundle);
							startActivity(intent);
						}

					}
			);
			lay_menu.addView(btn_near);

			Button btn_map = new Button(this);
			btn_map.setText("地圖");
			btn_map.setBackgroundResource(R.drawable.button_set);
			btn_map.setTextColor(this.getResources().getColor(R.color.black));
			btn_map.setOnClickListener(
					new OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							intent.setClass(this_context, map_view.class);

							Bundle bundle = new Bundle();
							bundle.putString("p", "near");
							intent.putExtras(bundle);

							startActivity(intent);
						}

					}
			);

			lay_menu.addView(btn_map);

			Button btn_tourist_attractions = new Button(this);
			btn_tourist_attractions.setText("景點分類");
			btn_tourist_attractions.setBackgroundResource(R.drawable.button_set);
			btn_tourist_attractions.setTextColor(this.getResources().getColor(R.color.black));
			btn_tourist_attractions.setOnClickListener(
					new OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							// The category is handed over through static fields of static_var
							// rather than intent extras, so they must be set before startActivity.
							static_var.L1 = "15";
							static_var.L1_cname = "觀光景點";

			                intent.setClass(this_context, list.class);
			                startActivity(intent);
						}

					}
			);
			lay_menu.addView(btn_tourist_attractions);

		myListView = new ListView(this);


		// Rows are added in array order, so a row's position is also its index into
		// scenic_list_c_ay and the parallel arrays.
		for (int i = 0; i < my_var.scenic_list_c_ay.length; i++) {
		    HashMap<String, Object> item = new HashMap<String, Object>();
		    item.put( "pic", mPics);
		    item.put( "name", my_var.scenic_list_c_ay[i]);
		    list.add(item);
		}

		// Binds key "pic" to imageView1 and "name" to textView1 in the attractions_list_item row
		// layout.
		adapter = new SimpleAdapter(
			this,
			list,
			R.layout.attractions_list_item,
			new String[] { "pic", "name"},
			new int[] {R.id.imageView1, R.id.textView1}
		);

		   myListView.setAdapter(adapter);

		lay_main.addView(myListView, LinearLayout.LayoutParams.FILL_PARENT, (int)mid_height);

		myListView.setOnItemClickListener(
		  	new OnItemClickListener(){

		  		@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
			    	// The row position indexes the parallel city, town and town_code
			    	// arrays, which must be at least as long as scenic_list_c_ay or this throws
			    	// ArrayIndexOutOfBoundsException.
			    	static_var_g.back_activity = "scenic_list";

			    	// The name goes into a static field as well as into the bundle below, and both
			    	// are in place before near_list starts.
			    	static_var.scenic_cname = my_var.scenic_list_c_ay[position];


		    		Intent intent=new Intent();
		    		Bundle bundle = new Bundle();
		    		bundle.putString("p", "scenic");
		    		bundle.putString("city", my_var.scenic_list_city_ay[position]);
		    		bundle.putString("town", my_var.scenic_list_town_ay[position]);
		    		bundle.putString("town_code", my_var.scenic_list_town_code_ay[position]);
		    		bundle.putString("scenic_cname", my_var.scenic_list_c_ay[position]);

		    		intent.putExtras(bundle);

		    		intent.setClass(this_context, near_list.class);
		    		startActivity(intent);

		    	}
			}
		);

		LinearLayout lay_footer = new LinearLayout(this);
		lay_footer.setBackgroundResource(R.drawable.footer);
		lay_main.addView(lay_footer, LinearLayout.LayoutParams.FILL_PARENT, (int)footer_height);

		setContentView(lay_main);
	}


	protected void onResume(){
		super.onResume();
		// is_exit is process-wide, so once the exit item has set it, this activity finishes as
		// soon as it returns to the foreground.
		if(static_var_g.is_exit){
			finish();
		}
	}

	/* Creates the menu items */
	public boolean onCreateOptionsMenu(Menu menu) {
         menu.add(0, 0, 0, "關於");
         menu.add(0, 1, 1, "座標");
         menu.add(0, 2, 2, "離開");
         return super.onCreateOptionsMenu(menu);
  	}

  	public boolean onOptionsItemSelected(MenuItem item) {
         super.onOptionsItemSelected(item);
         // A fresh static_var is made for each selection only to open the dialogs; it is separate
         // from the field my_var.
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
         }
           // Returns true for every item, including ids that no case handles.
           return true;
    }
}
