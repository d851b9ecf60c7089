/*
 * Shows a paged list of places around the device, in a scenic area, from a keyword search or among
 * partner shops, with the "p" extra choosing the mode. onCreate builds the header and buttons and
 * starts run_threat, whose get_html fetches one page into myHTML on a background thread. The
 * check_thread runnable polls on the main thread until is_read is set, then put_list splits the
 * reply into eight parallel lists that EfficientAdapter reads. The check_thread_bm runnable starts
 * run_threat_bm to fetch one thumbnail per id, in order, and handler_bm refreshes the list.
 * Scrolling near the end calls pre_load for the next page, while onResume starts the location
 * listeners and the address lookup behind the footer.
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
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class near_list extends ListActivity implements AbsListView.OnScrollListener {
	/**
	 * p picks the mode ("near", "scenic", "search", "near_vip" or "near_vip_ieb") and so the
	 * request get_html sends; city, town, town_code and k come from the extras and go into the
	 * request and the restart bundles.
	 */
	String p,city,town,town_code,k;
	/**
	 * Cached layout constants (fill parent and wrap content) used when adding views in code.
	 */
	int fp,wc;
	Context this_context;
	String scenic_cname;
	/**
	 * Raw reply for the latest page. The fetch thread writes it and put_list reads it on the main
	 * thread once is_read is true.
	 */
	String myHTML="";

	TextView mStatus;
	/**
	 * Index in list_id of the next id whose image get_bm fetches; it grows by one per fetch, so it
	 * tracks list_bm.size().
	 */
	int list_bm_count=0;
	LinearLayout lay_m,lay_loding,lay_main,lay_mid,lay_mid2,lay_footder;
	EfficientAdapter myAdapter;
	/**
	 * Parallel row lists. put_list adds to all eight in one pass, so they have equal length and
	 * one position names one row in each.
	 */
	List<String> list_id,list_cname,list_distance,list_is_xy_real,list_dis_sum,list_grade,list_grade_num,list_vip_content;
	/**
	 * One bitmap per id in id order; a failed fetch stores null so later positions stay aligned
	 * with list_id.
	 */
	List<Bitmap> list_bm;
	static_var my_var;
	String L3;
	TextView myTxtMe;
	db my_db;
	/**
	 * is_read is set by get_html when a fetch is done and cleared by pre_load. is_end becomes true
	 * once a reply is null or shorter than 10 characters, and then scrolling requests no more
	 * pages.
	 */
	volatile boolean is_read=false,is_end=false;
	// is_preload is true until check_thread has the first page, so scrolling cannot start a
	// second fetch of it.
	boolean is_preload=true,is_viewed=false;
	private Handler handler = new Handler();  
	run_threat my_threat;
	run_threat_bm my_threat_bm;
	/**
	 * True from the start of an image thread until get_bm finishes, so check_thread_bm runs one
	 * image fetch at a time.
	 */
	volatile boolean is_reading=false;
	/**
	 * Page number sent as "on". It starts at 0 and get_html raises it only after a usable reply,
	 * so the next fetch asks for the following page.
	 */
	int on;
	/**
	 * Set to 1 when any "vip" extra is present; row clicks then open web_view instead of
	 * L3_content, and restarts pass "vip" on.
	 */
	int vip=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_list);
		this_context=this;
		my_var=new static_var();
		Bundle bunde=getIntent().getExtras();
		// p is read without a null check and compared with equals throughout, so every caller must
		// supply it.
		p=bunde.getString("p");
		if (bunde.getString("city")!=null){
			city=bunde.getString("city");
		}
		if (bunde.getString("town")!=null){
			town=bunde.getString("town");
		}
		if (bunde.getString("k")!=null){
			k=bunde.getString("k");
		}
		if (bunde.getString("town_code")!=null){
			town_code=bunde.getString("town_code");
		}
		if (bunde.getString("scenic_cname")!=null){
			scenic_cname=bunde.getString("scenic_cname");
		}
		// Any non-null "vip" value counts; the restart bundles put "vip" only when vip is 1, so
		// the mode survives a restart.
		if (bunde.getString("vip")!=null){
			vip=1;
		}
		
		this_context=this;
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);   
	    int my_width   = dm.widthPixels;   
	    int my_height = dm.heightPixels;
	    
	    // Header sizes scale with screen width against a 480-pixel reference: at width 720,
	    // top_height is 105, the button height 75 and the button width 120.
	    double top_height=my_width/480d*70d;
	    double top_btn_height=top_height*5d/7d;
	    double top_btn_width=top_btn_height*8d/5d;
	    double footer_height=my_width/480d*83d;
	    double menu_height=my_width/480d*60d;
	    
		if (my_height>=1024){
			double main_height=my_height-top_height-footer_height-menu_height;
		}else {
			double main_height=my_height-top_height-footer_height-footer_height/2.4d-menu_height;
		}
		fp=LinearLayout.LayoutParams.FILL_PARENT;
		wc=LinearLayout.LayoutParams.WRAP_CONTENT;

		lay_main=(LinearLayout)findViewById(R.id.lay_near_main);        
        LinearLayout lay_top_tmp=(LinearLayout)findViewById(R.id.lay_top_near_list); 
       
        LinearLayout lay_top=new LinearLayout(this_context);
        lay_top.setBackgroundResource(R.drawable.top2); //放背景圖
        // The (int) cast drops the fraction, so a height of 105.6 becomes 105 pixels.
        lay_top_tmp.addView(lay_top,fp,(int)top_height); //top_h有自動捨去小數的問題

	    lay_top.setGravity(Gravity.RIGHT);

        
        Button btn_change=new Button(this);
        btn_change.setBackgroundResource(R.drawable.button_reload);
        btn_change.setOnClickListener(new Button.OnClickListener(){  
        	 @Override
        	 public void onClick(View arg0) {	
        		 Intent intent = new Intent();  
        		 intent.setClass(this_context,near_list.class);
	 			 Bundle bundle=new Bundle();
				 bundle.putString("p", p);
				 bundle.putString("k", k);
				 bundle.putString("city", city);
				 bundle.putString("town", town);
				 bundle.putString("town_code",town_code);
				 // Null is put when vip is 0, so the restarted list reads no vip extra and keeps
				 // vip at 0.
				 bundle.putString("vip",vip==1 ? "vip" : null);
	 			 intent.putExtras(bundle);
	 			 // Restarts this list with the same mode and place, so get_html builds a fresh
	 			 // first page. Only p, k, city, town, town_code and vip are passed on.
	 			 finish(); 
		         startActivity(intent);	 			 
	         }            
	     });
        LinearLayout.LayoutParams param0=new LinearLayout.LayoutParams((int)top_btn_width,(int)top_btn_height);
	    param0.topMargin=5;
	    param0.rightMargin=5;
        lay_top.addView(btn_change,param0);
        
        Button btn_search=new Button(this);
        btn_search.setBackgroundResource(R.drawable.button_search);
        btn_search.setOnClickListener(new Button.OnClickListener(){  
       	 @Override
       	 public void onClick(View arg0) {	
       		 // Marks this list in the shared back_activity field before the search screen opens.
       		 static_var_g.back_activity="near_list";
       		 Intent intent = new Intent();  
       		 intent.setClass(this_context,search.class);
	 		 Bundle bundle=new Bundle();
	 		 intent.putExtras(bundle);
		     startActivity(intent);	 		                 
        }            
    });
    lay_top.addView(btn_search,param0);
	    
	    lay_mid=(LinearLayout) findViewById(R.id.lay_mid_near_list);
	    lay_m=(LinearLayout) findViewById(R.id.lay_m_near_list);
                
        lay_footder=new LinearLayout(this_context);
 	    
 	    lay_loding=(LinearLayout) findViewById(R.id.lay_loding_news_list);
 	    TextView view=(TextView) findViewById(R.id.txt_loding_news_list);
 	    mStatus = (TextView)findViewById(R.id.status);
 	    // The loading panel from the layout is removed at once; pre_load builds and adds a fresh
 	    // one for each later page.
 	    lay_main.removeView(lay_loding);
 	    
 	    myTxtMe=new TextView(this);
 	    int blue_txt=getResources().getColor(R.color.blue_txt);
 	    int g_txt=getResources().getColor(R.color.g);
 	    myTxtMe.setTextColor(g_txt);
 	    // The footer text is set only once an address is known; re_new_city_text adds the footer
 	    // to the screen later.
 	    if (static_var.address!=null){
 	    	myTxtMe.setText("靠近:"+static_var.address);
 	    }
 	    int txt_pandding=(int) getResources().getDimension(R.dimen.txt_pandding);
 	    int txt_pandding_left=(int) getResources().getDimension(R.dimen.txt_pandding_left);
 	    
 	    myTxtMe.setPadding(txt_pandding_left,txt_pandding,0,0);
 	    
 	    lay_footder.setBackgroundColor(blue_txt);
 	    lay_footder.addView(myTxtMe);
 	    
 	   Button btn_index = (Button)findViewById(R.id.btn_index_near_list);
		 btn_index.setOnClickListener(new Button.OnClickListener(){  
        	 @Override
        	public void onClick(View arg0) {	
        		 Intent intent = new Intent();  
        		 // Opens the belmetor screen and finishes this list, so back does not return here.
        		 intent.setClass(near_list.this,belmetor.class);
		         startActivity(intent);
		         finish();
	         }            
		 });  
		 Button btn_map = (Button)findViewById(R.id.btn_index_near_map);
		 btn_map.setOnClickListener(new Button.OnClickListener(){  
			 @Override
        	 public void onClick(View arg0) {	
					static_var_g.back_activity="near_list";
	        		 Intent intent = new Intent();  
	        		 intent.setClass(near_list.this,map_view.class);
	        		 Bundle bundle=new Bundle();
		 			 // The map always opens in "near" mode, whatever mode this list is in.
		 			 bundle.putString("p", "near");
		 			 intent.putExtras(bundle);
		 			startActivity(intent);
		         }            
			 });  
		 Button btn_setup = (Button)findViewById(R.id.btn_index_near_setup);
		 btn_setup.setBackgroundResource(R.drawable.button_set);
		    btn_setup.setOnClickListener(new Button.OnClickListener(){  
        	 @Override
        	public void onClick(View arg0) {	
        		 	//show 多選項選單
        			mutiAlertDialog mdia=new mutiAlertDialog();
        			// Opens the category checklist; its confirm button restarts this list so the
        			// new filter applies.
        			mdia.get_muti_alertdialog(near_list.this);
		         }            
       });
		    // Search mode has no category setup button.
		    if (p.equals("search")){
		    	lay_mid.removeView(btn_setup);
		    }
		    
		 Button btn_scenic = (Button)findViewById(R.id.btn_index_near_scenic);
		 // In scenic mode this button only closes the list; in the other modes it stays hidden but
		 // still takes its space.
		 if (p.equals("scenic")){
			btn_scenic.setBackgroundResource(R.drawable.button_set); 
			btn_scenic.setOnClickListener(new Button.OnClickListener(){  
       		 @Override
       		public void onClick(View arg0) {	
       			 near_list.this.finish();
		     }            
			});
		 }else{
			 btn_scenic.setVisibility(Button.INVISIBLE); 
		    }


	    
	    // The lists must exist before the adapter is set, because getCount reads list_cname as
	    // soon as the list view asks.
	    this.list_cname = new ArrayList<String>();
	    // list_id and list_bm are shared with the image thread.
	    this.list_id = Collections.synchronizedList(new ArrayList<String>());
	    list_distance=new ArrayList<String>();
	    list_is_xy_real=new ArrayList<String>();
	    list_bm=Collections.synchronizedList(new ArrayList<Bitmap>());
	    list_dis_sum=new ArrayList<String>();
	    list_grade=new ArrayList<String>();
	    list_grade_num=new ArrayList<String>();
	    list_vip_content=new ArrayList<String>();
	           
        this.myAdapter=new EfficientAdapter(this);
        setListAdapter(myAdapter);
        getListView().setOnScrollListener(this);	    
        getListView().setOnItemClickListener(lvOnClick);  
        
	    get_search_bar();
	    

	    
	    // The first page fetch starts at once. check_thread first looks for it after 500 ms, and
	    // image polling starts after one second.
	    my_threat=new run_threat();
	    my_threat.run_start();
	    handler.postDelayed(check_thread,500); 
	    handler.postDelayed(check_thread_bm,1000);
	    get_city_town();
	    
	}

	@Override
	protected void onResume() {
		super.onResume();
		// is_exit is set by the exit menu item, so returning to a list after exit finishes it too.
		if (static_var_g.is_exit){
			finish();
		}
		my_var.get_city_town(this_context);
		// Looks up the address off the main thread; handler_msg then refreshes the footer.
		get_add_thread my_thread=new get_add_thread();
		my_thread.run_start();
		// Registers fresh listeners on every resume; onPause removes the pair stored in mgr, mll,
		// mgr_network and mll_network.
		gpsLocation my_gps=new gpsLocation();
		my_gps.start();
		
		static_var.is_exit=false;
		static_var.is_timer_run=false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		my_var.save_static_pref(this_context);
		// mgr and mll are set by gpsLocation.start in onResume, which always runs before onPause.
		this.mgr.removeUpdates(mll);
		this.mgr_network.removeUpdates(mll_network);
	}
	@Override
	protected void onStop() {
		super.onStop();
  		my_var.save_static_pref(this_context);
  	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the image poll is removed here; check_thread stops by itself once is_read is true.
		handler.removeCallbacks(check_thread_bm);
	}
  	@Override
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
  		return super.onKeyDown(keyCode, event);
  	}
  	
  	@Override  
    public boolean onCreateOptionsMenu(Menu menu) {
		
        // Item ids 0, 1, 2 and 5 match the cases in onOptionsItemSelected.
        menu.add(0,0,0,"關於");
        menu.add(0,1,1,"座標");
        // Item 5, a diagnostic dialog, is added only when static_var.email equals one fixed value.
        if (static_var.email!=null){
	        if (static_var.email.equals("temp@appdev.example")){
	        	menu.add(0,5,0,"管理");
	        }
        }
        menu.add(0,2,2,"離開");

        return super.onCreateOptionsMenu(menu);
    }
  	@Override
  	public boolean onOptionsItemSelected(MenuItem item) {
  			super.onOptionsItemSelected(item);
  			static_var my_var=new static_var();
            switch (item.getItemId()) {
            case 0:	
            	my_var.openOptionsDialog(this);            	
                break;
            case 1:
            	my_var.myLocationOpenOptionsDialog(this);
                break;
            case 2:
            	// Saves the current city and town and sets is_exit, which makes other lists finish
            	// in onResume.
            	my_var.set_city_town(static_var.city,static_var.city_cname,static_var.town,static_var.town_cname,this_context);
            	static_var_g.is_exit=true;
            	finish();
                break;
                
            case 5:	
            	// Shows coordinates, mode, postal code, city, town, fix type, address and shared
            	// status values in one dialog.
            	String addr=my_var.getAddress(this_context,static_var.x,static_var.y);
            	
            	new AlertDialog.Builder(this_context)
    	            .setTitle("關於我")
    	            .setMessage("我的座標\n經度" + static_var.x +"\n"+ "緯度"+static_var.y+"\np:"+p+"\n郵遞區號"+static_var.town_code+"\n"
    	            		+ "城市:"+ static_var.city_cname +"\n"+ "鄉鎮:"+ static_var.town_cname +"\n"+"定位方式:"+static_var.gps_type+"\n地址:"+addr+"\n"
    	            		+static_var_g.msg+"\n"
    	            		+"err:"+static_var.err+"\n"
    	            		+"ver_code:"+static_var_g.ver_code+"\n"
    	            		+"ad1_sw:"+static_var_g.ad1_sw)
    	            .setPositiveButton("確定", new DialogInterface.OnClickListener(){
    	            	public void onClick(DialogInterface dialoginterface, int i){
    	            	}})
    	            .show();
  	            break;
            }
  			return true;
  	}
	    
  	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	/**
	 * Made on the main thread, so the image thread's message refreshes the adapter on the UI
	 * thread.
	 */
	private Handler handler_bm = new Handler(){
	   	@Override
	   	public void handleMessage(Message msg)
	   	{
	   		super.handleMessage(msg);
	   		myAdapter.notifyDataSetChanged();  
	   		
		}
	};
	
    /**
     * Used only as a Runnable; each run_start launches a new thread that fetches exactly one image
     * and then posts to handler_bm.
     */
    public class run_threat_bm extends Activity implements Runnable{
		public void run_start(){
			Thread thread=new Thread(this);
			thread.start();
			 
		}

		@Override
		public void run() {
			get_bm();
			handler_bm.sendMessage(handler_bm.obtainMessage());
		}

    }
    
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 捲動時若已接近清單尾端，就向server要求下一頁資料
		int first = view.getFirstVisiblePosition();
		// Loads the next page when the rows from the first visible one to the end are no more than
		// one page size. With page_size=10, 25 rows and the first visible at 15, 25-15=10 triggers a load.
		// is_preload stops repeated triggers while a page is in flight.
		if (list_cname.size()-first<=static_var_g.page_size && !is_preload && !is_end){
			is_preload=true;
			pre_load();
		}
	}
	
	/**
	 * position indexes list_id directly, since the adapter builds its rows from the same position.
	 */
	AdapterView.OnItemClickListener lvOnClick =
		new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// back_activity names scenic_list in scenic mode and near_list in every other mode.
			if (p.equals("scenic")){
				static_var_g.back_activity="scenic_list";
			}else {
				static_var_g.back_activity="near_list";
			}
			// L3 keeps the clicked id; the refresh that follows redraws the rows.
			L3=list_id.get(position);
			myAdapter.notifyDataSetChanged();
			
			Intent intent = new Intent();  
            Bundle bundle=new Bundle();
            // The normal path passes the id, the mode as near_type and the place fields; the vip
            // path passes only the id with p "vipdis".
            if (vip==0){
	            bundle.putString("p","L3");
	            bundle.putString("near_type",p);
	            bundle.putString("L3",list_id.get(position));
	            bundle.putString("city", city);
			    bundle.putString("town", town);
			    bundle.putString("town_code",town_code);
				intent.putExtras(bundle);
				intent.setClass(this_context,L3_content.class); 
				startActivity(intent);
            }else{
            	bundle.putString("p","vipdis");
            	bundle.putString("L3",list_id.get(position));
				intent.putExtras(bundle);
            	intent.setClass(this_context,web_view.class); 
				startActivity(intent);	
            }

		}
	}; 
	//***************************************************************************************** 
	private Runnable check_thread = new Runnable(){ 
		   public void run(){ 
			   // Runs on the main thread. is_viewed makes a finished page show once, and lay_m is
			   // taken out of lay_main when a page is shown.
			   if(!is_viewed && is_read){
				   set_lay_mid_view();
				   if (lay_m!=null){
					   lay_main.removeView(lay_m);
				   }
				   
			   }
			   if (!is_read){
				   handler.postDelayed(this, 500);	
			   }else {
				   // Clearing is_preload lets onScrollStateChanged ask for the next page; it stays
				   // true while a fetch is running.
				   is_preload=false;
			   }
			 } 
		}; 
	//***************************************************************************************** 	
	private Runnable check_thread_bm = new Runnable(){ 
		   public void run(){ 
			   // list_bm fills one entry per id, in id order. A new image thread starts only when
			   // ids outnumber images and no fetch is running, so at most one fetch is active at a
			   // time. is_reading is set before the thread starts, so a fast fetch's clearing of it
			   // is not overwritten.
			   if (list_id.size()>list_bm.size()){
				   if (!is_reading){
					   my_threat_bm=new run_threat_bm();
					   is_reading=true;
					   my_threat_bm.run_start();
				   }
			   }
			   // Reschedules itself unconditionally, so it keeps polling for new ids for as long
			   // as it stays posted; onDestroy removes it.
			   handler.postDelayed(this, 100); 
		   }
	};
	//***************************************************************************************** 
	private void set_lay_mid_view(){
		// Appends the new page, drops the loading panel and shows a toast when the list has no ids
		// at all.
		put_list();
		myAdapter.notifyDataSetChanged();
		lay_main.removeView(lay_loding);
		if (list_id.size()<1){
			Toast.makeText(this,"查無資料",Toast.LENGTH_SHORT).show();
		}
		is_viewed=true;
   }
	
	public class run_threat extends Activity implements Runnable{
		public void run_start(){
			Thread thread=new Thread(this);
    			thread.start();
			 }

		@Override
		public void run() {
			get_html();
		}

	}

	/**
	 * Runs on the image thread. With 10 ids and 3 images it fetches the image for list_id index 3
	 * and appends it, or null if the fetch returns nothing.
	 */
	public void get_bm(){
		file_set my_file=new file_set(); 
		Bitmap myBM=my_file.getImgSource(getString(R.string.url_data)+"?p=L3_pic&L3="+list_id.get(list_bm_count));
	    if (myBM!=null){
	    	list_bm.add(myBM);
	    }else{
	    	list_bm.add(null);
	    }
  		list_bm_count++;
  		// Clearing is_reading last lets check_thread_bm start the next fetch only after this image
  		// is stored.
  		is_reading=false;
	}

	/**
	 * Runs on the fetch thread and does nothing while is_read is true; pre_load clears it first.
	 */
	public void get_html(){
		if (!is_read){
			String L1_str="";
			int j=0;
			// L1_str joins the menu_e_ay codes of the checked categories with commas; scenic mode
			// reads menu_def_ay2 and the others menu_def_ay. Flags true, false, true give "e0,e2".
			if (p.equals("scenic")){
				for(int i=0;i<static_var.menu_def_ay2.length;i++) {	
					if (static_var.menu_def_ay2[i]){
						if (j==0){
							L1_str=static_var.menu_e_ay[i];
							j++;
						}else {
							L1_str=L1_str+","+static_var.menu_e_ay[i];
						}
					}
				}	
			}else {
				for(int i=0;i<static_var.menu_def_ay.length;i++) {	
					if (static_var.menu_def_ay[i]){
						if (j==0){
							L1_str=static_var.menu_e_ay[i];
							j++;
						}else {
							L1_str=L1_str+","+static_var.menu_e_ay[i];
						}
					}
				}
			}
			file_set my_file=new file_set(); 
			String this_url="";
			
			// Every mode but search sends a GET with x, y, page size s and page on. "near_vip_ieb"
			// sends city instead of L1, and search POSTs p, x, y, L1, k and on with no page size.
			if (p.equals("near")){
				this_url=getString(R.string.url_data)+"?p=near_list&x="+static_var.x+"&y="+static_var.y+"&L1="+L1_str+"&s="+static_var_g.page_size+"&on="+on;
				Log.d("13",this_url);
				myHTML=my_file.getHTMLSource(this_url); 
				
			}else if (p.equals("scenic")){

				 
				// A non-empty town_code is used first; otherwise city alone when town is null,
				// else both city and town.
				if (town_code!=null && !town_code.equals(""))
				{
					this_url=getString(R.string.url_data)+"?p=scenic&x="+static_var.x+"&y="+static_var.y+"&L1="+L1_str+"&s="+static_var_g.page_size+"&on="+on+"&town_code="+town_code;	
				}else{
					
					if (town==null)
					{
						this_url=getString(R.string.url_data)+"?p=scenic&x="+static_var.x+"&y="+static_var.y+"&L1="+L1_str+"&s="+static_var_g.page_size+"&on="+on+"&city="+city;
					}else
					{
						this_url=getString(R.string.url_data)+"?p=scenic&x="+static_var.x+"&y="+static_var.y+"&L1="+L1_str+"&s="+static_var_g.page_size+"&on="+on+"&city="+city+"&town="+town;
					}
				}
				if (static_var_g.is_debug) Log.v("appdev",this_url);
				myHTML=my_file.getHTMLSource(this_url);				
			}else if (p.equals("search")){
				this_url=getString(R.string.url_data);
				String[] name_ay={"p","x","y","L1","k","on"};
				String[] value_ay={"search",static_var.x,static_var.y,L1_str,k,on+""};
				myHTML=my_file.getHTMLSourcePost(this_url,name_ay,value_ay);
			}else if (p.equals("near_vip")){
				this_url=getString(R.string.url_data)+"?p=near_vip&x="+static_var.x+"&y="+static_var.y+"&L1="+L1_str+"&s="+static_var_g.page_size+"&on="+on;
				myHTML=my_file.getHTMLSource(this_url);  
			}else if (p.equals("near_vip_ieb")){
				this_url=getString(R.string.url_data)+"?p=near_vip_ieb&x="+static_var.x+"&y="+static_var.y+"&city="+city+"&s="+static_var_g.page_size+"&on="+on;
				myHTML=my_file.getHTMLSource(this_url);  
			}
			if (static_var_g.is_debug) Log.d("appdev","this_url: "+this_url);
			// With an unknown p, myHTML keeps its value, which is empty at start, so is_end is
			// set.
			if (myHTML==null ){
				is_end=true;
			}else if (myHTML.length()<10){
				is_end=true;
			}else {
				on++;
			}
			// is_read is volatile and written last, so once check_thread reads it as true it also
			// sees the new myHTML and on.
			is_read=true;
		}
	}
	public void get_city_town(){
	}

	/**
	 * Removing and then re-adding keeps one footer at the bottom of lay_main; it is added again
	 * only while an address is known.
	 */
	public void re_new_city_text(){
    		lay_main.removeView(lay_footder);
    	    if (static_var.address!=null){
    	    	myTxtMe.setText("靠近"+static_var.address);
    	    	lay_main.addView(lay_footder);
    	    }
		}	
	//*************************************************************************************************	
	public void put_list(){
		try{
			if (myHTML!=null && myHTML.length() > 10){
				// The response is eight sections separated by "@": ids, names, distances,
				// coordinate flags, offer counts, grades, grade counts and partner text. Each
				// section is comma-separated, and entry i of every section belongs to the same
				// row; an empty last entry is kept. Any parsing exception is swallowed.
				String[] string_ay=myHTML.split("@",-1);
				String[] list_id_ay=string_ay[0].split(",",-1);
				String[] list_cname_ay=string_ay[1].split(",",-1);
				String[] list_distance_ay=string_ay[2].split(",",-1);
				String[] list_is_xy_ay=string_ay[3].split(",",-1);
				String[] list_dis_sum_ay=string_ay[4].split(",",-1);
				String[] list_grade_ay=string_ay[5].split(",",-1);
				String[] list_grade_num_ay=string_ay[6].split(",",-1);
				String[] list_vip_content_ay=string_ay[7].split(",",-1);				
				// Every section must have at least as many entries as the id section, or the page
				// is dropped before any row is added. All eight lists grow together, so one
				// position indexes the same row in each.
				for (String[] ay : new String[][]{list_cname_ay,list_distance_ay,list_is_xy_ay,list_dis_sum_ay,list_grade_ay,list_grade_num_ay,list_vip_content_ay}) {
					if (ay.length<list_id_ay.length) throw new ArrayIndexOutOfBoundsException(ay.length);
				}
				// With id section "5,9" and name section "A,B", row 0 gets 5 and A and row 1 gets
				// 9 and B, and the other six lists take their entry at the same index.
				for(int i=0;i<list_id_ay.length;i++) {
					list_id.add(list_id_ay[i]);
					list_cname.add(list_cname_ay[i]);
					list_distance.add(list_distance_ay[i]);
					list_is_xy_real.add(list_is_xy_ay[i]);
					list_dis_sum.add(list_dis_sum_ay[i]);
					list_grade.add(list_grade_ay[i]);
					list_grade_num.add(list_grade_num_ay[i]);
					list_vip_content.add(list_vip_content_ay[i]);
					
				}
				myAdapter.notifyDataSetChanged(); 
			}
		}catch(Exception e){
		}
       
	}
 //***************************************************************************************** 
	public void pre_load(){
       	// Builds a new loading panel at the bottom of lay_main each time the next page is needed.
       	ProgressBar progress=new ProgressBar(this);
       	lay_loding=new LinearLayout(this);
       	TextView txt_m=new TextView(this);
       	txt_m.setTextSize(30f);
       	txt_m.setText("資料讀取中...");

   	   	lay_loding.addView(progress);
   	   	lay_loding.addView(txt_m); 
   	   	lay_loding.setBackgroundColor(getResources().getColor(R.color.v20_bg));
   	   	lay_main.addView(lay_loding);
   	   	// Clearing both flags lets get_html fetch again and lets check_thread show the new page.
   	   	is_read=false;
   	   	is_viewed=false;
		// Each run_start starts a new Thread on the same Runnable, which fetches with the current
		// on.
		my_threat.run_start();
	    handler.postDelayed(check_thread,500); 
	}

 //***************************************************************************************** 
	
	public void get_search_bar(){
		
		// Adds one caption per condition that holds: keyword, scenic name, partner mode or
		// featured mode. A keyword search with a scenic name gets two captions.
		if (k!=null){
			LinearLayout.LayoutParams param0=new LinearLayout.LayoutParams(wc,wc);
		    param0.topMargin=0;
		    param0.leftMargin=5;
		    
		    TextView txt=new TextView(this);
		    txt.setTextColor(getResources().getColor(R.color.white));
 	    	txt.setText("搜尋關鍵字『"+k+"』");
 	    	
 	       LinearLayout lay_mid3=new LinearLayout(this);
	       lay_mid3.setOrientation(LinearLayout.VERTICAL);
	       lay_mid3.addView(txt,param0);
	       lay_mid2=(LinearLayout) findViewById(R.id.lay_mid2_near_list);
	       lay_mid2.addView(lay_mid3,fp,wc);
		}
		if (scenic_cname!=null){
			LinearLayout.LayoutParams param0=new LinearLayout.LayoutParams(wc,wc);
		    param0.topMargin=0;
		    param0.leftMargin=5;
		    
		    TextView txt=new TextView(this);
		    txt.setTextColor(getResources().getColor(R.color.white));
 	    	txt.setText("看景點『"+scenic_cname+"』的週邊");
 	    	
 	       LinearLayout lay_mid3=new LinearLayout(this);
	       lay_mid3.setOrientation(LinearLayout.VERTICAL);
	       lay_mid3.addView(txt,param0);
	       lay_mid2=(LinearLayout) findViewById(R.id.lay_mid2_near_list);
	       lay_mid2.addView(lay_mid3,fp,wc);
		}
		if (p.equals("near_vip")){
			LinearLayout.LayoutParams param0=new LinearLayout.LayoutParams(wc,wc);
		    param0.topMargin=0;
		    param0.leftMargin=5;
		    
		    TextView txt=new TextView(this);
		    txt.setTextColor(getResources().getColor(R.color.white));
 	    	txt.setText("看附近的特約店家");
 	    	
 	       LinearLayout lay_mid3=new LinearLayout(this);
	       lay_mid3.setOrientation(LinearLayout.VERTICAL);
	       lay_mid3.addView(txt,param0);
	       lay_mid2=(LinearLayout) findViewById(R.id.lay_mid2_near_list);
	       lay_mid2.addView(lay_mid3,fp,wc);
		}
		if (p.equals("near_vip_ieb")){
			LinearLayout.LayoutParams param0=new LinearLayout.LayoutParams(wc,wc);
		    param0.topMargin=0;
		    param0.leftMargin=5;
		    
		    TextView txt=new TextView(this);
		    txt.setTextColor(getResources().getColor(R.color.white));
 	    	txt.setText("看精選店家");
 	    	
 	       LinearLayout lay_mid3=new LinearLayout(this);
	       lay_mid3.setOrientation(LinearLayout.VERTICAL);
	       lay_mid3.addView(txt,param0);
	       lay_mid2=(LinearLayout) findViewById(R.id.lay_mid2_near_list);
	       lay_mid2.addView(lay_mid3,fp,wc);
		}
    

	}

	/**
	 * Reads the activity's parallel lists directly; getItem and getItemId return the position
	 * itself, and the list_id entry there is the real key.
	 */
	private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Bitmap mIcon1,mIcon2,def_bm,def_bm_a;

        public EfficientAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);

            // Icons bound to the rows.
            mIcon1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.scenic);
            mIcon2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.scenic);
            // def_bm is shown when an image fetch returned null; def_bm_a when the row's image has
            // not been fetched yet.
            def_bm =BitmapFactory.decodeResource(context.getResources(), R.drawable.not_photo);
            def_bm_a=BitmapFactory.decodeResource(context.getResources(), R.drawable.not_photo_a);  
  	    }

        /**
         * The number of items in the list is determined by the number of
         * names loaded so far.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount() {
        	return list_cname.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Make a view to hold each row.
         *
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         *      android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.near_list_item, null);

                // Creates a ViewHolder and store references to the children views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.text2 = (TextView) convertView.findViewById(R.id.text2);
                holder.text3 = (TextView) convertView.findViewById(R.id.text3);
                holder.text4 = (TextView) convertView.findViewById(R.id.text4);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.rating = (RatingBar) convertView.findViewById(R.id.rating);
                holder.lay_list_view=(LinearLayout) convertView.findViewById(R.id.lay_list_view);
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            int distance= Integer.parseInt(list_distance.get(position));
            String distance_des="";
            // The approximate prefix is added unless the current fix came from "gps" and the row's
            // coordinate flag is not "0".
            String list_is_xy_real_str=list_is_xy_real.get(position);
            if (!static_var.gps_type.equals("gps") || list_is_xy_real_str.equals("0")){
            	distance_des="約";	
            }	
            // Distances are metres: 1500 gives "1.5" with the kilometre unit, 800 gives "800" with
            // the metre unit.
            if (distance>=1000){
	            double distance_d = distance/1000d;
	            String distance_str = String.valueOf(distance_d)+"公里";
	            holder.text2.setText(distance_des+distance_str);
            }else{
	            String distance_str = String.valueOf(distance)+"公尺";
	            holder.text2.setText(distance_des+distance_str);
            }
            
            holder.text.setText(list_cname.get(position));
            // Positions at or past list_bm.size() have no fetched image yet.
            if (list_bm.size()<=position){
            	holder.icon.setImageBitmap(def_bm_a);
			}else {
				if (list_bm.get(position)!=null){
		            holder.icon.setImageBitmap(list_bm.get(position));
				}else {
					holder.icon.setImageBitmap(def_bm);
				}
			}
            
            holder.text3.setText("("+list_grade_num.get(position)+"筆評價)");
            String text4_str="";
            // The offer count shows only when it is not "0"; partner text is added only when it is
            // longer than 3 characters.
            if (!list_dis_sum.get(position).equals("0")){
	            text4_str ="優惠"+list_dis_sum.get(position)+"筆\n";	
            }
            if (list_vip_content.get(position)!=null && list_vip_content.get(position).length()>3){
            	text4_str =text4_str+"特約優惠:"+list_vip_content.get(position);	
            }
            holder.text4.setText(text4_str);
   	        // The grade string is parsed as a float and sets the star count.
   	        holder.rating.setRating(Float.parseFloat(list_grade.get(position)));
   	        list_id.get(position).equals(L3);
            
            return convertView;
        }

        class ViewHolder {
            TextView text;
            TextView text2;
            TextView text3;
            TextView text4;
            ImageView icon;
            RatingBar rating;
            LinearLayout lay_list_view;
        }
    }
	
	
	/**
	 * Set by gpsLocation.start on each resume and used by onPause to remove the listeners.
	 */
	public  LocationManager mgr;
	public  LocationManager mgr_network;
	public  MyLocationListener mll;
	public  MyLocationListener_network mll_network;
	String best;
    /**
     * Both managers come from the same location service. One listener follows the best enabled
     * fine-accuracy provider, if any, and the other the network provider, both with zero minimum
     * time and distance.
     */
    class gpsLocation {
    	public Location location;
    	public void start() {
    		mgr = (LocationManager) getSystemService(LOCATION_SERVICE);
            mll = new MyLocationListener();
            mgr_network = (LocationManager) getSystemService(LOCATION_SERVICE);
            mll_network = new MyLocationListener_network();
                      
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            best=mgr.getBestProvider(criteria, true);
    		if(best!=null){    		    
    		  mgr.requestLocationUpdates(best, 0, 0, mll);    		    
            }
    		mgr_network.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,mll_network);

    	}
    	/**
    	 * Builds a multi-line text of provider, latitude, longitude and altitude from a fix.
    	 */
    	public String showLocation(Location location) {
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
	/**
	 * Stores longitude as static_var.x and latitude as static_var.y as strings, which get_html
	 * puts in each request; the provider goes into gps_type, which the adapter checks for its
	 * approximate prefix.
	 */
	class MyLocationListener implements LocationListener {
		public void onLocationChanged(Location location) {						
			if (location != null) {
				static_var.x=Double.toString(location.getLongitude());
				static_var.y=Double.toString(location.getLatitude());
				static_var.gps_type=location.getProvider();
				get_city_town();
			}else{
	    		StringBuffer msg = new StringBuffer();
				msg.append("無法取得您位置\n請確認手機GPS功能是否開啟");
    			Toast.makeText(this_context,msg,Toast.LENGTH_LONG).show();   
			}

		}

		/**
		 * Shows a toast naming the last stored fix type.
		 */
		public void onProviderDisabled(String provider) {
	    	String msg="無法取得您位置\n請確認手機位置功能:"+static_var.gps_type+"是否開啟";
			Toast.makeText(this_context,msg,Toast.LENGTH_LONG).show();
		}

		public void onProviderEnabled(String provider) {
			
		}

		/**
		 * Shows the provider name and its numeric status in a toast.
		 */
		public void onStatusChanged(String provider, int status, Bundle extras) {
			String msg="位置:"+provider+","+status;
			Toast.makeText(this_context,msg,Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * Writes the same shared fields as MyLocationListener, so the latest fix from either provider
	 * wins.
	 */
	class MyLocationListener_network implements LocationListener {
		public void onLocationChanged(Location location) {						
			if (location != null) {
				static_var.x=Double.toString(location.getLongitude());
				static_var.y=Double.toString(location.getLatitude());
				static_var.gps_type=location.getProvider();
				get_city_town();
			}else{
	    		StringBuffer msg = new StringBuffer();
				msg.append("無法取得您位置\n請確認手機GPS功能是否開啟");
    			Toast.makeText(this_context,msg,Toast.LENGTH_LONG).show();   
			}

		}

		public void onProviderDisabled(String provider) {
	    	String msg="無法取得您位置\n請確認手機位置功能:"+static_var.gps_type+"是否開啟";
			Toast.makeText(this_context,msg,Toast.LENGTH_LONG).show();
		}

		public void onProviderEnabled(String provider) {
			
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}
	/**
	 * Runs on the main thread; what 1 comes from get_add_thread and refreshes the footer.
	 */
	private Handler handler_msg = new Handler(){
		   	@Override
		   	public void handleMessage(Message msg) {
		   		super.handleMessage(msg);
		   		switch(msg.what){
		   		case 1:	    		
		   			re_new_city_text();
		   			break;
		   		}
		   	}
	};
	
	
    /**
     * Runs the address lookup off the main thread. The returned string is not kept; the footer is
     * refreshed from static_var.address afterwards.
     */
    public class get_add_thread extends Activity implements Runnable{
		public void run_start(){
			Thread thread=new Thread(this);
			thread.start();
			 
    	}

		@Override
		public void run() {
			my_var.getAddress(this_context,static_var.x,static_var.y);
			Message msg= new Message();
			msg.what=1;
			handler_msg.sendMessage(msg);
		}

    }
	/**
	 * Lists every category with a checkbox backed by the shared flag array that get_html reads for
	 * this mode.
	 */
	public class mutiAlertDialog {
		    
		    void get_muti_alertdialog(Context context){   
		            AlertDialog.Builder mutiDialog=new AlertDialog.Builder(context);   
		            mutiDialog.setTitle("請選擇要顯示的分類");  
		            if (p.equals("scenic")){
		                mutiDialog.setMultiChoiceItems(static_var.menu_c_ay,static_var.menu_def_ay2,new DialogInterface.OnMultiChoiceClickListener() {
		                		    @Override
		                		    public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
		                		    	// Each toggle is written into the shared array at once,
		                		    	// before either button is pressed.
		                		    	static_var.menu_def_ay2[whichButton]=isChecked;
		                		    }   
		                });   
		            }else {
		                mutiDialog.setMultiChoiceItems(static_var.menu_c_ay,static_var.menu_def_ay,new DialogInterface.OnMultiChoiceClickListener() {
		        		    @Override
		        		    public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
		        		    	static_var.menu_def_ay[whichButton]=isChecked;
		        		    }   
		        		});   
		            }
		            
		            mutiDialog.setPositiveButton("確定",new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	// Restarts the list with the same mode and place so get_html builds L1
		                	// from the new flags; unlike the reload button, this bundle carries no
		                	// k.
		                	Intent intent = new Intent();  
			       			 intent.setClass(near_list.this,near_list.class);
			       			 Bundle bundle=new Bundle();
			       			 bundle.putString("p",p);
			       			 bundle.putString("city", city);
			       			 bundle.putString("town", town);
			       			 bundle.putString("town_code",town_code);
			       			 bundle.putString("vip",vip==1 ? "vip" : null);
			       			 intent.putExtras(bundle);
			 	             startActivity(intent);
				       	        
				       	    finish();
		                    }   
		            });   
		            mutiDialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {   
		                        @Override   
		                        public void onClick(DialogInterface dialog, int which) {   
		                        }   
		            });   
		            mutiDialog.show();   
		    }
	}
}
