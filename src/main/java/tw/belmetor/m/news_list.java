/*
 * Shows a paged news list fetched over HTTP, and lets the user open an item, change city or go to
 * other screens. onCreate reads the mode and city, then set_view builds the buttons and the list
 * and starts run_threat. The run_threat background thread calls get_html, which fetches one page
 * into myHTML and then sets is_read. On the UI thread, check_thread polls every 500 ms; once
 * is_read is set it calls set_lay_mid_view, which parses the page into three parallel lists
 * through put_list and refreshes SlowAdapter. Scrolling near the end calls pre_load, which resets
 * the flags and repeats the fetch for the next page; is_preload allows one load at a time and
 * is_end stops loading after the last page.
 */
package tw.belmetor.m;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnScrollListener on itself, so onScrollStateChanged can trigger the next page load;
 * ListActivity supplies getListView and setListAdapter.
 */
public class news_list extends ListActivity implements OnScrollListener{
	
	/**
	 * Kept so anonymous listeners can pass the activity as a Context.
	 */
	Context this_context;
	
	SlowAdapter mySlowAdapter;  //產生列表的對象
	
	run_threat my_threat; // 宣告thread
	LinearLayout lay_main,lay_mid,lay_m;  // 底層,中層,中中層
	LinearLayout lay_footer;//底部選單 LinearLayout
	 
	private boolean mBusy = false; // 紀錄捲軸閒置狀態
	
	TextView txt_top; //頂部文字輸出
	
	static_var my_var;//全域變數:公用類
	static_var_g my_var_g;
	
	/**
	 * These three lists are parallel: put_list appends to all three together, so index i in each
	 * describes the same row. SlowAdapter takes its row count from list_cname.
	 */
	List<String> list_cname; //好康名稱列表
	List<String> list_id; //好康id列表
	List<String> list_date; //新聞日期列表
	
	/**
	 * Holds the id of the last clicked row; it starts empty in onCreate.
	 */
	String pass_id;
	
	/**
	 * Starts at 0 as an int field. get_html increments it only after a reply that is neither null
	 * nor "@", so it counts the pages read so far.
	 */
	int on; // 下一次要讀取的頁數
	/**
	 * p is the query mode (news_city, news_all or news); city is the county code sent with
	 * news_city.
	 */
	String p,city;
	/**
	 * Set by get_html when p_int is 1; set_lay_mid_view uses p_city_str for the fallback restart
	 * and p_all_str for the nationwide button.
	 */
	String p_str,p_city_str,p_all_str;
	int p_int;
	String btn_str;
	
	/**
	 * Written by the fetch thread in get_html and read on the UI thread only after is_read is seen
	 * true; null or "@" means no more data.
	 */
	String myHTML;
	LinearLayout lay_loding; // 讀取訊息
	ProgressBar prs_loding; // 讀取圖示
	
	Button btn_more,btn_all;//下一頁、顯示全部
	double btn_w,btn_h;

	int first;//用來記錄第一個可見的itme
	private TextView mStatus;
		
	// 以下為各個狀態值,有http下載完成,畫面顯示完成等等(boolean)
	volatile boolean is_read = false;
	/**
	 * is_read is volatile and written last in get_html, so once check_thread sees it true, the
	 * page fields written before it are visible on the UI thread. is_viewed marks that
	 * set_lay_mid_view has shown that page, and it is only touched on the UI thread.
	 */
	boolean is_viewed = false;
	boolean is_preload = true; // check_thread clears it once the first page is read
	/**
	 * Set by the fetch thread when a reply is null or "@"; once it is true, onScrollStateChanged
	 * starts no more loads.
	 */
	volatile boolean is_end = false;
	boolean is_test = false;

