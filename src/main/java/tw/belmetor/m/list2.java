/*
 * Fetches a list of entries for the current L2, city and town from the data URL and builds the
 * whole screen in code: a title bar, a row of navigation buttons, the list, and a footer. The
 * reply is split into parallel id and name arrays; names fill the list rows, and tapping a row
 * opens L3_content with the id at the same index. Bar heights scale with screen width, and the
 * list takes the height left over. Shared state lives in static_var and static_var_g: this screen
 * records itself in back_activity and closes on resume once is_exit is set.
 */
package tw.belmetor.m;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class list2 extends Activity {
	private SimpleAdapter adapter;
	LinearLayout lay_main;
	int blue_txt;
	String[] my_data_ay;
	String L2,city,town;
	/**
	 * Stays null when the reply has no usable data; entry i pairs with L3_cname_ay entry i.
	 */
	String[] L3_id_ay;
	String[] L3_cname_ay;
	int mPics = R.drawable.list_icon;
	ListView myListView;
	
	/**
	 * Backing rows for the adapter; each map's "pic" and "name" keys feed imageView1 and
	 * textView1.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		static_var_g.back_activity = "list2";
		
		  DisplayMetrics dm = new DisplayMetrics(); 
		  getWindowManager().getDefaultDisplay().getMetrics(dm); 
		  int my_width = dm.widthPixels;
		  int my_height = dm.heightPixels;
		  // Heights follow a 480-pixel-wide design, so on a 720-wide screen the top is 720/480*70
		  // = 105, the footer 124.5 and the menu 90.
		  double top_height = (double) my_width/480*70 ;
		  double footer_height = (double) my_width/480*83 ;
		  double menu_height = (double) my_width/480*60 ;
		  double mid_height ;
		  // The list gets whatever height is left. Below 1024 pixels tall, a further
		  // footer_height/2.4 is removed; for 480x800 that is 800-70-83-34.58-60 = 552.42, cut to
		  // 552 when the list is added.
		  if(my_height>=1024){
			  mid_height = my_height - top_height - footer_height - menu_height ;
		  }else{
			  mid_height = my_height - top_height - footer_height -footer_height/2.4 - menu_height ;
		  }
		
		  lay_main = new LinearLayout(this);
		  lay_main.setOrientation(LinearLayout.VERTICAL);
		  lay_main.setBackgroundColor(Color.WHITE);
		  
		  //資料設定
		  StringBuffer myData = new StringBuffer();
		  file_set my_file = new file_set();  
		  // The query sends p=L2 plus the L2, city and town codes held in static_var; the reply is
		  // read as plain text.
		  String myHTML = my_file.getHTMLSource( getString(R.string.url_data) + "?p=L2&L2="+static_var.L2 + "&city=" + static_var.city + "&town=" + static_var.town);
		  
		  // A reply of length 1 or 0, or one without the "@" between its two parts, counts as no
		  // data. Otherwise it is "ids@names", each part comma-separated, and ids pair with names
		  // by index.
		  if (myHTML.length()>1){
			  String[] L3_ay = myHTML.split("@");
			  if (L3_ay.length>1){
				  // A limit of -1 keeps trailing empty fields, so "a,b," yields three entries
				  // rather than two.
				  L3_id_ay = L3_ay[0].split(",", -1);
				  L3_cname_ay = L3_ay[1].split(",", -1);
			  }
		  }
		  
		  //top
		  LinearLayout lay_top = new LinearLayout(this);
		  lay_top.setOrientation(LinearLayout.HORIZONTAL);
		  lay_top.setBackgroundResource(R.drawable.top2); 
		  int menu_top = (int) getResources().getDimension(R.dimen.menu_top);
		  // The top bar's height comes from the menu_top dimension, not from the width-scaled
		  // top_height.
		  lay_main.addView(lay_top ,LayoutParams.FILL_PARENT , menu_top );
		  lay_top.setGravity(Gravity.RIGHT); 
		  
		  //text View
		  TextView myTxtMe =new TextView(this);
		  blue_txt = getResources().getColor(R.color.blue_txt);
		  myTxtMe.setTextColor(blue_txt);
		  myTxtMe.setBackgroundResource(R.drawable.index_top_menu); 
		  // The names go through Html.fromHtml, so any entities or tags in them are rendered, not
		  // shown as text.
		  myTxtMe.setText(Html.fromHtml( static_var.city_cname + "|" + static_var.town_cname ));
		  int txt_pandding = (int) getResources().getDimension(R.dimen.txt_pandding);
		  int txt_pandding_left = (int) getResources().getDimension(R.dimen.txt_pandding_left);
		  myTxtMe.setPadding( txt_pandding_left ,txt_pandding, 0, 0);
		  lay_top.addView(myTxtMe);
		  
		  //menu
		  LinearLayout lay_mid = new LinearLayout(this);
		  lay_mid.setBackgroundResource(R.drawable.top_bar);
		  lay_mid.setOrientation(LinearLayout.HORIZONTAL);
		  lay_main.addView(lay_mid ,LayoutParams.FILL_PARENT , (int) menu_height);
		  
		  
		  //首頁
		  Button btn_index = new Button(this);
		  btn_index.setText("首頁");
		  btn_index.setBackgroundResource(R.drawable.button_set);
		  btn_index.setTextColor(getResources().getColor(R.color.black));
		  lay_mid.addView(btn_index);
		  btn_index.setOnClickListener(new Button.OnClickListener(){
				  public void onClick(View v) {
					  Intent intent = new Intent();
					  intent.setClass(list2.this, belmetor.class);
					  startActivity(intent);
				  }    
		  });
		  
		  //L1
		  Button btn_his = new Button(this);
		  btn_his.setText(static_var.L1_cname);
		  btn_his.setBackgroundResource(R.drawable.button_set);
		  btn_his.setTextColor(getResources().getColor(R.color.black));
		  lay_mid.addView(btn_his);
		  btn_his.setOnClickListener(new Button.OnClickListener(){
				  public void onClick(View v) {
					  Intent intent = new Intent();
					  // Unlike the home and map buttons, this one also finishes the current
					  // screen, so it is not left under the list screen.
					  intent.setClass(list2.this, list.class);
					  startActivity(intent);
					  finish();
				  }    
		  });
		  
		  //map
		  Button btn_map = new Button(this);
		  btn_map.setText("地圖");
		  btn_map.setBackgroundResource(R.drawable.button_set);
		  btn_map.setTextColor(getResources().getColor(R.color.black));
		  lay_mid.addView(btn_map);
		  btn_map.setOnClickListener(new Button.OnClickListener(){
				  public void onClick(View v) {
					  Intent intent = new Intent();
					  intent.setClass(list2.this, map_view.class);
					  startActivity(intent);
				  }    
		  });
		  
		  //back
		  Button btn_back = new Button(this);
		  // The L1 code "15" only changes the label; either way the button just closes this
		  // screen.
		  if(static_var.L1.equals("15")){
			  btn_back.setText("推薦景點");
		  }else{
			  btn_back.setText("店家分類");
		  }
		  btn_back.setBackgroundResource(R.drawable.button_set);
		  btn_back.setTextColor(getResources().getColor(R.color.black));
		  lay_mid.addView(btn_back);
		  btn_back.setOnClickListener(new Button.OnClickListener(){
				  public void onClick(View v) {
					  finish();
				  }    
		  });
		  
		  
		  //分區
		  
		  LinearLayout lay_m = new LinearLayout(this);
		  lay_m.setOrientation(LinearLayout.HORIZONTAL); 
		  lay_m.setBackgroundColor(getResources().getColor(R.color.blue_bg)); 
		  lay_main.addView(lay_m);
		  
		  //list 設定
		  myListView = new ListView(this);
		  // L3_cname_ay is filled only when the parsing above found data. With no data the list
		  // stays empty and only the toast shows.
		  if(L3_cname_ay!=null){
			  
			  myListView = new ListView(this);
			  for( int i = 0 ; i < L3_cname_ay.length ; i++ ){
				  HashMap<String, Object> item = new HashMap<String, Object>();
				  item.put("pic", mPics);
				  item.put("name", L3_cname_ay[i]);
				  
				  list.add(item);
			  }
			  adapter = new SimpleAdapter(this, list,R.layout.attractions_list_item, new String[] {"pic","name" },   new int[] {R.id.imageView1,
				            R.id.textView1});
		   	  myListView.setAdapter(adapter);
			  LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			  
		  }else{
			  Toast.makeText(this , "查無資料" ,Toast.LENGTH_LONG).show(); 
		  }
		  
		  
		  
		  
		  
		  setContentView(lay_main);
		  
		  // The tapped row's position indexes L3_id_ay, so row order must match the order of the
		  // ids in the reply.
		  myListView.setOnItemClickListener(new OnItemClickListener() {
			  public void onItemClick(AdapterView<?> parent, View view,
			      int position, long id) {
				  Intent intent = new Intent();
				  Bundle bundle = new Bundle();
				  bundle.putString("p", "L3");
				  // The "p" and "L3" extras go to L3_content under those exact keys.
				  bundle.putString("L3" , L3_id_ay[position]);
				  intent.putExtras(bundle);
				  intent.setClass(list2.this, L3_content.class);
				  startActivity(intent);
			  }
		  });
		  
		  
		  // Views added after setContentView still appear, because lay_main is the content view
		  // already set.
		  lay_main.addView(myListView ,LayoutParams.FILL_PARENT , (int) mid_height); 
		  //footer
		  LinearLayout lay_footer = new LinearLayout(this);
		  lay_footer.setBackgroundResource(R.drawable.footer);
		  
		  lay_main.addView(lay_footer ,LayoutParams.FILL_PARENT , (int) footer_height);
		  
	  }
	//判斷返回
	protected void onResume() {
	   super.onResume();
	   // is_exit is set by the exit menu item below, so a screen coming back to the front after an
	   // exit closes as well.
	   if(static_var_g.is_exit){
		   finish();
	   }
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  
		  boolean can_exit = false;
		  // Back does not simply pop this screen: it starts the list screen, finishes this one and
		  // returns true, so the system does not handle the key again.
		  if(keyCode == KeyEvent.KEYCODE_BACK){
			  Intent intent = new Intent();
			  intent.setClass(list2.this, list.class);
			  startActivity(intent);
			  finish();
			  can_exit = true;
		  }else{
			  can_exit = super.onKeyDown(keyCode, event);
		  }
		  return can_exit;
	
	}
	
	//Menu
	public boolean onOptionsItemSelected(MenuItem item) {
		  super.onOptionsItemSelected(item);
		  static_var my_var = new static_var();
		  // Ids 0, 1 and 2 open the preferences dialog, open the location dialog and exit; any
		  // other id does nothing, yet true is still returned.
		  switch(item.getItemId()){
		   case 0:
		    //偏好設定 顯示視窗
		    my_var.openOptionsDialog(list2.this);
		   break;
		   case 1:
			//gps 顯視視窗
			my_var.myLocationOpenOptionsDialog(list2.this);
		   break;
		   case 2:
		    // The flag is set before finishing, so screens that resume afterwards see it in
		    // onResume and close too.
		    static_var_g.is_exit = true;
		    finish();
		   break;
		  }
		  return true;
	}

}
