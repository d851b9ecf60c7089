/*
 * Shows a Google map in one of four modes chosen by the "p" extra of the starting intent: the
 * places of a sub-category fetched from a server, one saved favourite, one scenic place, or nearby
 * places loaded on a background thread. onCreate reads the extras, may fetch the place arrays,
 * inflates the layout, centres the map and adds marker overlays to the shared mapOverlays list,
 * and set_view then resizes and wires the buttons. Positions travel as strings in the static
 * fields static_var.x (longitude) and static_var.y (latitude). The GPS and network listeners
 * started in onResume overwrite those fields and redraw the markers. onPause stops both listeners
 * and saves the city and town.
 */
package tw.belmetor.m;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.Iterator;
import java.util.List;

/**
 * MapActivity subclass, so it owns the MapView inflated from R.layout.map_view and must answer
 * isRouteDisplayed.
 */
public class map_view extends MapActivity
{
    /**
     * Background loader used only in "near" mode; get_html runs on its thread while check_thread
     * polls for the result on the main thread.
     */
    run_threat my_threat;
    
    private ProgressDialog progressDialog;
    
    MapView mapView;
    View mView01;
    
    /**
     * Parallel arrays where index i describes one place: id, name, longitude string and latitude
     * string. Every loop runs to L3_ay.length and reads the other three at the same index, so they
     * must be at least as long.
     */
    String[] L3_ay;
    String[] L3_cname_ay;
    String[] L3_x_ay;
    String[] L3_y_ay;
    
    /**
     * Filled only by get_html; set_map_view reads its entry at each index to choose that place's
     * icon.
     */
    String[] L1_id_ay;
    
    /**
     * Set from the extras in "favority" mode and kept so both location listeners can redraw the
     * favourite marker after clearing the map.
     */
    String favority_cname="";
    String favority_x="";
    String favority_y="";
    /**
     * Mode string, one of "default", "favority", "near" or "L3". It is read again after onCreate
     * by setMapPoint and by both listeners.
     */
    String p;
    
    String favority_L3="";
    
    /**
     * Created during construction on the main thread, so runnables posted to it, such as
     * check_thread, run on that thread and may touch the map.
     */
    private Handler handler = new Handler();
    
    int zoom_size;
    
    /**
     * The MapView's own overlay list, not a copy: adding an overlay draws it, removing it hides
     * it, and later entries are drawn above earlier ones.
     */
    private List<Overlay> mapOverlays;
    // The marker of the last location fix, replaced by the next one.
    private Overlay my_fix_overlay;
    
    /**
     * Assigned by gpsLocation.start in onResume and released in onPause, so both must stay paired
     * across the lifecycle.
     */
    private MyLocationListener mll;
    private   MyLocationListener_network mll_network;
    private   LocationManager mgr;
    private   LocationManager mgr_network;
    /**
     * Name of the enabled provider with fine accuracy, or null when there is none; only then is
     * the GPS listener left unregistered.
     */
    private   String best;
    
    Context this_context;
    
    static_var my_var;
    static_var_g my_var_g;
    
    String myHTML;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Control order matters here: init fixes the coordinates, the extras pick the mode, the
        // layout is inflated, the mode-specific markers are drawn, and only then is set_view
        // called.
        super.onCreate(savedInstanceState);
        
        my_var = new static_var();
        my_var_g = new static_var_g();
        
        this_context = this;
        // Records this screen's name in the shared static field back_activity.
        static_var_g.back_activity ="map_view";
        
        p="default";
        String L3_id="";
        String L3_cname="";
        String L3_x="";
        String L3_y="";
        
        // Runs before any Double.parseDouble of static_var.x or y, so those fields are non-null
        // and at least three characters long, falling back to the R.string defaults.
        init();
        
        Bundle bunde = this.getIntent().getExtras();
        // Without an extras bundle, bunde is null and getString throws; the catch then keeps the
        // mode at "default".
        try
         {
	         p = bunde.getString("p");
         }
        catch(Exception e)
         {
        	 p = "default";
         }
        
        if(p.equals("default"))
         {
        	// Fetches the sub-category's places before the layout exists; setL2Point reads the
        	// resulting arrays further down.
        	get_list2();
         }
        else if(p.equals("favority"))
         {
        	favority_cname = bunde.getString("cname");
        	favority_x = bunde.getString("x");
        	favority_y = bunde.getString("y");
        	favority_L3 = bunde.getString("favority_L3");
         }
        else if(p.equals("near"))
         {
        	 
         }
        else if(p.equals("L3"))
         {
        	 L3_id = bunde.getString("L3_id");
             L3_cname = bunde.getString("L3_cname");
             L3_x = bunde.getString("L3_x");
             L3_y = bunde.getString("L3_y");
         }
        
        
        
        // Kept in mView01 so set_view can later find the buttons inside it and reorder them.
        LayoutInflater mInflater01 = LayoutInflater.from(this_context);
        mView01= mInflater01.inflate(R.layout.map_view, null);
        setContentView(mView01);
        
        zoom_size = Integer.parseInt(getString(R.string.zoom_size));
        mapView = (MapView) mView01.findViewById(R.id.mapView);
        mapOverlays = mapView.getOverlays();
        
