/*
 * A list screen that loads pages of "dis" or "act" items from the server and shows each row with a
 * name, an L3 name, a date and a picture. A worker thread runs get_html, which fetches one page
 * into myHTML and then sets is_read. check_thread, polling on the main thread, passes that page to
 * put_list and refreshes the adapter. Scrolling near the end calls pre_load, which repeats the
 * cycle for the next page. A second poller, check_thread_bm, fetches pictures one at a time on
 * other threads through get_bm, and handler_bm refreshes the rows as each arrives. The flags
 * is_read, is_viewed, is_preload, is_end and is_reading keep these threads and pollers in step.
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
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own scroll listener, so onScrollStateChanged can start the next page load.
 */
public class act_list extends ListActivity implements AbsListView.OnScrollListener { 
	/**
	 * Values held in p_int. get_html sets p_int from p, and that choice sets the button labels and
	 * the parameters passed to later screens.
	 */
	final int TAG_DIS = 1;
	final int TAG_ACT = 2;
	/**
	 * p is the list kind taken from the intent. get_html derives p_str, p_city_str, p_all_str and
	 * btn_str from it. myHTML holds the latest page reply and is written on the page thread.
	 */
	String city,p ,p_str,p_city_str,p_all_str,btn_str,myHTML,pass_id;
    /**
     * These five lists are aligned by index, with one entry per row, and put_list appends to all
     * of them in step.
     */
    List<String> list_L3,list_date,list_cname,list_id ,list_L3_cname;
    /**
     * Gets one entry per row, in row order, with null for a row whose picture could not be
     * fetched. Its size is the number of rows already tried.
     */
    List<Bitmap> list_bm;  
    static_var my_var;
    static_var_g my_var_g;
    SlowAdapter mySlowAdapter;
    LinearLayout lay_main,lay_footer,lay_m,lay_loding,lay_mid;
    Button btn_city,btn_all,btn_more;
    TextView txt_top;
	ProgressBar prs_loding;
	Context this_context;
	double btn_w,btn_h;
	run_threat my_threat;
	run_threat_bm my_threat_bm;
	/**
	 * on is the page number sent as "on". It starts at 0 and advances after each reply that is not
	 * the end marker. p_int stays 0 until get_html sets it.
	 */
	int on,p_int;
	int first; 			
	/**
	 * True while a picture thread is running. check_thread_bm sets it and get_bm clears it.
	 */
	volatile boolean is_reading ;
	private boolean mBusy = false;	
	/**
	 * Set by the page thread once myHTML holds the reply, and cleared by pre_load before the next
	 * fetch. It is volatile and written after myHTML, so a main-thread read that sees it true also
	 * sees the new reply.
	 */
	volatile boolean is_read = false;
	/**
	 * True once the current page has been put into the list, so check_thread adds each page only
	 * once.
	 */
	boolean is_viewed = false;
	// True until check_thread has the first page, so scrolling cannot start a second fetch of it.
	boolean is_preload = true;
	volatile boolean is_end=false;
	boolean is_test=false;
	private TextView mStatus;
	/**
	 * Created on the main thread, so check_thread and check_thread_bm run there and may touch
	 * views.
	 */
	private Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.news_list); 
		Bundle bunde = this.getIntent().getExtras();
		my_var = new static_var();
		my_var_g = new static_var_g();
		p = bunde.getString("p");
		// "act_city", and "dis_all" and "act_all" of the 全國 button, are kept; any other value
		// becomes "dis_city". The extras must carry "p", or equals throws.
		if(p.equals("act_city")){
			p ="act_city";
		}
		else if(!p.equals("dis_all") && !p.equals("act_all")){
			p ="dis_city";
		}
		// The city extra is optional. Without it, the city held by static_var is used.
		if(bunde.getString("city")!=null){
			city = bunde.getString("city");	
		}
		else{
			city = my_var.city;
		}
		myHTML ="";
		// list_bm and list_L3 are shared with the picture thread.
		list_bm = Collections.synchronizedList(new ArrayList<Bitmap>()); 
		// The remaining lists are written by put_list and read by the adapter and check_thread_bm,
		// all on the main thread.
		list_cname= new ArrayList<String>();
		list_L3_cname= new ArrayList<String>();
        list_L3 = Collections.synchronizedList(new ArrayList<String>());
        list_id = new ArrayList<String>();
        list_date = new ArrayList<String>();
        this_context =this;
    	pass_id = "";	
    	list_bm_count=0;
    	is_reading = false;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		static_var_g.m_width=dm.widthPixels;
		static_var_g.m_height=dm.heightPixels;
		my_var_g.set_size(this_context);
		set_view();
		// check_thread waits for the first page. The picture poller starts later and then keeps
		// reposting itself.
		handler.removeCallbacks(check_thread);
		handler.postDelayed(check_thread,500);
		handler.postDelayed(check_thread_bm,1000);
	}
    private void set_view(){	
    	double my_scal = static_var_g.m_width/480.0 * 83.0;
    	double my_h = static_var_g.m_height - (2.5  * static_var_g.top_height);
    	// Each of the four footer buttons gets a quarter of the width and the top bar's height.
    	// For example, a 480 px wide screen gives 120 px buttons.
    	btn_w = static_var_g.m_width/4.0;
    	btn_h = static_var_g.top_height;
    	lay_main = (LinearLayout) findViewById(R.id.lay_main_news_list);
    	lay_mid = (LinearLayout) findViewById(R.id.lay_mid_news_list);
    	lay_m = (LinearLayout) findViewById(R.id.lay_m_news_list);
    	lay_loding = (LinearLayout) findViewById(R.id.lay_loding_news_list);
    	TextView txt_loding = (TextView) findViewById(R.id.txt_loding_news_list);
    	mStatus = (TextView) findViewById(R.id.status);
   	 	// The layout's own loading view is dropped here. pre_load adds a fresh one for each later
   	 	// page.
   	 	lay_main.removeView(lay_loding);
    	TextView my_txt = new TextView (this);
        mySlowAdapter = new SlowAdapter(this);
        setListAdapter(mySlowAdapter);
        getListView().setOnScrollListener(this);
        
        int blue_txt = this.getResources().getColor(R.color.blue_txt);
        int g = this.getResources().getColor(R.color.g);		
        int px1 = (int)getResources().getDimension(R.dimen.txt_pandding);
        int px2 = (int)getResources().getDimension(R.dimen.txt_pandding_left);
        my_txt.setTextColor(blue_txt);
        prs_loding = (ProgressBar) findViewById(R.id.prs_loding_news_list);
        Button btn_index = new Button(this_context);
		btn_index.setText("首頁");
		btn_index.setBackgroundResource(R.drawable.button_set);
		btn_index.setTextColor(this.getResources().getColor(R.color.black));
		lay_mid.addView(btn_index);
		btn_index.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(this_context,belmetor.class );   				 
				startActivity(intent);
			}
		});
        // Starts the first page fetch on a worker thread, and check_thread picks up its result.
        my_threat = new run_threat();
        my_threat.run_start() ;
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,  int position, long arg3) {
				// Positions match list_id and list_L3 because put_list fills them in step.
				// web_view receives p_str ("dis" or "act"), the row id and its L3.
				pass_id =list_id.get(position); 
				static_var_g.back_activity = "card_list"; 
				static_var_g.back_activity_p = p;
				static_var.L3 =list_L3.get(position); 
				mySlowAdapter.notifyDataSetChanged();    
				Intent intent = new Intent();
				Bundle bundle = new Bundle();	
				bundle.putString("p", p_str);
				bundle.putString("id", list_id.get(position));
				bundle.putString("L3", list_L3.get(position)); 
				intent.putExtras(bundle);
				intent.setClass(this_context,web_view.class );   				 
				startActivity(intent);
			}
		});
        set_view_footer();
    }
    private void set_lay_mid_view(){
    	// Runs on the main thread from check_thread once is_read is true, and appends the fetched
    	// page.
    	put_list();
        mySlowAdapter.notifyDataSetChanged();
        lay_main.removeView(lay_loding);
        if((myHTML==null || myHTML.length()<2) && p.equals("news")){
        	Toast.makeText(this,	"查無"+my_var.town_cname +"新聞，改查"+	my_var.city_cname +"新聞", Toast.LENGTH_LONG).show();
    		Intent intent = new Intent();
    		intent.setClass(this_context, news_list.class);
    		Bundle	bunde = new Bundle();
    		bunde.putString("p", p_city_str);
    		intent.putExtras(bunde);
    		startActivity(intent);
        }
	    // Marks the page as shown, so check_thread will not add it again.
	    is_viewed=true;
	    // The city and 全國 buttons are made once, when the first page arrives. Their labels use
	    // btn_str, which get_html set before is_read. A null city name gives "縣市" plus btn_str.
	    if (btn_city == null){
			btn_city = new Button(this);
			String city_cname = my_var.get_city_cname(city);
			if(city_cname!=null){
				btn_city.setText (city_cname + btn_str);
			}
			else{
				btn_city.setText ("縣市" + btn_str);
			}
			btn_city.setBackgroundResource(R.drawable.button_set);
			btn_city.setTextColor(this.getResources().getColor(R.color.black));
			lay_mid.addView(btn_city);
			btn_city.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					change_city_list(this_context );
				}
			 });
	    }
	    if (btn_all == null ){
	    	btn_all= new Button(this);
	    	btn_all.setBackgroundResource(R.drawable.button_set);
	    	btn_all.setTextColor(this.getResources().getColor(R.color.black));
	    	btn_all.setText ("全國" + btn_str);
	    	lay_mid.addView(btn_all);
	    	btn_all.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(this_context, act_list.class);
					Bundle	bunde = new Bundle();
					// Opens a new act_list of the same kind with no city. p_all_str is "dis_all"
					// or "act_all".
					bunde.putString("p", p_all_str);
					intent.putExtras(bunde);
					startActivity(intent);
				}
		 	 });
	    }
    }
    private void set_view_footer(){
    	lay_footer = new LinearLayout(this);
		lay_footer.setOrientation(LinearLayout.HORIZONTAL);
		lay_footer.setBackgroundResource(R.color.foot_bg);
		lay_main.addView(lay_footer, static_var_g.fp,(int) static_var_g.top_height);
 		Button btn_near = new Button(this);
 		btn_near.setBackgroundResource(R.drawable.button_footer_2_near);
 		btn_near.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { 
				 Intent intent = new Intent();
				 intent.setClass(this_context, near_list.class);  
				 Bundle	bunde = new Bundle();
				 bunde.putString("p", "near");
				 intent.putExtras(bunde);
				 startActivity(intent);
			}
		 });
 		lay_footer.addView(btn_near,(int) btn_w, (int) btn_h);
		Button btn_map = new Button(this);
		btn_map.setBackgroundResource(R.drawable.button_footer_2_map);
		btn_map.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { 
				 Intent intent = new Intent();
				 intent.setClass(this_context, map_view.class);  
				 Bundle	bunde = new Bundle();
				 bunde.putString("p", "near");
				 intent.putExtras(bunde);
				 startActivity(intent);
			}
		 });
		lay_footer.addView(btn_map,(int) btn_w, (int) btn_h);
        Button btn_vip_ieb = new Button(this);
        btn_vip_ieb.setBackgroundResource(R.drawable.button_footer_2_vip_ieb);
        btn_vip_ieb.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { 
				 Intent intent = new Intent();
				 intent.setClass(this_context, vip_ieb.class);  
				 startActivity(intent);
			}
		 });
		lay_footer.addView(btn_vip_ieb,(int) btn_w, (int) btn_h);
		Button btn_vip_card= new Button(this);
		btn_vip_card.setBackgroundResource(R.drawable.button_footer_2_vip_card);
		btn_vip_card.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {   
				 Intent intent = new Intent();
				 intent.setClass(this_context, vip_card_def.class);  
				 startActivity(intent); 
			}
		 });
		lay_footer.addView(btn_vip_card,(int) btn_w, (int) btn_h);
     } 
    
    @Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// first is refreshed on every state change, before the paging check below uses it.
		first = view.getFirstVisiblePosition(); 
		switch(scrollState){
			case SCROLL_STATE_IDLE : mBusy = false;
					 break;
			case SCROLL_STATE_TOUCH_SCROLL : mBusy = true;
			 		break;
			case SCROLL_STATE_FLING : mBusy = true;
			 		break;
		}
		// Loads the next page when the rows left from the first visible one drop to page_size or
		// fewer. For example, with 30 rows, page_size = 10 and first = 20, 30 - 20 = 10 triggers a
		// load. This stops once a "@" reply sets is_end.
		if(list_cname.size()-first <=static_var_g.page_size &&  !is_preload && is_end==false ){
			// Set before pre_load, so scroll events during the fetch start nothing more.
			// check_thread clears it once the page has arrived.
			is_preload = true; 
			pre_load(); 
		}
	}
	/**
	 * Runs on a picture thread. It fetches the picture of row list_bm_count using that row's L3
	 * with p=L3_pic, and appends exactly one entry to list_bm. Each call also advances
	 * list_bm_count by one, so the count stays equal to list_bm's size.
	 */
	public void get_bm() {  
		file_set my_file = new file_set(); 
		Bitmap myBM ;
		try {
				// For example, with three pictures stored, list_bm_count is 3 and the fourth row's
				// L3 is requested.
				myBM = my_file.getImgSource( getString(R.string.url_data) +"?p=L3_pic&L3=" + list_L3.get(list_bm_count)); 
				if(myBM!=null){
					list_bm.add(myBM);
				}
				 else{
					 list_bm.add(null);
				 }

			} catch (Exception e) {
				list_bm.add(null);
			}
	
        // The index advances even when the fetch throws, with a null stored for the row, so each
        // row gets one attempt.
        list_bm_count++;
        // Clearing the flag lets check_thread_bm start the next picture fetch.
        is_reading=false;
	}
	/**
	 * The index of the next row whose picture is to be fetched. onCreate resets it to 0.
	 */
	int  list_bm_count;
	/**
	 * Runs on the page thread. It does nothing while is_read is true, so each pre_load fetches one
	 * page.
	 */
	public void get_html() { 
		if(is_read==false){
			file_set my_file = new file_set(); 
			String this_url ="";
			// The city kinds add the intent's city, and the all kinds add no place. s is page_size
			// and on is the page counter.
			if(p.equals("dis")){
				p_int =TAG_DIS;			
				this_url =getString(R.string.url_data) +"?p=dis&s=" +static_var_g.page_size +"&on=" +on +"&city=" +my_var.city+"&town=" +  my_var.town;
			}
			else if(p.equals("dis_city")){
				p_int =TAG_DIS;
				this_url =getString(R.string.url_data) +"?p=dis&s=" +static_var_g.page_size +"&on=" +on +"&city=" +city;
			}
			else if(p.equals("dis_all")){
				p_int =TAG_DIS;
				this_url =getString(R.string.url_data) +"?p=dis&s=" +static_var_g.page_size +"&on=" +on;
			}
			else if(p.equals("act")){
				 p_int = TAG_ACT;
				 this_url =getString(R.string.url_data) +"?p=act&s=" +static_var_g.page_size +"&on=" +on +"&city=" + my_var.city+"&town=" +my_var.town ;
			}
			else if(p.equals("act_city")){
				p_int = TAG_ACT;
				this_url =getString(R.string.url_data) +"?p=act&s=" +static_var_g.page_size +"&on=" +on+"&city=" +city;
			}
			else if(p.equals("act_all")){
				p_int = TAG_ACT;
				this_url =getString(R.string.url_data) +"?p=act&s=" +static_var_g.page_size +"&on=" +on ;
			}
			// p_str is passed to web_view, p_all_str to the 全國 button, and btn_str to both button
			// labels.
			if(p_int == TAG_DIS){
				p_str ="dis";
				btn_str ="優惠";
				p_city_str="dis_city";
				p_all_str="dis_all";
			}
			else if(p_int == TAG_ACT){
				p_str ="act";
				btn_str ="活動";
				p_city_str="act_city";
				p_all_str="act_all";
			}
			// A blocking network call, which is why this runs off the main thread.
			myHTML = my_file.getHTMLSource(this_url);
			// A null reply ends paging just as "@" does, and on does not advance.
			if(myHTML==null || myHTML.equals("@")){
				is_end = true;
			}
			else{
				on++; 
			}
			// Set last, after myHTML and the labels, so check_thread sees the whole page state.
			is_read = true;
		}
	} 
	public void put_list() {
		String myHTML_ay[];
		String list_id_ay[];
		String list_cname_ay[];
		String list_L3_ay[];
		String list_date_ay[];
		String list_L3_cname_ay[];
		// The reply holds five "@"-separated sections: ids, names, L3, dates and L3 names. Each is
		// a comma list aligned by index. For example, "1,2@A,B@x,y@d1,d2@c1,c2" adds two rows, and
		// "1,2@A,B@x,y@d1,d2@c1," two rows, the second with an empty L3 name. The id count sets the
		// row count. A shorter section throws before any row is added and is only logged.
		if (myHTML != null && !myHTML.equals("@")) {
			try {
				myHTML_ay = myHTML.split("@", -1);
				list_id_ay = myHTML_ay[0].split(",", -1);
				list_cname_ay = myHTML_ay[1].split(",", -1);
				list_L3_ay = myHTML_ay[2].split(",", -1);
				list_date_ay = myHTML_ay[3].split(",", -1);
				list_L3_cname_ay = myHTML_ay[4].split(",", -1);
				for (String[] ay : new String[][] { list_cname_ay, list_L3_ay, list_date_ay, list_L3_cname_ay }) {
					if (ay.length < list_id_ay.length) throw new ArrayIndexOutOfBoundsException(ay.length);
				}
				for (int i = 0; i < list_id_ay.length; i++) {
					list_id.add(list_id_ay[i]);
					list_cname.add(list_cname_ay[i]);
					list_L3_cname.add(list_L3_cname_ay[i]);
					list_L3.add(list_L3_ay[i]);
					list_date.add(list_date_ay[i]);
				}
				
				mySlowAdapter.notifyDataSetChanged();
			} catch(Exception e) {
				if (static_var_g.is_debug)
					Log.i("dev_user", "put_list:" + e.toString());
			}
		}
	}
	/**
	 * Runs on the main thread from the scroll listener. It shows a loading row, clears is_read and
	 * is_viewed, starts a new page fetch and restarts check_thread polling.
	 */
	public void pre_load(){
		ProgressBar progress = new ProgressBar (this_context);
		lay_loding= new LinearLayout(this);
		TextView txt_m = new TextView(this);
		txt_m.setTextSize(30);
		txt_m.setText("資料讀取中...");
		lay_loding.addView(progress);
		lay_loding.addView(txt_m);
		lay_loding.setBackgroundColor(getResources().getColor(R.color.v20_bg));
		// set_lay_mid_view removes this loading row when the page arrives.
		lay_main.addView(lay_loding); 
		is_read=false;
		is_viewed=false;
		my_threat.run_start() ;
		handler.postDelayed(check_thread,500);
	}
    /**
     * The row count follows list_cname. Each row takes its texts from the aligned lists and its
     * picture from list_bm.
     */
    private class SlowAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Bitmap  def_bm,def_bm_a;
        private Context mContext;
        public SlowAdapter(Context context) {
        	 mContext = context;
        	 mInflater = LayoutInflater.from(context);  
         	 // Decoded once. def_bm_a marks rows whose picture has not been tried yet, and def_bm
         	 // marks rows whose fetch gave null.
         	 def_bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.not_photo);  
         	 def_bm_a = BitmapFactory.decodeResource(context.getResources(), R.drawable.not_photo_a);  
        }
        public int getCount() {
            return list_cname.size();
        }
        /**
         * Rows are looked up by position in the lists, so the position itself serves as item and
         * id.
         */
        public Object getItem(int position) {
            return position;
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A reused row view brings its holder in the tag, so children are looked up only when
            // a view is first inflated.
            if (convertView == null) {
                holder = new ViewHolder(); 
                convertView = mInflater.inflate(R.layout.act_list_item, null);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.text2 = (TextView) convertView.findViewById(R.id.text2);
                holder.text3 = (TextView) convertView.findViewById(R.id.text3);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon); 
                holder.lay_list_view = (LinearLayout) convertView.findViewById(R.id.lay_list_view); 
                convertView.setTag(holder);
            } 
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            Boolean pass_ck = list_id.get(position).equals(pass_id);
            // list_bm fills in row order, so a size at or below position means this row has not
            // been tried. For example, with five pictures, position 5 shows def_bm_a.
            if (list_bm.size() <= position) {
            	holder.icon.setImageBitmap(def_bm_a);
            }
            else{
            	if(list_bm.get(position)!=null){
            		holder.icon.setImageBitmap(list_bm.get(position));  
            	}
            	else{
            		holder.icon.setImageBitmap(def_bm);
            	}
            }
            holder.text.setText(list_cname.get(position));
            holder.text2.setText(list_L3_cname.get(position));
            holder.text3.setText(list_date.get(position));
            return convertView;
        }
     }
    /**
     * Caches a row's child views so getView can reuse them through the view's tag.
     */
    class ViewHolder {
		LinearLayout lay_list_view;
    	TextView text;
        TextView text2;
        TextView text3;
        ImageView icon;
    }
	@Override
	protected void onResume() {

		super.onResume();
		// Menu item 2 sets is_exit, so an act_list resumed after that finishes itself.
		if (static_var_g.is_exit) {
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(check_thread_bm);
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// Back opens belmetor and closes this screen. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this_context,belmetor.class );   				 
			startActivity(intent);
			finish();
			bRet = true;
		} else
			bRet = super.onKeyDown(keyCode, event);
		return bRet;
	} 
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         // Item ids 0, 1 and 2 match the cases in onOptionsItemSelected.
         menu.add(0, 0, 0, "關於");
		 menu.add(0, 1, 1, "座標");
         menu.add(0, 2, 2, "離開");
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item); 
		static_var my_var = new static_var();
        switch (item.getItemId()) {
        case 0:  
        	my_var.openOptionsDialog(this_context);
			break;
		case 1:
			my_var.myLocationOpenOptionsDialog(this_context);
    			break;
		case 2: 
				// Set before finishing, so act_list screens resumed later also finish.
				static_var_g.is_exit = true;
	            finish(); 
	            break;
        } 
        return true;
    }
    public void change_city_list(Context context){
	 	// Items come from city_cname_ay, and the choice reads city_ename_ay at the same index, so
	 	// the two arrays must align.
	 	new AlertDialog
		 .Builder(context)
		 .setTitle("請選擇縣市")
		 .setItems(my_var.city_cname_ay, new DialogInterface.OnClickListener(){				 		
			  @Override
			  public void onClick(DialogInterface dialog, int which){ 
				   // Entry 0 opens no list. It sets shared flags and sets town_x and town_y to a
				   // single space. For example, choosing entry 3 opens act_list with
				   // city_ename_ay[3].
				   if(which!=0){
					   Intent intent = new Intent();
					   intent.setClass(this_context, act_list.class);
					   Bundle	bunde = new Bundle();
					   // Keeps the list kind: TAG_DIS gives "dis_city", anything else gives
					   // "act_city".
					   if(p_int == TAG_DIS){
					   bunde.putString("p", "dis_city");
					   }
					   else{
						   bunde.putString("p", "act_city");
					   }
					   bunde.putString("city", my_var.city_ename_ay[which]);
					   intent.putExtras(bunde);
					   startActivity(intent);
				   }	
				   else{
					   static_var_g.is_city_check =  true;
					   static_var.is_timer_run = true;
					   static_var_g.town_x=" ";
					   static_var_g.town_y=" ";
				   }
			  }
		 }
		 )
		 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface d, int which) {
				  // Sets the same flags as entry 0, except that is_timer_run is false.
				  static_var_g.is_city_check =  true; 
				  static_var.is_timer_run = false;
				  static_var_g.town_x=" ";
				  static_var_g.town_y=" ";
				  d.dismiss();
			  }
		 }).show();
    }
	/**
	 * Used through its Runnable side. Each run_start call starts a new thread running get_html,
	 * and pre_load calls it again for later pages.
	 */
	public class run_threat extends Activity implements Runnable{
		public void run_start() {
			Thread    thread  = new Thread(this);
			thread.start(); 
		}
		@Override
		public void run() {	    		
			   get_html(); 
		}
	} 	
	/**
	 * check_thread_bm creates one of these for each picture fetch.
	 */
	public class run_threat_bm extends Activity implements Runnable{
		public void run_start() {
			Thread    thread  = new Thread(this);
			thread.start(); 
		}
		@Override
		public void run() {	    		
			   get_bm(); 
			   // handler_bm was created on the main thread, so the adapter refresh after each
			   // picture happens there.
			   handler_bm.sendMessage(handler_bm.obtainMessage());
		}
	}
	private Handler handler_bm = new  Handler(){
		public void handleMessage(Message msg){
				super.handleMessage(msg);
				mySlowAdapter.notifyDataSetChanged();    
		} 
	}; 
 	/**
 	 * Polls every 500 ms until is_read is true, then adds the page and stops.
 	 */
 	private Runnable check_thread = new Runnable() { 
		public void run() {  
			// Adds the page once, because set_lay_mid_view sets is_viewed.
			if(!is_viewed && is_read){
				set_lay_mid_view();
				if(lay_m!=null){
					lay_main.removeView(lay_m);  
				}
			} 
			if(!is_read){
				handler.postDelayed(this,500);		    				
			}else{
				// With the page in place, polling stops and scrolling may request the next page.
				is_preload = false;
			}
		}  
    };
 	private Runnable check_thread_bm = new Runnable() { 
 		public void run() {  
			// Polled every 100 ms for the life of the screen; onDestroy removes it. It starts one
			// picture fetch at a time, only while there are more rows than pictures and no fetch
			// is already running. Pictures therefore arrive in row order. is_reading is set before
			// the thread starts, so a fast fetch's clearing of it is not overwritten.
			if(list_id.size()> list_bm.size()  && !is_reading){ 
				my_threat_bm = new run_threat_bm();
				is_reading = true;
				my_threat_bm.run_start();
			}
			handler.postDelayed(this,100);		    				
		}  
    };
}