	/**
	 * Created on the main thread during construction, so check_thread posted to it runs on the UI
	 * thread and may touch views.
	 */
	private Handler handler = new Handler(); // 安排工作執行

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list);
		
		// 從getted接收傳遞過來的資訊
    	Bundle bunde = this.getIntent().getExtras();

		my_var = new static_var();
		my_var_g = new static_var_g();
    	//p = 要顯示的模式:查詢資料庫類型
		p = bunde.getString("p");
		// The launching intent must carry extras with "p"; a missing bundle or key throws here.
		// Plain "news" is rewritten to "news_city".
		if (p.equals("news"))
			p = "news_city";
		//city:顯示縣市
		if (bunde.getString("city") != null) {		
			// A city passed in the intent wins over the shared default.
			city = bunde.getString("city"); 
		}else{
			city = static_var.city; //沒有的話顯示預設縣市
		}

		myHTML="";//資料回來的HTML
        //各列表的陣列宣告		
		list_cname = new ArrayList<String>();
		list_id = new ArrayList<String>();
		list_date = new ArrayList<String>();
		
		this_context = this;
		
		pass_id = "";

		// 取得出螢幕的寬與高
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size must be stored before set_view runs, because set_view sizes the footer
		// buttons from m_width.
		static_var_g.m_width = dm.widthPixels;
		static_var_g.m_height = dm.heightPixels;
		
		//調整字元大小顯示
		my_var_g.set_size(this_context);

		set_view();
		
		// 安排程式由run開始執行
		handler.removeCallbacks(check_thread); // 移除工作排程
        // Removing first leaves a single polling chain of check_thread; the first poll comes 500
        // ms later.
        handler.postDelayed(check_thread, 500); // 重設工作排程
	}
	
	//產生畫面
	private void set_view(){
		double v20_w =  static_var_g.m_width / 480.0 * 83;//各列表項的圖示
		double h = static_var_g.m_height;//螢幕尺寸
		double mid_h = h-2.5*static_var_g.top_height; // 列表的長寬
		//底部選單
		btn_w = static_var_g.m_width/4.0;//同底部選單長度，目前是4個
		btn_h = static_var_g.top_height;//同頂部高度
		
		//main layout的內容由XML定義
		lay_main = (LinearLayout) findViewById(R.id.lay_main_news_list);//主畫面布局
		lay_mid = (LinearLayout) findViewById(R.id.lay_mid_news_list);//主畫面布局:頂部與內容

		lay_m = (LinearLayout) findViewById(R.id.lay_m_news_list);
		lay_loding = (LinearLayout) findViewById(R.id.lay_loding_news_list);
		TextView txt_loding = (TextView) findViewById(R.id.txt_loding_news_list);
        mStatus = (TextView) findViewById(R.id.status);

		// 移除layout 讀取中的提示layout
	    lay_main.removeView(lay_loding);
	    
		//產生列表方式:利用ListView產生
	    TextView myTxtMe = new TextView(this);
	    
		// 產生我的好康類別的ListView
		mySlowAdapter = new SlowAdapter(this);
		// The adapter reads the activity's lists directly, so they must exist before this call,
		// which onCreate ensures.
		setListAdapter(mySlowAdapter);
		getListView().setOnScrollListener(this);

	    int blue_txt = getResources().getColor(R.color.blue_txt);
	    myTxtMe.setTextColor(blue_txt);
	    int g = getResources().getColor(R.color.g);
	    int txt_pandding = (int) getResources().getDimension(R.dimen.txt_pandding);
	    int txt_pandding_left = (int) getResources().getDimension(R.dimen.txt_pandding_left);
	
		prs_loding = (ProgressBar) findViewById(R.id.prs_loding_news_list);
		
		Button btn_index = new Button(this_context);
		btn_index.setText("首頁");
		btn_index.setBackgroundResource(R.drawable.button_set);
        btn_index.setTextColor(getResources().getColor(R.color.black));		
		lay_mid.addView(btn_index);						
		btn_index.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View view){
				Intent intent = new Intent();				
				intent.setClass(news_list.this, belmetor.class);
		        startActivity(intent);	//回首頁manue			
			}			
		});

		Button btn_city = new Button(this);
		String city_cname = my_var.get_city_cname(city);		
		// A null name falls back to a generic city-news label.
		if (city_cname != null){
			btn_city.setText(city_cname+"新聞");
		}else{
			btn_city.setText("縣市新聞");
		}
		btn_city.setBackgroundResource(R.drawable.button_set);
		btn_city.setTextColor(getResources().getColor(R.color.black));		
		lay_mid.addView(btn_city);
		// 縣市按鈕點選事件，change_city_list
		btn_city.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View view){
				change_city_list(this_context);
			}			
		});
		
		
		my_threat = new run_threat();
		// Starts the first fetch on a background thread; check_thread, scheduled by onCreate right
		// after set_view returns, shows the page once is_read turns true.
		my_threat.run_start();			

		//好康列表點選事件，接好康內容顯示
		getListView().setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
		
				// position maps straight to list_id because SlowAdapter's rows follow the lists'
				// order.
				pass_id = list_id.get(position);
				static_var_g.back_activity = "news";//回上頁顯示要的
				mySlowAdapter.notifyDataSetChanged();
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
			    // web_view receives mode "news" and the clicked row's id.
			    bundle.putString("p", "news");
			    bundle.putString("id", list_id.get(position));
				intent.putExtras(bundle);				
			
				intent.setClass(news_list.this, web_view.class);
		        startActivity(intent);	
		        //註冊toast顯示
		        Toast.makeText(news_list.this, "網頁開啟中", Toast.LENGTH_LONG).show();
			}
			
		});


		set_view_footer();

	}

	private void set_view_footer(){
		//============================================================
		//set lay_footer
		lay_footer = new LinearLayout(this);//底部選單 LinearLayout	    
	    lay_footer.setOrientation(LinearLayout.HORIZONTAL);//選單水平排列
	    lay_footer.setBackgroundResource(R.color.foot_bg);//選單有色
		// Added after the XML children, so it sits at the bottom; its height equals the top bar
		// height.
		lay_main.addView(lay_footer,static_var_g.fp,(int) static_var_g.top_height);//顯示底部選單	  		
			
	    Button btn_near = new Button(this);//好康廣場的按鈕		
		btn_near.setBackgroundResource(R.drawable.button_footer_2_near);
	    btn_near.setTextColor(getResources().getColor(R.color.black));	
	    //內容通通由按鈕回圖控制
		btn_near.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(this_context, near_list.class);
			    Bundle bundle = new Bundle();
			    bundle.putString("p", "near");
				intent.putExtras(bundle);
			    startActivity(intent);	
			}});
		lay_footer.addView(btn_near,(int) btn_w,(int) btn_h);
		
		
	    Button btn_map = new Button(this);	     
	    btn_map.setBackgroundResource(R.drawable.button_footer_2_map);		
	    btn_map.setTextColor(getResources().getColor(R.color.black));
	    btn_map.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(this_context, map_view.class);
			    Bundle bundle = new Bundle();
			    bundle.putString("p", "near");
				intent.putExtras(bundle);		
			    startActivity(intent);	
			}});

	    lay_footer.addView(btn_map,(int) btn_w,(int) btn_h);
			
	    Button btn_vip_ieb = new Button(this);//網銀的按鈕		
	    btn_vip_ieb.setBackgroundResource(R.drawable.button_footer_2_vip_ieb);
	    btn_vip_ieb.setTextColor(getResources().getColor(R.color.black));	 	 	
	    btn_vip_ieb.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(this_context, vip_ieb.class);
		        startActivity(intent);	
			}			
		});

	    lay_footer.addView(btn_vip_ieb,(int) btn_w,(int) btn_h);
		
	    Button btn_vip_card = new Button(this);//信用卡的按鈕		
	    btn_vip_card.setBackgroundResource(R.drawable.button_footer_2_vip_card);
	    btn_vip_card.setTextColor(getResources().getColor(R.color.black));	 	 	
	    btn_vip_card.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(this_context, vip_card_def.class);
		        startActivity(intent);	
			}			
		});

	    lay_footer.addView(btn_vip_card,(int) btn_w,(int) btn_h);

	}
	
	@Override//捲軸事件
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override//捲軸狀態改變
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		 
		 // 取得捲軸可見的位置
		 first = view.getFirstVisiblePosition();
		 //顯示三種捲軸狀態
	     switch (scrollState) {
	     case OnScrollListener.SCROLL_STATE_IDLE:
	     	//是指捲軸處在停止捲動狀態＝
		     mBusy = false;
		     break;
	     case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	     	// 是指捲軸處在手指觸及狀態時
		     mBusy = true;
		     break;
	     case OnScrollListener.SCROLL_STATE_FLING:
	     	//捲軸處在不須手指觸及的慣性自動捲動狀態
	    	mBusy = true;
	     	break;
	     } 
	     // 剩下未捲過的項目不超過一頁時，預先讀取下一頁
	     if (list_cname.size() - first <= static_var_g.page_size && !is_preload && !is_end) {
	    	 is_preload = true;
	         pre_load();
	     }
	}
	
	//設定網站串接資料
	public void get_html(){
		//讀取新資料流程=========================================================
		if(!is_read){
			file_set my_file  = new file_set();//自訂檔案方法的類別
			String this_url = "";
			//用模式分辨不同資料的串連					
			if(p.equals("news")){
				p_int = 1;				
				// on starts at 0 and page_size is sent as s. With page_size = 10 the first request
				// is "...?p=news&s=10&on=0...".
				this_url = getString(R.string.url_data)+"?p=news&s="+static_var_g.page_size+"&on="+on+
				"&city="+static_var.city+"&town="+static_var.town;
			}else if(p.equals("news_city")){
				p_int = 1;				
				this_url = getString(R.string.url_data)+"?p=news&s="+static_var_g.page_size+"&on="+on+
				"&city="+city;				
			}else if(p.equals("news_all")){
				p_int = 1;				
				this_url = getString(R.string.url_data)+"?p=news&s="+static_var_g.page_size+"&on="+on;
			}			
			
			// These labels feed set_lay_mid_view's nationwide button and its fallback restart.
			if(p_int == 1){
				//設定n字串對應p
				p_str = "news";
				btn_str = "新聞";				
				p_city_str = "news_city";
				p_all_str = "news_all";
			}			
			
			myHTML = my_file.getHTMLSource(this_url);		
			//判斷有沒有最後頁
			if (myHTML != null && !myHTML.equals("@")){								
				on++;
			}else{				
				is_end = true;				
			}
			
			// Written last, so as a volatile write it publishes myHTML, on and the labels to the
			// UI thread that polls it.
			is_read = true;
		}				
	}

	//HTML與ArrayList型別轉換作業
	public void put_list(){
		// Called only from set_lay_mid_view on the UI thread, because it changes the adapter's
		// lists and then notifies the adapter.
		if ((myHTML != null) && (!myHTML.equals("@")) ){
			try{
				// The response is three '@'-separated sections, each comma-separated: ids, names,
				// dates, with one entry per id at the same index. For example, "7,8@A,B@d1,d2"
				// adds two rows. A shorter section throws before any row is added.
				String[] string_ay = myHTML.split("@", -1);
				
				String[] list_id_ay = string_ay[0].split(",", -1);
				String[] list_cname_ay = string_ay[1].split(",", -1);
				String[] list_date_ay = string_ay[2].split(",", -1);
				if (list_cname_ay.length < list_id_ay.length || list_date_ay.length < list_id_ay.length)
					throw new ArrayIndexOutOfBoundsException(list_id_ay.length);
							
				//塞入Arraylist
				for (int i=0;i<list_id_ay.length;i++){					
					list_id.add(list_id_ay[i]);//編號
					list_cname.add(list_cname_ay[i]);//名稱
					list_date.add(list_date_ay[i]);//日期
				}
				mySlowAdapter.notifyDataSetChanged();
			}catch(Exception e){
				if (static_var_g.is_debug) {
					Log.i("bluezz", "put_list:" + e.toString());
				}
			}			
		}			
	}
	
	//自訂class 讀取中與讀取後的動作
	public class run_threat extends Activity implements Runnable{
		/**
		 * Each call starts a fresh thread; as an inner class, its run works on the enclosing
		 * activity's fields.
		 */
		public void run_start(){
			Thread thread = new Thread(this);
	    	thread.start();				
		}
		
		public void run() {
			get_html(); // 取得內容
		}
		
	}
	
	/**
	 * Rows come straight from the activity's lists, so notifyDataSetChanged must follow every
	 * change to them.
	 */
	private class SlowAdapter extends BaseAdapter{
    	
		
		
		  private LayoutInflater mInflater;
		  /**
		   * Decoded once in the constructor and shared by every row.
		   */
		  private Bitmap mIcon1;
		  private Context mContext;
		  
		  public SlowAdapter(Context context) {
		   // 檢視容器
			  mContext = context;
		   mInflater = LayoutInflater.from(context);
		 
		   // 載入列表圖示
		   mIcon1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_rr);
		   
		  }
		 
		  /**
		   * The parallel lists grow in step, so list_id and list_date have a matching index for
		   * every counted row.
		   */
		  @Override
		  public int getCount() {
			   // 取得列數
		   return list_cname.size();
		  }
		 
		  @Override
		  public Object getItem(int position) {
		   // Returns the position itself, not the row data.
		   return position;
		  }
		 
		  @Override
		  public long getItemId(int position) {
		   return position;
		  }
		 
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		   
		   ViewHolder holder;
		   
		   // Reuses recycled rows: a new row is inflated once and its child views cached in a
		   // ViewHolder tag, and later calls fetch them with getTag.
		   if (convertView == null) {
		    holder = new ViewHolder();
		    convertView = mInflater.inflate(R.layout.news_list_item, null);
		    holder.text = (TextView) convertView.findViewById(R.id.text);
		    holder.text2 = (TextView) convertView.findViewById(R.id.text2);
		    holder.icon = (ImageView) convertView.findViewById(R.id.icon);
		    holder.lay_list_view = (LinearLayout) convertView.findViewById(R.id.lay_list_view);
		    convertView.setTag(holder);
		 
		   } else {
		    holder = (ViewHolder) convertView.getTag();
		   }
		   
		   list_id.get(position).equals(pass_id);
		   
		   	// Every field is set on each call because a recycled view still shows its previous
		   	// row.
		   	holder.text.setText(list_cname.get(position));
		   	holder.text2.setText(list_date.get(position));
		   	holder.icon.setImageBitmap(mIcon1);//圖示顯示
		   return convertView;
		  }
		 }
	
	//宣告欲顯示資料的結構，關係到顯示圖片與字串
	 class ViewHolder {
		  /**
		   * Holds one row's views so getView skips findViewById on recycled rows.
		   */
		  TextView text;
		  TextView text2;
		  ImageView icon;
		  LinearLayout lay_list_view;
		 }

	//捲動到接近底部時預先讀取下一頁
	public void pre_load() {
		
		// Builds a fresh loading panel on each call; set_lay_mid_view removes it once the page is
		// shown.
		ProgressBar progress = new ProgressBar(this);
		lay_loding = new LinearLayout(this);
		TextView txt_m = new TextView(this);
		txt_m.setTextSize(30);
		txt_m.setText("資料讀取中...");
		lay_loding.addView(progress);	
		lay_loding.addView(txt_m);
		lay_loding.setBackgroundColor(getResources().getColor(R.color.v20_bg));
		
		lay_main.addView(lay_loding);
		
		// Both flags are cleared before the thread starts, so get_html's guard lets it fetch and
		// check_thread shows the new page once.
		is_read = false;
		is_viewed = false;
		my_threat.run_start();//開始讀取資料
		// Restarts polling, because check_thread stopped rescheduling itself after the previous
		// page was read.
		handler.postDelayed(check_thread, 500);

	}
	
	private Runnable check_thread = new Runnable(){  // 宣告工作
        public void run() {   
        	// Shows each page once: set_lay_mid_view sets is_viewed true, so later polls skip this
        	// step.
        	if(is_viewed == false && is_read == true) {         		
        		set_lay_mid_view();//顯示資料方法
        		// lay_m leaves the layout after the first page is shown.
        		if (lay_m != null) lay_main.removeView(lay_m);        		
        	}        
	       	// Keeps polling every 500 ms until the fetch finishes; clearing is_preload then allows
	       	// the next scroll-triggered load.
	       	if(is_read == false) {
		       	handler.postDelayed(this, 500); 
			}else{
				is_preload = false; // 清除在此判斷
			}	
        }		
    };
	
    //工作事件
    private void set_lay_mid_view(){
    	put_list();//即時顯示到ListView    	
    	mySlowAdapter.notifyDataSetChanged();
	    lay_main.removeView(lay_loding);	   
	    
	    // An empty or one-character reply in plain news mode restarts this screen in city mode
	    // with no city extra, so onCreate falls back to static_var.city.
	    if ((myHTML == null || myHTML.length() < 2) && p.equals("news")){
	    	//設定toast顯示
	    	Toast.makeText(this, "查無"+static_var.town_cname+"新聞，改查"+static_var.city_cname+"新聞", Toast.LENGTH_LONG).show(); 

	    	Intent intent = new Intent();
		    intent.setClass(this, news_list.class);		    
		    Bundle bundle = new Bundle();
		    bundle.putString("p", p_city_str);
		    intent.putExtras(bundle);
			startActivity(intent);	
	    }
	    
	    is_viewed = true;
	    
	    // This method runs after every page, so the null check adds the nationwide button only
	    // once.
	    if (btn_all == null){
		    btn_all = new Button(this);
		    btn_all.setBackgroundResource(R.drawable.button_set);
		    btn_all.setTextColor(getResources().getColor(R.color.black));		    
		    btn_all.setText("全國"+btn_str);
		    lay_mid.addView(btn_all);
		    
			
			btn_all.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View view){
					Intent intent = new Intent();

			        intent.setClass(news_list.this, news_list.class);
				    Bundle bundle = new Bundle();
				    // p_all_str gives "news_all", whose URL has no city; the current screen
				    // finishes first so the new one replaces it rather than stacking on it.
				    bundle.putString("p", p_all_str);
				    intent.putExtras(bundle);
				    
				    finish();
					startActivity(intent);				
				}				
			});			    		    
	    }    	
    }
    
	@Override
	protected void onResume() {
		super.onResume();
				
		//結束程式
		if(static_var_g.is_exit ==  true){
			finish();
		}		
	}
	
	//鍵盤對應
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	    	
		return super.onKeyDown(keyCode, event);
	}


