/*
 * Shows the second-level list for the category in static_var.L1, for the current city and town.
 * onCreate lays out the same banded screen as ieb and starts a background thread, which fetches a
 * text response from the data URL and sets is_read. On the main thread, check_thread polls every
 * 500 ms until is_read is set, then splits the response into ids and names and fills the ListView
 * once. Picking a row stores the id and name in static_var and replaces this screen with list2.
 */
package tw.belmetor.m;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class list extends Activity implements Runnable {
	Context this_context;
	LinearLayout lay_main,lay_m;
	String myHTML,city,town,L1;
	
	int blue_txt;
	String[] my_data_ay,list_cname_ay;
	String[] list_ay;
	public String[] L2_id_ay,L2_cname_ay;
	
	private SimpleAdapter adapter;
	/**
	 * is_read is set by the worker thread when the fetch ends. is_viewed is set once the adapter
	 * is attached, which keeps check_thread from filling the list twice.
	 */
	boolean is_read=false;
	boolean is_viewed=false;
	ProgressBar prog_wait;
	TextView txt_m;
	
    private Handler handler = new Handler();
	ListView myListView;
	
	int mPics = R.drawable.list_icon;
	/**
	 * Row data for SimpleAdapter. Each map holds the same list_icon resource under "pic" and one
	 * name under "name".
	 */
	ArrayList<HashMap<String, Object>> list_2 = 
   		new ArrayList<HashMap<String, Object>>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//取得螢幕大小
		DisplayMetrics dm = new  DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int my_width = dm.widthPixels;
		int my_height = dm.heightPixels;
		
		double top_height = (double)my_width/480*70;
		double footer_height = (double)my_width/480*83;
		double menu_height = (double)my_width/480*60;
		
		double mid_height=0;
		// Same band sizing as ieb. The list height is the screen height minus the header, menu bar
		// and footer, with an extra 1/2.4 footer subtracted below 1024 pixels.
		if (my_height>=1024){
			mid_height = my_height-top_height-footer_height-menu_height;
		}
		else{
			mid_height = my_height-top_height-footer_height-footer_height/2.4-menu_height;
		}
		
		
		lay_main = new LinearLayout(this);
		lay_main.setOrientation(LinearLayout.VERTICAL);
		lay_main.setBackgroundColor(Color.WHITE);
		this_context=this;
							
		LinearLayout lay_top = new LinearLayout(this);
		lay_top.setOrientation(LinearLayout.HORIZONTAL);
		lay_top.setBackgroundResource(R.drawable.top2);
		lay_top.setGravity(Gravity.RIGHT);
		
		
		int screen = (int)getResources().getDimension(R.dimen.menu_top);
		
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,(int)top_height);
		
		lay_main.addView(lay_top,lp);
		
		TextView myTxtMe = new TextView(this);
		blue_txt = getResources().getColor(R.color.blue_txt);
		myTxtMe.setTextColor(blue_txt);
		
		
		myTxtMe.setBackgroundResource(R.drawable.index_top_menu);
		myTxtMe.setText(Html.fromHtml(static_var.city_cname+"|"+static_var.town_cname));
		int txt_pandding = (int)getResources().getDimension(R.dimen.txt_pandding);
		int txt_pandding_left = (int)getResources().getDimension(R.dimen.txt_pandding_left);
		myTxtMe.setPadding(txt_pandding_left, txt_pandding, 0, 0);
		lay_top.addView(myTxtMe,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		
		
		
		LinearLayout lay_mid = new LinearLayout(this);
		lay_mid.setBackgroundResource(R.drawable.top_bar);
		lay_mid.setOrientation(LinearLayout.HORIZONTAL);
		
		lp = new LayoutParams(LayoutParams.FILL_PARENT,(int)menu_height);
		lay_main.addView(lay_mid,lp);
		
		
		Button btn_index = new Button(this);
		btn_index.setText("首頁");
		btn_index.setBackgroundResource(R.drawable.button_set);
		btn_index.setTextColor(getResources().getColor(R.color.black));
		lay_mid.addView(btn_index);
		btn_index.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
		   		Intent intent = new Intent();
				intent.setClass(list.this ,belmetor.class);
				startActivity(intent);
			}	
		});
		
		
		Button btn_ieb = new Button(this);
		// static_var.L1 must be non-null here, or equals throws. ieb's list click sets it before
		// starting this activity. The second button's label depends on whether it equals "15".
		if (static_var.L1.equals("15")){
			btn_ieb.setText("推薦景點");
		}
		else{
			btn_ieb.setText("店家分類");
		}
		btn_ieb.setBackgroundResource(R.drawable.button_set);
		btn_ieb.setTextColor(getResources().getColor(R.color.black));
		lay_mid.addView(btn_ieb);
		btn_ieb.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Finishing this activity returns to the screen that opened it, which is the
				// category list when this was started from ieb.
				list.this.finish();
			}	
		});
		
		Button btn_near = new Button(this);
		btn_near.setText("週邊");
		btn_near.setBackgroundResource(R.drawable.button_set);
		btn_near.setTextColor(getResources().getColor(R.color.black));
		lay_mid.addView(btn_near);
		btn_near.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
		   		Intent intent = new Intent();
				intent.setClass(this_context ,near_list.class);
				Bundle bundle = new Bundle();  
				bundle.putString("p", "near");
				intent.putExtras(bundle); 
				startActivity(intent);
			}	
		});
		
		lay_m = new LinearLayout(this);
		lay_m.setOrientation(LinearLayout.HORIZONTAL);
		lay_m.setBackgroundColor(getResources().getColor(R.color.v20_bg));
		
		lay_main.addView(lay_m);
		
		
		
		myListView = new ListView(this);
		setContentView(lay_main);
		
	
		myListView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3){
				Intent intent = new Intent();
				// The position indexes list_ay and list_cname_ay in parallel. Both come from the
				// same response, split on commas. This activity finishes before list2 starts, so
				// Back from list2 skips this list.
				static_var.L2 = list_ay[position];
				static_var.L2_cname = list_cname_ay[position];
				list.this.finish();
				intent.setClass(list.this,list2.class);
				startActivity(intent);	
			}
		});
		// Added before the footer so the list sits between the button bar and the footer, at the
		// computed mid_height.
		lay_main.addView(myListView,LayoutParams.FILL_PARENT,(int)mid_height);
		
		
		LinearLayout lay_footer = new LinearLayout(this);
		lay_footer.setBackgroundResource(R.drawable.footer);
		lp= new LayoutParams(LayoutParams.FILL_PARENT,(int)footer_height);
		lay_main.addView(lay_footer,lp);
		
		
		
		// The fetch runs on a new thread through this class's run method. check_thread is then
		// polled on the main thread, which is the only thread that touches the views.
		is_read=false;
		new Thread(this).start();
		handler.removeCallbacks(check_thread);
		handler.postDelayed(check_thread, 500);
	}
	/**
	 * Runs off the main thread and blocks on the network fetch. is_read is set only after myHTML
	 * is assigned, so the poller sees a finished response.
	 */
	public void run() {
		get_html();
		is_read=true;
	}
	
    private Runnable check_thread = new Runnable(){
	    public void run() {
	    	// The list is built at most once. Polling stops on the first run that finds is_read
	    	// true, whether or not the list got built.
	    	if ((!is_viewed) && (is_read)){
	    		set_lay_mid_view();
	    	}
	    	if (!is_read){
	    		handler.postDelayed(this, 500);
	    	}
	    }
    };
    
	public void get_html(){
		file_set my_file = new file_set();
		// The query carries p=L1 and the current L1, city and town from static_var, appended to
		// the url_data string resource.
		String this_url = getString(R.string.url_data)+"?p=L1&L1="+static_var.L1+"&city="+static_var.city+"&town="+static_var.town;
		
		myHTML=my_file.getHTMLSource(this_url);
	}
	
	public void set_lay_mid_view(){
		lay_m.removeView(txt_m);
		lay_m.removeView(prog_wait);
		// A space is appended so the length test below counts from a non-empty string. Any
		// response of 3 or more characters passes, and the space is cut again before parsing.
		myHTML=myHTML+" ";
		if (myHTML.length()>3){
			//去掉剛加上的空白
			myHTML=myHTML.substring(0, myHTML.length()-1);
			// The response is expected as ids and names separated by "@", each side
			// comma-separated. "a,b@X,Y" gives list_ay {a,b} and list_cname_ay {X,Y}. The second
			// part must exist, or index 1 throws.
			String[] string_ay = myHTML.split("@");
			list_ay=string_ay[0].split(",");
			list_cname_ay=string_ay[1].split(",");
			
			for(int i=0;i<list_cname_ay.length;i++)
	        {
	            HashMap<String, Object> item = new HashMap<String, Object>();
	            item.put("pic", mPics);
	            item.put("name", list_cname_ay[i]);
	            list_2.add(item);
	        }
	    	
			
			// The "pic" and "name" keys map to imageView1 and textView1 in attractions_list_item,
			// in matching order.
			adapter = new SimpleAdapter(this,
					list_2,
					R.layout.attractions_list_item,
					new String[] { "pic", "name" },
					new int[] { R.id.imageView1, R.id.textView1});
			
	        
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			myListView.setAdapter(adapter);
			is_viewed=true;
		}
		else{
			// Shown when the response is shorter than 3 characters, since polling has already
			// stopped and the list stays empty.
			Toast.makeText(this, "查無資料", Toast.LENGTH_LONG).show();		
		}
        
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Finishes when the shared exit flag is set, so Exit from any screen also closes this one
		// when it comes back to the front.
		if (static_var_g.is_exit){
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return super.onKeyDown(keyCode, event);  
	 }
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		int base = Menu.NONE;
		menu.add(base, base, base, "關於");
		menu.add(base, base+1, base+1, "座標");
		menu.add(base, base+2, base+2, "離開");	
		
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		super.onOptionsItemSelected(item);
		static_var my_var = new static_var();
        // Ids 0 to 2 are the ones given in onCreateOptionsMenu. Exit sets static_var_g.is_exit
        // before finishing so the screens below close on resume.
        switch(item.getItemId()){
        case 0:
        	my_var.openOptionsDialog(this);
	        break;
        case 1:
        	my_var.myLocationOpenOptionsDialog(this);
	        break;
        case 2:
        	static_var_g.is_exit=true;
        	finish();
         	break;
        }
        return true;
	}
}