        if(p.equals("default"))
         {
        	// Longitude and latitude strings become microdegrees with latitude first, e.g. x
        	// "121.5", y "25.04" gives GeoPoint(25040000, 121500000). The int cast truncates any
        	// digits beyond the sixth decimal place.
        	double myX = Double.parseDouble(static_var.x);
            double myY = Double.parseDouble(static_var.y);
            Log.d("bluezz" ,"myX:"+myX+"myY:"+myY);
            GeoPoint myPoint = new GeoPoint((int)(myY*1000000),(int)(myX*1000000));
            mapView.getController().setCenter(myPoint);
            
	            // A stored town centre overrides the user's position only when both of its strings
	            // are longer than three characters; otherwise the map stays on the user's point.
	            if((static_var_g.town_x).length() > 3 && (static_var_g.town_y).length() > 3 )
	            {
	        		double thisX = Double.parseDouble(static_var_g.town_x);
	                double thisY = Double.parseDouble(static_var_g.town_y);
	                GeoPoint my_town_Point = new GeoPoint((int)(thisY*1000000),(int)(thisX*1000000));
	                mapView.getController().setCenter(my_town_Point);
	            }
	            else
	            {
	            	mapView.getController().setCenter(myPoint);
	            }
            // Place markers are added before the user marker, so the user marker is drawn on top
            // of them.
            setL2Point();
            getMyLocation();
         }
        else if(p.equals("favority"))
         {
        	
        	// In this mode the user marker is added first, so the favourite marker added after it
        	// is drawn above it.
        	getMyLocation();
        	double myX = Double.parseDouble(favority_x);
            double myY = Double.parseDouble(favority_y);
            GeoPoint myPoint = new GeoPoint((int)(myY*1000000),(int)(myX*1000000));
            mapView.getController().setCenter(myPoint);
            setMapPoint(favority_cname,favority_x,favority_y,favority_L3);
         }
        else if(p.equals("near"))
         {
        	// "near" mode does nothing unless both shared coordinates exist and are longer than
        	// three characters, so the map is left without a centre or markers.
        	if((static_var.x)!= null && (static_var.y)!=null)
            {
        		if(((static_var.x).length() > 3) && (static_var.y).length() > 3)
        		 {
        			mapView.getController().setZoom(18);
        			getMyLocation();     		
        			double myX = Double.parseDouble(static_var.x);
        			double myY = Double.parseDouble(static_var.y);
        			GeoPoint myPoint = new GeoPoint((int)(myY*1000000),(int)(myX*1000000));
        			mapView.getController().setCenter(myPoint);
        			
        			// The dialog stays up until set_map_view dismisses it once the background
        			// fetch has finished.
        			progressDialog = ProgressDialog.show(map_view.this, "","讀取中..");
        			// get_html only fills the arrays and sets is_read; drawing is left to
        			// check_thread on the main thread, because views must be changed there.
        			my_threat  = new run_threat();
        			my_threat.run_start();
        			
        			// First poll after 500 ms; check_thread keeps rescheduling itself until
        			// is_read turns true.
        			handler.postDelayed(check_thread, 500);
        		 }
            }
         }
        else if(p.equals("L3"))
         {
        	getMyLocation();
        	double myX = Double.parseDouble(L3_x);
            double myY = Double.parseDouble(L3_y);
            GeoPoint myPoint = new GeoPoint((int)(myY*1000000),(int)(myX*1000000));
            mapView.getController().setCenter(myPoint);
            setMapPoint(L3_cname,L3_x,L3_y,L3_id);
         }
        
        // Screen size is stored in static_var_g before set_size runs. set_view runs last and sizes
        // its buttons from static_var_g.btn_map_width and btn_map_height.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        static_var_g.m_width = dm.widthPixels; 
        static_var_g.m_height = dm.heightPixels;
        
        my_var_g.set_size(this_context);
        