//opition menu===========================================================
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Item ids 0, 1 and 2 are the cases matched in onOptionsItemSelected.
		menu.add(0, 0, 0 ,"關於");
		menu.add(0, 1, 1 ,"座標");
		menu.add(0, 2, 2 ,"離開");

		return super.onCreateOptionsMenu(menu);
	}


	public boolean onOptionsItemSelected(MenuItem item) {
		
		super.onOptionsItemSelected(item);
		
		static_var my_var = new static_var();
		switch (item.getItemId()) {
		
		case 0:  // 關於		 
			my_var.openOptionsDialog(this);
		break;

		case 1:  // 座標
			my_var.myLocationOpenOptionsDialog(this);
		break;

		case 2:  // 關閉
			static_var_g.is_exit =  true;
			finish();			
		break;
		}
		// Returns true for every item, including ids not matched above.
		return true;
	}

//是否改變縣市提醒視窗=========================================================
	public void change_city_list(Context context){
		
		// Lists city_cname_ay; the chosen index also picks from city_ename_ay, so both arrays must
		// share one order.
		new AlertDialog.Builder(context)
         .setTitle("請選擇縣市")

         .setItems(my_var.city_cname_ay, new DialogInterface.OnClickListener() {
	 		public void onClick(DialogInterface dialog, int whichcountry) {

	 			// Index 0 does not reload: it sets the shared flags, with is_timer_run true, and
	 			// sets town_x and town_y to a single space.
	 			if(whichcountry != 0){
			 		Intent intent = new Intent();
					intent.setClass(this_context, news_list.class);
				    Bundle bundle = new Bundle();
				    bundle.putString("p", "news_city");
				    bundle.putString("city", my_var.city_ename_ay[whichcountry]);
				    intent.putExtras(bundle);

				    // finish comes before startActivity so the new list replaces this one.
				    finish();
					startActivity(intent);				
	 			}else{
		 			//用縣市座標還原
	 				static_var_g.is_city_check = 
	 					true;
		 			static_var.is_timer_run = 
		 					true;
	
			 			static_var_g.town_x = 
			 				" ";
			 			static_var_g.town_y = 
			 				" ";
	 			}
			 	

			}
         })
         
         .setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int which) {
    			// Cancel sets the same flags as index 0, except is_timer_run, which is false.
    			static_var_g.is_city_check = 
 					true;
		 			static_var.is_timer_run = 
		 				false;
	
			 			static_var_g.town_x = 
			 				" ";
			 			static_var_g.town_y = 
			 				" ";
			 	d.dismiss();
                 return;				
			}
        	 
         })
         
         .show();	
		
	}

	
}
