/*
 * Shows a gallery of images whose sources arrive as one comma-separated extra, with a large
 * ImageSwitcher showing the selected image. onCreate splits the list and starts one worker per
 * entry. Each worker calls the synchronized get_bm, which loads the next unread entry and appends
 * an ImageView to images, then posts a message so handler_msg refreshes the Gallery adapter on the
 * main thread. images is shared by the workers, the adapter and onItemSelected, and after a
 * rotation it is handed to the new instance so loading resumes from its size. Loading continues
 * only while static_var_g.this_activity names this page; onResume sets it and onPause clears it.
 */
package tw.belmetor.m;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

public class album extends Activity 
		implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {

	/**
	 * Value written to static_var_g.this_activity while this page is in front; get_bm compares
	 * against it to stop loading once another page is current.
	 */
	final String THIS_PAGE = "album";
	
	String album_str;
	/**
	 * Image sources split from album_str on commas; String.split drops trailing empty entries, so
	 * "a,b," gives two entries.
	 */
	String[] album_ay;
	
	String L3; //3碼小類別
	String city, town , town_code; //鄉鎮代號
	
	Context this_context;
	
	String my_html_album;
	Bitmap myBM ;
    ImageAdapter myAdapter ;
	
	file_set my_file;
    
	/**
	 * Loaded views in load order, so Gallery position n and the switcher both use images.get(n).
	 * Workers add to it and onRetainNonConfigurationInstance copies it, both under synchronized
	 * (images).
	 */
	List<ImageView> images;
	
	/**
	 * Next album_ay index to load, and so also the count of indexes already taken; after a
	 * rotation it starts at the size of the carried-over list.
	 */
	int list_bm_count = 0 ;
    /**
     * True while get_bm is between claiming an index and appending its view; is_album_end is set
     * only when this is false and no index is left.
     */
    boolean is_album_reading = false ;
    boolean is_album_end = false ;

    private Handler handler = new Handler();
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //開啟結束時flag
        static_var_g.this_activity = THIS_PAGE;
        
        //接收傳入引數
		Bundle bunde = this.getIntent().getExtras();
		// L3 comes from the extras when present, else from static_var.L3; city, town and town_code
		// stay null when their extras are absent.
		if (bunde.getString("L3") != null) {
			L3 = bunde.getString("L3") ;
		}else{
			L3 = static_var.L3 ;
		}
		if (bunde.getString("city") != null) {
			city = bunde.getString("city") ;
		}
		if (bunde.getString("town") != null) {
			town = bunde.getString("town") ;
		}
		if (bunde.getString("town_code") != null) {
			town_code = bunde.getString("town_code") ;
		}
		
		album_str = bunde.getString("album_str");
		
		this_context = this;
		my_file = new file_set() ;
        
		album_ay = album_str.split(",");
    	
    	//旋轉後沿用已讀取的圖片
    	try {
    		// On a first start there is no carried-over object, so the null result makes
    		// images.size() throw and the catch starts an empty list.
    		images = (ArrayList<ImageView>) getLastNonConfigurationInstance();
    		list_bm_count = images.size();
		} catch (Exception e) {
			images = new ArrayList<ImageView>();
		}
		
    	
        setContentView(R.layout.album);

        mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
        mSwitcher.setFactory(this);
        mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in));
        mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out));

        Gallery g = (Gallery) findViewById(R.id.gallery);
        myAdapter = new ImageAdapter(this) ;
        g.setAdapter(myAdapter );

        
        g.setOnItemSelectedListener(this);
        
        // Starts one loader thread per album entry, and each thread takes the next unread index in
        // get_bm, which runs one thread at a time.
        for (int i = 0; i < album_ay.length; i++) {
    		// The argument becomes msg.what of the refresh message, which handler_msg does not
    		// read. After a rotation this loop still starts album_ay.length workers; those that
    		// find no index left only set is_album_end.
    		new thread().run_start(1) ;
		}
    }

    public void onItemSelected(AdapterView parent, View v, int position, long id) {
        // position comes from the adapter, whose count is images.size(), so it indexes a loaded
        // view; the switcher receives that view's drawable, not the view itself.
        mSwitcher.setImageDrawable(images.get(position).getDrawable());
    }

    public void onNothingSelected(AdapterView parent) {
    }

    private ImageSwitcher mSwitcher;

    /**
     * Called by the ImageSwitcher set up in onCreate to build the views it alternates between;
     * FIT_CENTER scales each image to fit the whole frame.
     */
    public View makeView() {
        ImageView i = new ImageView(this);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        return i;
    }

    protected void onDestroy() {
    	super.onDestroy();
    }
    
    protected void onResume() {
    	super.onResume();
    	
    	// A resume while is_exit is set finishes this page at once. Setting this_activity again
    	// afterwards lets get_bm go on loading after a pause.
    	if(static_var_g.is_exit){
    		finish();
    	}
    	static_var_g.this_activity = THIS_PAGE ;
    }
    protected void onPause() {
    	super.onPause();
    	
    	// While the name is cleared, each get_bm call still consumes its index but returns without
    	// loading or adding a view.
    	static_var_g.this_activity = "" ;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Passes the loaded ImageViews to the next instance after a configuration change; onCreate
    	// reads them back. It gets a copy, so loads still running here do not add to its list.
    	synchronized (images) {
    		return new ArrayList<ImageView>(images) ;
    	}
    }

	//按鍵事件
	public boolean onKeyDown(int keyCode, KeyEvent msg){	  
		return super.onKeyDown(keyCode, msg);
	}

	//選項選單
	public boolean onCreateOptionsMenu(Menu menu){
		// Ids 0, 1, 2 and 5 match the cases in onOptionsItemSelected; id 5 is added only when
		// static_var.email equals one fixed value.
		menu.add(0, 0, 0, "關於");
		menu.add(0, 1, 1, "座標");					
		if (static_var.email != null) {
			if (static_var.email.equals("temp@mail.example")) {
				menu.add(0, 5, 0, "管理");
			}
		}
		menu.add(0, 2, 2, "離開");	
		
		return super.onCreateOptionsMenu(menu);	
	}

	//選項選單被選中
	public boolean onOptionsItemSelected(MenuItem item){
		super.onOptionsItemSelected(item); 	
    	static_var my_var = new static_var();
		
		switch (item.getItemId()){	
			case 0:
				my_var.openOptionsDialog(this_context) ;
				
				break;
				
			case 1:
				my_var.myLocationOpenOptionsDialog(this_context); 
				break;
				
			case 2:
				// Set before finish so that pages checking is_exit in onResume, as this one does,
				// close as well.
				static_var_g.is_exit = true;	
				finish();
				break;
				
			case 5:
				// Reverse-geocodes the stored coordinates for display; the dialog only shows
				// values, and its button just closes it.
				String addr = my_var.getAddress(this_context, static_var.x, static_var.y);
				
				new AlertDialog.Builder(this_context)
				.setTitle("關於我")
		  		.setMessage("我的座標\n經度"+ static_var.x +"\n緯度"+ static_var.y+
		  				"\n郵遞區號"+ static_var.town_code+"\n城市:"+static_var.city_cname+
		  				"\n鄉鎮:"+static_var.town_cname+"\n定位方式:"+static_var.gps_type+
		  				"\n地址:"+addr+"\n"+static_var_g.msg+"\nerr:"+static_var.err+
		  				"\nver_code:"+static_var_g.ver_code+"\nad1_sw:"+static_var_g.ad1_sw)
		  		.setPositiveButton("確定",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialoginterface,int i){						
					}
		  		})
			    .show();	
				break;
		}
		
		return true;
	}
	
	/**
	 * Loads the entry at list_bm_count and appends it to images, called from worker threads. If a
	 * load throws, an ImageView is still added showing whatever myBM last held, which is null
	 * before the first success. Once every index is taken and no read is running, is_album_end is
	 * set. The loader threads run it one at a time.
	 */
	public synchronized void get_bm(){
		if (list_bm_count < album_ay.length) {

            is_album_reading = true;
        	// The index is claimed before the slow load. Because get_bm holds the album lock
        	// throughout, workers take indexes 0, 1, 2 and so on in turn, and loads never overlap.
        	String u = album_ay[list_bm_count];
        	list_bm_count++;
	    	
	    	try {

            	file_set my_file = new file_set() ;
            	//畫面轉向後thread會持續執行
    			if (!THIS_PAGE.equals(static_var_g.this_activity)) {
    				return ;
    			}
        		myBM = my_file.getImgSource(u) ;
	    	} catch (Exception e) {
				if (static_var_g.is_debug) {
					Log.i(THIS_PAGE, e.toString());
				}
			}
			
			ImageView iv = new ImageView(this) ;
			iv.setImageBitmap(myBM);
			// This lock is what coordinates with onRetainNonConfigurationInstance, which copies
			// the list under the same lock while a worker may be adding.
			synchronized (images) {
				images.add(iv) ;
			}
			
			is_album_reading = false;
		}		
		else if (!is_album_reading) {
			is_album_end = true ;
		}
        
    }

    
	/**
	 * 畫面瀏覽用thread
	 */
	public class thread extends Activity implements Runnable {
		/**
		 * Becomes msg.what of the message this worker sends; album always passes 1.
		 */
		int flag = 0;

		public void run_start(int this_flag){
			flag = this_flag ;
			Thread thread1 = new Thread(this);
			thread1.start();	
		}
		
		@Override
		public void run() {
			Message msg = new Message();

					
			//判斷手機可用記憶體
			ActivityManager activityManager = (ActivityManager) album.this.this_context.getSystemService(Context.ACTIVITY_SERVICE);
	        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
	        activityManager.getMemoryInfo(memoryInfo);
	        // These memory figures are logged on every run, whatever static_var_g.is_debug holds.
	        Log.i(THIS_PAGE, " memoryInfo.availMem " + memoryInfo.availMem + "\n" );
	        Log.i(THIS_PAGE, " memoryInfo.lowMemory " + memoryInfo.lowMemory + "\n" );
	        Log.i(THIS_PAGE, " memoryInfo.threshold " + memoryInfo.threshold + "\n" );

	        Log.i(THIS_PAGE, "totalMemory " + Runtime.getRuntime().totalMemory() + "/freeMemory" + Runtime.getRuntime().freeMemory());
	        Log.i(THIS_PAGE, "NativeHeapSize "+ Debug.getNativeHeapSize() +"/NativeHeapAllocatedSize "+Debug.getNativeHeapAllocatedSize()+"/NativeHeapFreeSize "+Debug.getNativeHeapFreeSize());

			//讀取下一張圖片並通知畫面更新
			album.this.get_bm();
			
			msg.what = flag;
			// handler_msg was created with the activity on the main thread, so the adapter refresh
			// runs there and not on this worker; the message is sent even when get_bm added
			// nothing.
			album.this.handler_msg.sendMessage(msg);
		}
	}

	
	private Handler handler_msg = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);

			// Makes the Gallery read getCount again, which is images.size(), so newly appended
			// views appear.
			myAdapter.notifyDataSetChanged();

		}
	};

	private Runnable thread_get_pic = new Runnable() {
		public void run() {
		}
	};
    
    
    public class ImageAdapter extends BaseAdapter {
        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
        	return images.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns the stored view itself and ignores convertView, so each position keeps its
            // own ImageView; the layout params are applied again on every call.
            ImageView i = images.get(position);
            i.setAdjustViewBounds(true);
            i.setLayoutParams(new Gallery.LayoutParams(
            		Gallery.LayoutParams.WRAP_CONTENT ,Gallery.LayoutParams.WRAP_CONTENT ));
            return i;
        }
        private Context mContext;
    }
	
    
    
}
