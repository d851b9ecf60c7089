/*
 * Shows a list of one kind of entry (card, vip, dis or act) fetched from the data URL, filtered by
 * the current town, by a chosen city, or not at all. onCreate builds the layout in code with a
 * progress bar, starts run on a worker thread to fetch the text through get_html, and posts
 * check_thread every 500 ms. Once the volatile is_read is set, check_thread calls set_lay_mid_view
 * on the main thread, which parses the response into the list and adds the city and nationwide
 * buttons. Tapping an entry opens web_view with its id and L3 code; the buttons and the city
 * dialog reopen this page with a different p.
 */
package tw.belmetor.m;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class card_list extends Activity implements Runnable {

	/**
	 * lay_main stacks lay_mid, the bar of buttons, above lay_m, which first holds the progress bar
	 * and message and later the list.
	 */
	LinearLayout lay_main, lay_mid , lay_m;
	TextView txt_m ;
	int blue_txt ;
	ListView myListView ;
	ProgressBar prog_wait;
	String myHTML;
	Context this_context;
	/**
	 * list_ay, list_cname_ay and L3_ay are parallel arrays that set_lay_mid_view fills from the
	 * three @ parts of the response.
	 */
	String[] list_ay;
	String[] list_cname_ay;
	String[] L3_ay;
	static_var my_var ;
	/**
	 * Filled by get_html from p_int. btn_str labels the buttons, p_str is the kind passed to
	 * web_view, and p_city_str and p_all_str are the p values that the city and nationwide choices
	 * reopen this page with. They stay empty if p matches no known value.
	 */
	String btn_str = "" , p_city_str = "" , p_all_str = "" ,p_str = "";
	String city;
	/**
	 * 1 to 4 for card, vip, dis and act; stays 0 when p matches none of them.
	 */
	int p_int ;
	String p;
	String this_url;
	
	
	private Long startTime;
	// 訊息處理常式物件
	private Handler handler = new Handler();

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this_context = this;
        my_var =  new static_var();
        
        //接收傳入引數
		Bundle bunde = this.getIntent().getExtras(); 
		// p is required, because get_html calls p.equals on it to choose both the URL and the
		// labels.
		p = bunde.getString("p");
		
		myHTML = ""; 

		
		//市區
		if (bunde.getString("city") != null) {
			// Only the _city forms of p use this field; when the extra is missing it falls back to
			// static_var.city.
			city = bunde.getString("city") ;
		}else{
			city = static_var.city ;
		}
		
    	lay_main = new LinearLayout(this);
    	lay_main.setOrientation(LinearLayout.VERTICAL);

    	blue_txt = this.getResources().getColor(R.color.blue_txt);

    	lay_mid = new LinearLayout(this);
    	lay_mid.setBackgroundResource(R.drawable.top_bar);
    	lay_mid.setOrientation(LinearLayout.HORIZONTAL);
    	
    	lay_main.addView(lay_mid);
		
		//首頁按鈕
		Button btn_index = new Button(this);
		btn_index.setText("首頁");
		btn_index.setBackgroundResource(R.drawable.button_set);
		lay_mid.addView(btn_index);
		
		btn_index.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				
				Intent intent = new Intent() ; 
	            // Goes to the belmetor page and finishes this one, so Back does not return here.
	            intent.setClass(card_list.this, belmetor.class) ; 
	        	startActivity(intent) ; 
	        	finish();
			}
			
		});
		

    	lay_m = new LinearLayout(this);
    	lay_m.setOrientation(LinearLayout.HORIZONTAL);
    	lay_m.setBackgroundColor(this.getResources().getColor(R.color.v20_bg));
    	lay_main.addView(lay_m);
    	
    	myListView = new ListView(this);
    	prog_wait = new ProgressBar(this);
        lay_m.addView(prog_wait);
        
        txt_m = new TextView(this);
        txt_m.setTextSize(30);
        txt_m.setText("資料讀取中...");
        lay_m.addView(txt_m);
        
        setContentView(lay_main);
        
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// Records this list and its original p globally as the way back, while
					// web_view itself receives the base kind p_str.
					static_var_g.back_activity = "card_list" ;
					static_var_g.back_activity_p = p ;
					Intent intent = new Intent() ; 
					Bundle bundle = new Bundle();
					bundle.putString("p", p_str); //頁面
					// arg2 is the tapped row, and the parallel arrays give its id and L3 code.
					// Rows come from list_cname_ay, so list_ay and L3_ay need at least as many
					// entries.
					bundle.putString("id", list_ay[arg2]); //id
					bundle.putString("L3", L3_ay[arg2]);
		            intent.putExtras(bundle);
		            intent.setClass(card_list.this, web_view.class) ; 
		        	startActivity(intent) ; 
		        	finish();
				}
		});

		
		// The network read runs off the main thread, and views are changed only in
		// set_lay_mid_view, which check_thread calls on the main thread.
		Thread thread = new Thread(this);
		thread.start();  // 啟動新執行緒
        
        startTime = System.currentTimeMillis();  // 記錄現在的時間

        // Removing any pending callback first keeps a single check_thread chain scheduled.
        handler.removeCallbacks(check_thread);  // 移除計時器
        handler.postDelayed(check_thread, 500); // 每五百毫秒(0.5秒)執行一次計時器        
        
    }
    
    volatile boolean is_read = false;  
    boolean is_viewed = false;
    public void run() {

    	//取Json資料
        get_html();
        
    	// Written after get_html. Because is_read is volatile, this publishes myHTML and the p_*
    	// strings to the main thread once check_thread reads it as true.
    	is_read = true;
    	
    } 
 
    /**
     * Runs once on the main thread after the fetch. It replaces the waiting message with either
     * the list or 查無資料, then adds the city and nationwide buttons in both cases.
     */
    public void set_lay_mid_view() {    	 	
		
    	lay_m.removeView(txt_m);			//移除txt顯示
    	lay_m.removeView(prog_wait);
    	
    	// The added space is cut off again, so only the length test sees it. A response must have
    	// at least 15 characters and its three "@" parts to be parsed, e.g. 15 becomes 16, which is
    	// over 15. A null response becomes "null " (5 characters) and shows 查無資料.
    	myHTML += " " ;
    	if (myHTML.length() > 15 && myHTML.split("@", -1).length > 2) {
    		myHTML = myHTML.substring(0 , myHTML.length() -1);
    		
    		// Expected form is ids@names@L3 codes, each a comma list in the same order; empty fields
    		// are kept. A tap at position n reads list_ay[n] and L3_ay[n].
    		String[] string_ay = myHTML.split("@", -1);
    		
        	// A split limit of -1 keeps trailing empty entries, so "1,2," gives three ids, the
        	// last one empty.
        	list_ay = string_ay[0].split(",", -1);
        	list_cname_ay = string_ay[1].split(",", -1);
        	L3_ay = string_ay[2].split(",", -1);
        	
    		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_list_item, list_cname_ay);
    		myListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
    		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
	    			        LinearLayout.LayoutParams.FILL_PARENT,
	    			        LinearLayout.LayoutParams.WRAP_CONTENT);
			myListView.setAdapter(adapter);
	        lay_m.addView(myListView , param2);
	        is_viewed = true;
    	}
    	else {
    		txt_m = new TextView(this);
            txt_m.setTextSize(30);
            txt_m.setText("資料讀取中...");
    		// This replaces the text set just before, so only 查無資料 is shown.
    		txt_m.setText("查無資料");
            lay_m.addView(txt_m);
    	}
    	
    	Button btn_city = new Button(this);
		// btn_str names the kind, so p=dis gives the label 縣市優惠.
		btn_city.setText("縣市"+btn_str);
		btn_city.setBackgroundResource(R.drawable.button_set);
		lay_mid.addView(btn_city);
		
		btn_city.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// Opens the city dialog; choosing a city reopens this page filtered by that city.
				change_city_list(this_context);
			}
			
		});
		
 	
		Button btn_all = new Button(this);
		btn_all.setBackgroundResource(R.drawable.button_set);
		btn_all.setText("全國"+btn_str);
		lay_mid.addView(btn_all);
		btn_all.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				
				Intent intent = new Intent() ; 
	            intent.setClass(card_list.this, card_list.class) ; 
	            Bundle bundle = new Bundle();
	            // Reopens the page with the nationwide form of the current kind and no city extra;
	            // for example, card becomes card_all.
	            bundle.putString("p", p_all_str); //頁面
	            intent.putExtras(bundle);
	        	startActivity(intent) ; 
	        	finish();
			}
			
		});
 	
    }
    
    public void get_html() {
    	
		//取Json資料
    	file_set my_file = new file_set();
    	
		// Each kind has three forms. The bare p filters by static_var.city and town, _city filters
		// by the city field, and _all adds no filter. All of them build on the base URL from
		// R.string.url_data.
		if (p.equals("card")) {
			p_int = 1 ;
			this_url = this.getString(R.string.url_data) + "?p=card"+"&city="+static_var.city+"&town="+static_var.town;
		}
		else if (p.equals("card_city")) {
			p_int = 1 ;
			this_url = this.getString(R.string.url_data) + "?p=card"+"&city="+city;
		}
		else if (p.equals("card_all")) {
			p_int = 1 ;
			this_url = this.getString(R.string.url_data) + "?p=card";
		}
		else if (p.equals("vip")) {
			p_int = 2 ;
			this_url = this.getString(R.string.url_data) + "?p=vip"+"&city="+static_var.city+"&town="+static_var.town;
		}
		else if (p.equals("vip_city")) {
			p_int = 2 ;
			this_url = this.getString(R.string.url_data) + "?p=vip"+"&city="+city;
		}
		else if (p.equals("vip_all")) {
			p_int = 2 ;
			this_url = this.getString(R.string.url_data) + "?p=vip";
		}
		else if (p.equals("dis") ) {
			p_int = 3 ;
			this_url = this.getString(R.string.url_data) + "?p=dis"+"&city="+static_var.city+"&town="+static_var.town;
		}
		else if (p.equals("dis_city")) {
			p_int = 3 ;
			this_url = this.getString(R.string.url_data) + "?p=dis"+"&city="+city;
		}
		else if (p.equals("dis_all")) {
			p_int = 3 ;
			this_url = this.getString(R.string.url_data) + "?p=dis";
		}
		else if (p.equals("act")) {
			p_int = 4 ;
			this_url = this.getString(R.string.url_data) + "?p=act"+"&city="+static_var.city+"&town="+static_var.town;
		}
		else if (p.equals("act_city")) {
			p_int = 4 ;
			this_url = this.getString(R.string.url_data) + "?p=act"+"&city="+city;
		}
		else if (p.equals("act_all")) {
			p_int = 4 ;
			this_url = this.getString(R.string.url_data) + "?p=act";
		}

		// Blocking read on the worker thread; the only check of its result is the one in
		// set_lay_mid_view.
		myHTML = my_file.getHTMLSource(this_url) ;
		
	    // Labels and follow-up p values depend only on p_int, so all three forms of a kind lead to
	    // the same city and nationwide targets.
	    if (p_int == 1) {
	    	p_str = "card";
	    	btn_str = "優惠券";
	    	p_city_str = "card_city";
	    	p_all_str = "card_all";
	    }
	    else if (p_int == 2) {
	    	p_str = "vip";
	    	btn_str = "vip";
	    	p_city_str = "vip_city";
	    	p_all_str = "vip_all";
	    }
	    else if (p_int == 3) {
	    	p_str = "dis";
	    	btn_str = "優惠";
	    	p_city_str = "dis_city";
	    	p_all_str = "dis_all";
	    }
	    else if (p_int == 4) {
	    	p_str = "act";
	    	btn_str = "活動";
	    	p_city_str = "act_city";
	    	p_all_str = "act_all";
	    }
		   	
		
    }

 // 每隔 500 毫秒檢查一次，資料讀取完成後停止。
 	private Runnable check_thread = new Runnable() {
		    
		public void run() {
		        
		    Long spentTime =   System.currentTimeMillis() - startTime;  // 算出目前已執行了多少時間
		    
		    Long v1 = spentTime/1000/60;  // 分
		    Long v2 = spentTime/1000%60;  // 秒
	
		    // Builds the view only after the worker has finished, and is_viewed stops a second
		    // build.
		    if (!is_viewed && is_read) {
		    	//由thread 設定true
		    	set_lay_mid_view();
		    }
		    // Rescheduling stops once is_read is true, so the run that first sees it is the last.
		    // For example, a fetch that finishes at 1.2 s is picked up by the run at about 1.5 s.
		    if (!is_read) {
		    	handler.postDelayed(this, 500); // 每五百毫秒(0.5秒)執行一次此函數
			}
		}
    
 	};  // end  Runnable
	    
	//按鍵事件
	public boolean onKeyDown(int keyCode, KeyEvent msg){	  
		return super.onKeyDown(keyCode, msg);
	}

	//選項選單
	public boolean onCreateOptionsMenu(Menu menu){
		menu.add(0, 0, 0, "關於");
		menu.add(0, 1, 1, "座標");					
		menu.add(0, 2, 2, "離開");	
		
		return super.onCreateOptionsMenu(menu);	
	}

	//選項選單被選中
	public boolean onOptionsItemSelected(MenuItem item){
		super.onOptionsItemSelected(item); 	
    	static_var my_var = new static_var();
		
		switch (item.getItemId()){	
			case 0:
				
				my_var.openOptionsDialog(this);
				
				break;
				
			case 1:
				my_var.myLocationOpenOptionsDialog(this); 
				break;
				
			case 2:
				//通知結束APP
				
				finish();
				// System.exit ends the whole process, so every page closes at once, not just this
				// one.
				System.exit(0);
				break;
		}
		
		return true;
	}
	
	public void change_city_list (Context context) {
		new AlertDialog.Builder(context)
			.setTitle("請選擇縣市")
			.setItems(my_var.city_cname_ay, new DialogInterface.OnClickListener(){// 設定選項

				@Override
				public void onClick(DialogInterface dialog, int whichcountry) {
					// Index 0 of city_cname_ay is the nationwide entry: it only sets the global
					// flags and stays on this page. Any other index reopens the page with
					// p_city_str and the city_ename_ay entry at the same index.
					if (whichcountry != 0 ) {
						Intent intent = new Intent() ; 
						 Bundle bundle = new Bundle();
				         bundle.putString("p", p_city_str); //頁面
				         bundle.putString("city", my_var.city_ename_ay[whichcountry]); //縣市
				         intent.putExtras(bundle);
				         intent.setClass(card_list.this, card_list.class) ; 
				         startActivity(intent) ; 
				         finish();
					}
					else {
						//全國
						static_var_g.is_city_check = true;
					    static_var.is_timer_run = true;
					    static_var_g.town_x = " ";
					    static_var_g.town_y = " ";
					}
				}

			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface d,int which){
					// Cancel sets the same flags as the nationwide entry, except that is_timer_run
					// becomes false.
					static_var_g.is_city_check = true;
					static_var.is_timer_run = false;
					static_var_g.town_x = " ";
			    	static_var_g.town_y = " ";
					d.dismiss();
					
				}				
			})
			.show() ;
	}
}