        set_view();
    }
    
    /**
     * Rebuilds the right-hand menu so that only four map buttons remain, in a fixed order and at a
     * size computed for this screen, then attaches every click handler, including those of the
     * bottom bar.
     */
    private void set_view()
    {
    	LinearLayout lay_menu = (LinearLayout) mView01.findViewById(R.id.menu_right);
    	Button btn_map_ieb = (Button) mView01.findViewById(R.id.btn_map_ieb);
    	Button btn_map_me = (Button) mView01.findViewById(R.id.btn_map_me);
    	Button btn_map_traffic = (Button) mView01.findViewById(R.id.btn_map_traffic);
    	Button btn_map_type = (Button) mView01.findViewById(R.id.btn_map_type);
    	Button btn_map_zoom_in = (Button) mView01.findViewById(R.id.btn_map_zoom_in);
    	Button btn_map_zoom_out = (Button) mView01.findViewById(R.id.btn_map_zoom_out);
    	
    	// All six buttons are removed first. Only four are added back, so the ieb and traffic
    	// buttons stay off screen, and addView(view, width, height) applies the new size.
    	lay_menu.removeView(btn_map_ieb);
    	lay_menu.removeView(btn_map_me);
    	lay_menu.removeView(btn_map_traffic);
    	lay_menu.removeView(btn_map_type);
    	lay_menu.removeView(btn_map_zoom_in);
    	lay_menu.removeView(btn_map_zoom_out);
    	
    	lay_menu.addView(btn_map_me,(int)static_var_g.btn_map_width,(int)static_var_g.btn_map_height);
    	lay_menu.addView(btn_map_type,(int)static_var_g.btn_map_width,(int)static_var_g.btn_map_height);
    	lay_menu.addView(btn_map_zoom_in,(int)static_var_g.btn_map_width,(int)static_var_g.btn_map_height);
    	lay_menu.addView(btn_map_zoom_out,(int)static_var_g.btn_map_width,(int)static_var_g.btn_map_height);
    	
    	btn_map_me.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
            	// x and y are always set together, by init and by both listeners, so testing x is
            	// enough to parse both.
            	if(static_var.x!=null)
            	 {
            		Toast.makeText(this_context, "我的位置", Toast.LENGTH_SHORT).show();
            		
            		double myX = Double.parseDouble(static_var.x);
                    double myY = Double.parseDouble(static_var.y);
                    // 1E6 is the same microdegree factor as the 1000000 used elsewhere.
                    GeoPoint myPoint = new GeoPoint((int)(myY*1E6),(int)(myX*1E6));
            		mapView.getController().setCenter(myPoint);
            	 }
            	else
            	 {
                	Toast.makeText(this_context, "無法取得您目前位置", Toast.LENGTH_LONG).show();
                 }
            }
         });
    	
    	btn_map_type.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
            	mutiAlertDialog mad = new mutiAlertDialog();
            	mad.get_muti_alertdialog(this_context);
            }
         });
    	
    	btn_map_zoom_in.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
            	// map_zoom_size starts from the map's current zoom (near mode sets 18) and is kept
            	// between 1 and the map's maximum zoom.
            	static_var_g.map_zoom_size = mapView.getZoomLevel();
            	if (static_var_g.map_zoom_size < mapView.getMaxZoomLevel()) 
            	 {
            		// e.g. at level 17 with a maximum of 21 this sets 18; at 21 the click changes
            		// nothing.
            		static_var_g.map_zoom_size++;
            		mapView.getController().setZoom(static_var_g.map_zoom_size);
            	 }
            }
         });
    	
    	btn_map_zoom_out.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
            	static_var_g.map_zoom_size = mapView.getZoomLevel();
            	// Level 1 is the lowest this button reaches; e.g. at 2 it sets 1, and at 1 the
            	// click is ignored.
            	if (static_var_g.map_zoom_size > 1) 
            	 {
            		static_var_g.map_zoom_size--;
                	mapView.getController().setZoom(static_var_g.map_zoom_size);
            	 }
            }
         });
    	
    	// The activity's findViewById searches the content view set in onCreate, which is mView01.
    	Button b_index = (Button) findViewById(R.id.b_index);
		b_index.setBackgroundResource(R.drawable.button_set);
		b_index.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
        		Intent intent = new Intent();
        		// The home screen replaces this one, and finish removes the map from the back
        		// stack.
        		intent.setClass(map_view.this,belmetor.class);	
        		startActivity(intent);
        		
        		finish();
            }
         });
		
		Button b_list2 = (Button) findViewById(R.id.b_list2);
		b_list2.setBackgroundResource(R.drawable.button_set);
		b_list2.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
        		Intent intent = new Intent();
        		// The near list opens on top of the map in "near" mode, and this activity stays on
        		// the stack.
        		intent.setClass(map_view.this,near_list.class);	
        		Bundle bundle = new Bundle();
             	bundle.putString("p","near");   
        		intent.putExtras(bundle);
             	startActivity(intent);
            }
         });
		
		Button b_map_favority = (Button) findViewById(R.id.b_map_favority);
		b_map_favority.setBackgroundResource(R.drawable.button_set_1);
		b_map_favority.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
        		Intent intent = new Intent();
        		// Opens the login screen with p set to "favority_list"; the map stays on the
        		// stack.
        		intent.setClass(map_view.this,login.class);	
        		Bundle bundle = new Bundle();
             	bundle.putString("p","favority_list");   
        		intent.putExtras(bundle);
             	startActivity(intent);
            }
         });
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// finish only schedules closing, so the lines below still run; onPause later removes the
    	// listeners they register.
    	if(static_var_g.is_exit)
    	 {
    		finish();
    	 }
    	// start assigns mgr, mll, mgr_network and mll_network, which onPause needs in order to
    	// unregister.
    	gpsLocation my_gps = new gpsLocation();
		my_gps.start();
		
		static_var.is_exit = false;
    	static_var.is_timer_run = false;
    	// Resets the coordinates to the defaults if they were cleared or shortened while the
    	// screen was away.
    	init();
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	
    	// Both listeners are dropped, so no fixes redraw the map while it is not visible.
    	mgr.removeUpdates(mll);
        mgr_network.removeUpdates(mll_network);
        
    	// Saves the current city and town through the static_var helper whenever the screen leaves
    	// the foreground.
    	my_var.set_city_town(static_var.city,static_var.city_cname,static_var.town,static_var.town_cname,this_context);
    }

    /**
     * 座標未設定或過短時改用預設座標
     */
    public  void init()
    {	    	
    	// The null test comes first so that length() below is never called on null. Both
    	// coordinates are replaced together, so a short x also resets a valid y.
    	if(static_var.x==null||static_var.y==null)
    	{
    		static_var.x = getString(R.string.x);
			static_var.y = getString(R.string.y);
			
			Log.d("bluezz" ,"null");
    	}
    	if((static_var.x).length() < 3 || (static_var.y).length() <3)
    	{
    		static_var.x = getString(R.string.x);
			static_var.y = getString(R.string.y);
			Log.d("bluezz" ,"length3");
    	}
    }
    
    //建立選單內容
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // 安排選單結構
        menu.add(0, 0, 0, "關於");        
        // Item ids 0, 1 and 2 are the values matched by the switch in onOptionsItemSelected.
        menu.add(0, 1, 0, "座標");
        menu.add(0, 2, 0, "離開");
        return super.onCreateOptionsMenu(menu);
    }
    
    //點選選單後的動作
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);
        // This local instance shadows the field of the same name; only its helper methods are
        // used.
        static_var my_var = new  static_var();
        switch(item.getItemId())
        {
            case 0://關於 
            	my_var.openOptionsDialog(this);
                break;
            case 1://座標
            	my_var.myLocationOpenOptionsDialog(this);
                break;
            case 2://離開
            	my_var.set_city_town(static_var.city,static_var.city_cname,static_var.town,static_var.town_cname,
            			this_context);
            	// is_exit stays set in static_var_g, and onResume finishes any map_view instance
            	// that sees it.
            	static_var_g.is_exit = true;
            	finish();
                break;
        }
        return true;
    }
    
    private void getMyLocation()
    {
        	// Adds a fresh "me" marker each time it is called without removing earlier ones. Its
        	// snippet uses the same "id,x,y" layout as place markers, with id 0.
        	if(static_var.x!=null && static_var.y != null)
            {
            	if(((static_var.x).length() > 3) && (static_var.y).length() > 3)
            	{
                    StringBuffer msg_me=new StringBuffer();
                    Drawable drawable_me = this.getResources().getDrawable(R.drawable.me);
                    MapOverlay  itemizedoverlay_me = new MapOverlay(drawable_me,this);
                    
                    double myX = Double.parseDouble(static_var.x);
                    double myY = Double.parseDouble(static_var.y);
                    		
                    GeoPoint myPoint = new GeoPoint((int)(myY*1000000),(int)(myX*1000000));
                    
                    OverlayItem overlayitem = new OverlayItem(myPoint, "我的位置",
                    		"0,"+static_var.x+","+static_var.y);
                    itemizedoverlay_me.addOverlay(overlayitem);
                    mapOverlays.add(itemizedoverlay_me);
            	}
            }
    }
    
    private void getMyLocation_gps()
    {
        // Like getMyLocation_network, it first removes the overlay held in my_fix_overlay, so the
        // GPS and network fixes share a single current marker.
        StringBuffer msg_me=new StringBuffer();
        Drawable drawable_me = this.getResources().getDrawable(R.drawable.me_gps);
        MapOverlay  itemizedoverlay_me = new MapOverlay(drawable_me,this);
        
        double myX = Double.parseDouble(static_var.x);
        double myY = Double.parseDouble(static_var.y);
        		
        GeoPoint myPoint = new GeoPoint((int)(myY*1000000),(int)(myX*1000000));
        
        OverlayItem overlayitem = new OverlayItem(myPoint, "我的精準位置",
        		"0,"+static_var.x+","+static_var.y);
        itemizedoverlay_me.addOverlay(overlayitem);
        mapOverlays.remove(my_fix_overlay);
        my_fix_overlay = itemizedoverlay_me;
        mapOverlays.add(itemizedoverlay_me);
    }
    
    private void getMyLocation_network()
    {
        StringBuffer msg_me=new StringBuffer();
        Drawable drawable_me = this.getResources().getDrawable(R.drawable.me_network);
        MapOverlay  itemizedoverlay_me = new MapOverlay(drawable_me,this);
        
        double myX = Double.parseDouble(static_var.x);
        double myY = Double.parseDouble(static_var.y);
        		
        GeoPoint myPoint = new GeoPoint((int)(myY*1000000),(int)(myX*1000000));
        
        OverlayItem overlayitem = new OverlayItem(myPoint, "我的粗略位置",
        		"0,"+static_var.x+","+static_var.y);
        itemizedoverlay_me.addOverlay(overlayitem);
        mapOverlays.remove(my_fix_overlay);
        my_fix_overlay = itemizedoverlay_me;
        mapOverlays.add(itemizedoverlay_me);
    }
    
    /**
     * Adds one marker whose snippet is "L3,x,y". The icon follows the mode: scenic only in "L3"
     * mode, the favourite icon otherwise.
     */
    private void setMapPoint(String cname,String x,String y,String L3)
    {
    	Drawable drawable;
    	if(p.equals("favority"))
    	 {
	    	drawable = this.getResources().getDrawable(R.drawable.favority);
    	 }
    	else if(p.equals("L3"))
    	 {
    		drawable = this.getResources().getDrawable(R.drawable.scenic);
    	 }
    	else
    	 {
    		drawable = this.getResources().getDrawable(R.drawable.favority);
    	 }
    	MapOverlay  itemizedoverlay = new MapOverlay(drawable,this);
    	
    	double myX = Double.parseDouble(x);
        double myY = Double.parseDouble(y);
        		
        GeoPoint point = new GeoPoint((int)(myY*1000000),(int)(myX*1000000));
        
        OverlayItem overlayitem = new OverlayItem(point,cname,
        		L3+","+x+","+y);
        itemizedoverlay.addOverlay(overlayitem);
        mapOverlays.add(itemizedoverlay);
    }
    
    /**
     * Draws every place from the L3 arrays with the scenic icon. The place whose id equals
     * static_var.L3 also gets an info mark and a name label. An empty L3_ay, such as after a short
     * get_list2 reply, skips the loop and draws nothing.
     */
    private void setL2Point()
    {
            boolean is_L3_ex=false;
            String my_L3_cname="";
            String my_L3_id="";
            String my_x="";
            String my_y="";
            GeoPoint my_L3_myPoint=new GeoPoint(0,0);
            
        	Drawable drawable_scenic = this.getResources().getDrawable(R.drawable.scenic);
         	MapOverlay itemizedoverlay_scenic = new MapOverlay(drawable_scenic,this);
         	
         	for(int i=0;i<L3_ay.length;i++)
         	{
         		
         		// Each place's coordinate strings must parse as doubles; a malformed entry throws
         		// NumberFormatException here, and this method does not catch it.
         		double thisX = Double.parseDouble(L3_x_ay[i]);
                double thisY = Double.parseDouble(L3_y_ay[i]);
                		
                GeoPoint myPoint = new GeoPoint((int)(thisY*1000000),(int)(thisX*1000000));
                
                OverlayItem overlayitem = new OverlayItem(myPoint, L3_cname_ay[i],
                		L3_ay[i]+","+L3_x_ay[i]+","+L3_y_ay[i]);
                itemizedoverlay_scenic.addOverlay(overlayitem);
                mapOverlays.add(itemizedoverlay_scenic);
                if(L3_ay[i].equals(static_var.L3))
                 {
                	Drawable drawable_mark = this.getResources().getDrawable(R.drawable.info_mark);
                 	MapOverlay itemizedoverlay_mark = new MapOverlay(drawable_mark,this);
                 	
                 	OverlayItem overlayitem_mark = new OverlayItem(myPoint, L3_cname_ay[i],
                    		L3_ay[i]+","+L3_x_ay[i]+","+L3_y_ay[i]);
                    itemizedoverlay_mark.addOverlay(overlayitem_mark);
                    mapOverlays.add(itemizedoverlay_mark);
                    
                    DrawOverlay mOverlay3 = new DrawOverlay(myPoint,L3_cname_ay[i]);
                    mapOverlays.add(mOverlay3);
                    
                    if(L3_ay[i].equals(static_var.L3))
                    {
                    	is_L3_ex = true;
                    	my_L3_myPoint = myPoint;
                    	my_L3_cname = L3_cname_ay[i];
                    	my_L3_id = L3_ay[i];
                    	my_x = L3_x_ay[i];
                    	my_y = L3_y_ay[i];
                    }
                 }
         	}
         	
         	Log.d("bluezz" ,"is_L3_ex:"+is_L3_ex+"my_L3_id:"+my_L3_id+"my_x:"+my_x+"my_y:"+my_y);
         	
         	// When a place matched static_var.L3, its mark and label are added once more after the
         	// loop, so they sit above every place marker added in it.
         	if(is_L3_ex)
         	{
         			Drawable drawable_mark = this.getResources().getDrawable(R.drawable.info_mark);
                 	MapOverlay itemizedoverlay_mark = new MapOverlay(drawable_mark,this);
                 	
                 	OverlayItem overlayitem_mark = new OverlayItem(my_L3_myPoint, my_L3_cname,
                 			my_L3_id+","+my_x+","+my_y);
                    itemizedoverlay_mark.addOverlay(overlayitem_mark);
                    mapOverlays.add(itemizedoverlay_mark);
                    
                    DrawOverlay mOverlay3 = new DrawOverlay(my_L3_myPoint,my_L3_cname);
                    mapOverlays.add(mOverlay3);
         	}
         	
         	Log.d("bluezz" ,"is_L3_ex:"+is_L3_ex+"my_L3_id:"+my_L3_id+"my_x:"+my_x+"my_y:"+my_y);
    }

    private void get_list2()
  	{
    	file_set my_file = new file_set();
  		String[] my_ay;
  		String my_L3_str;
  		String my_L3_cname_str;
  		String my_L3_x_str;
  		String my_L3_y_str;
  		
        String url = this.getString(R.string.url_data)+"?p=L2gps&L2="+static_var.L2+"&city="+static_var.city+"&town="+static_var.town;
  		
        Log.d("MyMessage" ,"url: "+url);
        
        my_ay = my_file.getHTMLSource(url).split("@");
        // A reply without the four sections, e.g. "" when the sub-category has no places, gives an
        // empty list and a map without place markers.
        if (my_ay.length < 4)
         {
        	L3_ay = new String[0];
        	return;
         }
        
        my_L3_str = (my_ay[0]);
        my_L3_cname_str = (my_ay[1]);
        my_L3_x_str = (my_ay[2]);
        my_L3_y_str = (my_ay[3]);
        
        // Sections are split independently, so a section with fewer entries than the id list makes
        // setL2Point index past its end.
        L3_ay = my_L3_str.split(",");
        L3_cname_ay = my_L3_cname_str.split(",");
        L3_x_ay = my_L3_x_str.split(",");
        L3_y_ay = my_L3_y_str.split(",");
  	}
    
    /**
     * Required by MapActivity; false because this screen never shows a route.
     */
    protected boolean isRouteDisplayed() 
    {
        return false;
    }
    
    //==========================================================================
    //建立 MyLocationListener 類別
    //==========================================================================
    class MyLocationListener implements LocationListener
    {
        public void onLocationChanged(Location location)
        {
        	if(location!=null)
        	{	        		       		
        		// Writing the shared strings means the "my location" button and every later marker
        		// use the newest fix.
        		static_var.x = Double.toString(location.getLongitude());
        		static_var.y = Double.toString(location.getLatitude());      
        		static_var.gps_type = location.getProvider();
        		
        		// The default and favority modes clear every overlay before redrawing their
        		// places. In the other modes only the previous fix's marker is replaced.
        		if(p.equals("default"))
        		 {
        			if(mapOverlays.size()>0) 
                 	{
                         // Removing through the iterator empties the list entirely, the same
                         // result as the clear() used in "favority" mode.
                         Iterator<Overlay> iterator = mapOverlays.iterator();
    	                 while(iterator.hasNext()) 
    	                 {
    	                      iterator.next();
    	                      iterator.remove();
    	                 }
                 	}
                	
        			// Redraws the places from the arrays that get_list2 filled in onCreate; no new
        			// request is made.
        			setL2Point();
        		 }
        		else if(p.equals("favority"))
        		 {
        			mapOverlays.clear();
        			setMapPoint(favority_cname,favority_x,favority_y,favority_L3);
        		 }
        		getMyLocation_gps();	        		        		
        	}
        	else
        	{
         	   // A null fix stores error text in gps_type and leaves the coordinates and markers
         	   // unchanged.
         	   static_var.gps_type = "錯誤";
            }
        }
        public void onProviderDisabled(String provider)
        {
        	//  當 GPS 關閉時的動作
        }
        public void onProviderEnabled(String provider)
        {
        	// 當 GPS 開啟時的動作
        }
        public void onStatusChanged(String provider, int status,
        Bundle extras)
        {
        	// GPS 狀態變更時的動作
        }
    }
    
    class MyLocationListener_network implements LocationListener
    {
        /**
         * Same handling as MyLocationListener except for the marker icon and title. Both listeners
         * write the same static fields, so whichever fix arrives last wins.
         */
        public void onLocationChanged(Location location)
        {
        	if(location!=null)
        	{	        		       		
        		static_var.x = Double.toString(location.getLongitude());
        		static_var.y = Double.toString(location.getLatitude());

        		static_var.gps_type = location.getProvider();
        		
        		if(p.equals("default"))
           		 {
        			if(mapOverlays.size()>0) 
                 	{
                         Iterator<Overlay> iterator = mapOverlays.iterator();
    	                 while(iterator.hasNext()) 
    	                 {
    	                      iterator.next();
    	                      iterator.remove();
    	                 }
                 	}
                	
        			setL2Point();
           		 } 
        		else if(p.equals("favority"))
        		 {
        			mapOverlays.clear();
        			setMapPoint(favority_cname,favority_x,favority_y,favority_L3);
        		 }
        		
        		getMyLocation_network();	        		        		
        	}
        	else
        	{
         	   static_var.gps_type = "錯誤";
            }
        }
        public void onProviderDisabled(String provider)
        {
        	
        }
        public void onProviderEnabled(String provider)
        {
        	
        }
        public void onStatusChanged(String provider, int status,
        Bundle extras)
        {
        	
        }
    }
    
    /**
     * start registers both listeners on the location service; a minimum time and distance of 0
     * deliver every update the provider reports.
     */
    class gpsLocation
    {
            // 位置資訊
            public Location location;
            public void start()
            {
                    mgr = (LocationManager)
                    getSystemService(LOCATION_SERVICE);
                    mll = new MyLocationListener();
                    
                    mgr_network = (LocationManager)
                    getSystemService(LOCATION_SERVICE);
                    mll_network = new MyLocationListener_network();
                    
                    
                    // 設定取得位置資訊時相關規格
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                    // With enabledOnly true, getBestProvider returns null when no enabled provider
                    // meets fine accuracy, and only the network listener is registered.
                    best = mgr.getBestProvider(criteria, true);
                    
                    if(best!=null)
                    {
	                    	mgr.requestLocationUpdates(best, 0, 0, mll);
                    }
                    
                    mgr_network.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mll_network);
            }

            // 顯示位置資訊時執行的方法
            public String showLocation(Location location)
            {
                // Builds multi-line text with the fix's provider, latitude, longitude and
                // altitude, each under its own heading.
                StringBuffer msg=new StringBuffer();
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
     * Each call to run_start starts a new thread whose run calls get_html off the main thread;
     * only its Runnable role is used.
     */
    public class run_threat extends Activity implements Runnable
    {
	      public void run_start()
	      {
	          Thread thread =new Thread(this);
	          thread.start();
	      }

          public void run()
          {
        	  get_html();           	  
          }
	}
    
    // 等待背景讀取完成後再繪製地圖標記
    private Runnable check_thread = new Runnable() 
    {
    	// Polls every 500 ms. For example, if the fetch ends at 1.2 s, the runs at 0.5 s and 1.0 s
    	// reschedule, the run at 1.5 s draws the markers, and it stops because is_read is now
    	// true.
    	public void run()
    	{    		
    		if(!is_viewed)
    		 {
	    		if(is_read)
	    		 {
	    			set_map_view();
	    		 }	  
    		 } 
    		if(!is_read)
    		 {
	    		handler.postDelayed(this, 500);
    		 }
    	}
    };
    
    /**
     * is_read is set by get_html on the loader thread once the arrays are assigned; is_viewed is
     * set by set_map_view so the markers are drawn only once.
     */
    boolean is_read = false;
    boolean is_viewed = false;
    
    public void get_html()
    {
    	file_set my_file = new file_set();
    	// Asks for places near the current coordinates, passing 30 as the s parameter.
    	String this_url = this.getString(R.string.url_data)+"?p=near_map&x="+static_var.x+"&y="+static_var.y+"&s=30";
		
		myHTML=my_file.getHTMLSource(this_url);
		
		String[] my_ay;
		
		my_ay = myHTML.split("@");
		 
		try
		{
		// The reply's sections 0, 1, 3, 4 and 5 become ids, names, longitudes, latitudes and L1
		// ids; section 2 is not read. A reply with too few sections throws, and the catch leaves
		// the arrays assigned before the failure.
		L3_ay = my_ay[0].split(",");
		L3_cname_ay = my_ay[1].split(",");
		L3_x_ay = my_ay[3].split(",");
		L3_y_ay = my_ay[4].split(",");
		L1_id_ay = my_ay[5].split(",");
		}
		catch(Exception e)
		 {
			
	     }
		
		// Set even when parsing failed, so check_thread stops polling and set_map_view still runs
		// and dismisses the dialog.
		is_read = true;
    }
    
    /**
     * Adds one marker per nearby place on the main thread, then the user marker, redraws the map
     * and closes the progress dialog. Any exception inside the loop ends it early, and the markers
     * added so far remain.
     */
    public void set_map_view()
    {
    	boolean is_L3_ex=false;
        String my_L3_cname="";
        String my_L3_id="";
        String my_x="";
        String my_y="";
        GeoPoint my_L3_myPoint=new GeoPoint(0,0);
         
    	try
     	 {
     		for(int i=0;i<L3_ay.length;i++)
     		{
     			Drawable drawable_scenic;
     			
     			// Chooses the icon from the place's L1 id: "15" gives scenic, "4" house, "2" food,
     			// and any other value scenic.
     			if(L1_id_ay[i].equals("15"))
    			{ 
     				drawable_scenic = this.getResources().getDrawable(R.drawable.scenic);         	
    			}
    			else if(L1_id_ay[i].equals("4"))
    			{
    				drawable_scenic = this.getResources().getDrawable(R.drawable.house);         	
    			}
    			else if(L1_id_ay[i].equals("2"))
    			{
    				drawable_scenic = this.getResources().getDrawable(R.drawable.food);         	
    			}
    			else
    			{
    				drawable_scenic = this.getResources().getDrawable(R.drawable.scenic);         	
    			}
     		
	         	MapOverlay itemizedoverlay_scenic = new MapOverlay(drawable_scenic,this);
	         	
	         	double thisX = Double.parseDouble(L3_x_ay[i]);
	            double thisY = Double.parseDouble(L3_y_ay[i]);
	                    		
	            GeoPoint myPoint = new GeoPoint((int)(thisY*1000000),(int)(thisX*1000000));
	            
	            OverlayItem overlayitem = new OverlayItem(myPoint, L3_cname_ay[i],
	            		L3_ay[i]+","+L3_x_ay[i]+","+L3_y_ay[i]);
	            itemizedoverlay_scenic.addOverlay(overlayitem);
	            mapOverlays.add(itemizedoverlay_scenic);
	            if(L3_ay[i].equals(static_var.L3))
	             {
	            	Drawable drawable_mark = this.getResources().getDrawable(R.drawable.info_mark);
	             	MapOverlay itemizedoverlay_mark = new MapOverlay(drawable_mark,this);
	             	
	             	OverlayItem overlayitem_mark = new OverlayItem(myPoint, L3_cname_ay[i],
	                		L3_ay[i]+","+L3_x_ay[i]+","+L3_y_ay[i]);
	                itemizedoverlay_mark.addOverlay(overlayitem_mark);
	                mapOverlays.add(itemizedoverlay_mark);
	                
	                DrawOverlay mOverlay3 = new DrawOverlay(myPoint,L3_cname_ay[i]);
	                mapOverlays.add(mOverlay3);
	                
	                if(L3_ay[i].equals(static_var.L3))
	                {
	                	is_L3_ex = true;
	                	my_L3_myPoint = myPoint;
	                	my_L3_cname = L3_cname_ay[i];
	                	my_L3_id = L3_ay[i];
	                	my_x = L3_x_ay[i];
	                	my_y = L3_y_ay[i];
	                }
	             }
     		}
     		
     		// The selected place's mark and label are added again after the loop, so they sit
     		// above the place markers.
     		if(is_L3_ex)
         	{
         			Drawable drawable_mark = this.getResources().getDrawable(R.drawable.info_mark);
                 	MapOverlay itemizedoverlay_mark = new MapOverlay(drawable_mark,this);
                 	
                 	OverlayItem overlayitem_mark = new OverlayItem(my_L3_myPoint, my_L3_cname,
                 			my_L3_id+","+my_x+","+my_y);
                    itemizedoverlay_mark.addOverlay(overlayitem_mark);
                    mapOverlays.add(itemizedoverlay_mark);
                    
                    DrawOverlay mOverlay3 = new DrawOverlay(my_L3_myPoint,my_L3_cname);
                    mapOverlays.add(mOverlay3);
         	}
     	 }
     	catch(Exception e)
     	 {
     		
     	 }
     		getMyLocation();
     		is_viewed = true;
     		// Forces a redraw so the overlays added from this callback appear at once.
     		mapView.invalidate();
     		
     		progressDialog.dismiss();
    }
    
    /**
     * Draws a place's name as text centred 20 pixels above its point. Names longer than six
     * characters are cut to their first six, e.g. an eight-character name shows only the first
     * six.
     */
    class DrawOverlay extends Overlay
    {
	    GeoPoint myPoint; // location 
        String cname;
        
     public DrawOverlay(GeoPoint thisPoint,String thisCname)
      {
        super();
        myPoint = thisPoint;
        if(thisCname.length()>6)
        {
        	cname = thisCname.substring(0,6);
        }
        else
        {
        	cname = thisCname;
        }
      }
    
     public void draw(Canvas canvas, MapView mapView,
              boolean shadow)
     {
              Projection projection = mapView.getProjection();
              Point p1 = new Point();
              // The projection is taken on every draw, so the label follows the point as the map
              // pans and zooms.
              projection.toPixels(myPoint, p1);
      	      
      	      Paint textPaint=new Paint();
      	      textPaint.setARGB(255, 30, 30, 30); // dark gray
      	      textPaint.setTextAlign(Paint.Align.CENTER);
      	      textPaint.setTextSize(14);
      	      
      	      canvas.drawText(cname, p1.x, p1.y-20, textPaint);
     }
    }
    
    /**
     * Multi-choice dialog whose checked state is the shared array static_var_g.map_type_is_ay.
     * Entry 0 turns satellite view on or off and entry 1 traffic, applied only when the positive
     * button is pressed.
     */
    public class mutiAlertDialog
	{
		void  get_muti_alertdialog(Context context)
        {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			 
	        //構建一個多選對話框
			builder.setTitle("請選擇地圖顯示模式");
			
			builder.setMultiChoiceItems(R.array.map_type_c_ay,
	        static_var_g.map_type_is_ay,
	        new DialogInterface.OnMultiChoiceClickListener()
	        {
								
	        	//點選選項
				public void onClick(DialogInterface dialog,
	            int whichButton, boolean isChecked)
	            {
					// Writes straight into the shared array, so a tick survives the dialog, shows
					// as preselected next time, and stays changed even if Cancel is pressed.
					static_var_g.map_type_is_ay[whichButton] = isChecked;
	            }
	        });
	        
			builder.setPositiveButton("確定",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int which)
					{
						// Index 0 drives satellite and index 1 traffic, so the entries of
						// R.array.map_type_c_ay must keep that order.
						if(static_var_g.map_type_is_ay[0])
						 {
							mapView.setSatellite(true);
						 }
						else
						 {
							mapView.setSatellite(false);
						 }
						
						if(static_var_g.map_type_is_ay[1])
						 {
							mapView.setTraffic(true);
						 }
						else
						 {
							mapView.setTraffic(false);
						 }						
		            }
				});
			// Cancel leaves the map as it is, although ticks already made remain stored in the
			// shared array.
			builder.setNegativeButton("取消", 
        	new DialogInterface.OnClickListener()
    		{
					
	        	public void onClick(DialogInterface dialog,
	            int whichButton)
	            {
	            }
    		});
	        //顯示多選對話框
			builder.show();
        }
	}
}
