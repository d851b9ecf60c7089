/*
 * Shows a compass screen: a vertical layout with a bar of navigation buttons, a heading label and
 * a custom view that draws a compass bitmap. The orientation sensor listener is registered in
 * onResume and removed in onPause. On each reading it writes the azimuth into the shared rotation
 * matrix and the label text, then invalidates the view so onDraw repaints the bitmap with that
 * rotation and a 0.8 scale. The bitmap is decoded once in onCreate, shared with onDraw, and
 * recycled in onDestroy. The back key and the home button both start the belmetor activity and
 * finish this one.
 */
package tw.belmetor.m;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class compass extends Activity {  
	
	//螢幕寬高
	double w_h,h_h;
	//指南針圖寬高
	int bmp_w,bmp_h;
	Bitmap bmp_compass;
	ImageView img_compass;
	/**
	 * Top-left corner where onDraw places the bitmap, chosen so the bitmap centre sits 50 px right
	 * of and 100 px below the screen centre.
	 */
	double c_left,c_top;
	
	//判斷記憶體//
	ActivityManager.MemoryInfo memoryInfo;
	Context this_context;
	LinearLayout lay_main,lay_mid,lay_m;
	
	//方向與刻度
	private TextView txt_bar;
	
	//顏色表
    int white,blue_txt;

    /**
     * Canvas view that draws the compass; the sensor listener invalidates it after each reading.
     */
    DrawAction drawAction;
	    
	/**
	 * Rotation written by the sensor listener with setRotate and read by onDraw; it is created in
	 * onCreate before setContentView, so it exists before the first draw.
	 */
	Matrix matrix;
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        
        this_context=this;
		
		lay_main=new LinearLayout(this);
		lay_main.setOrientation(LinearLayout.VERTICAL);
		lay_main.setGravity(Gravity.CENTER);
		
		//判斷記憶體//
	    ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE); 
        // Memory figures are captured once here; onPause logs this same snapshot rather than
        // querying again.
        memoryInfo = new ActivityManager.MemoryInfo(); 
        am.getMemoryInfo(memoryInfo);
		
		//文字顏色//
		white=getResources().getColor(R.color.white);
				
		lay_mid=new LinearLayout(this);
	    lay_mid.setBackgroundResource(R.drawable.top_bar);
		lay_mid.setOrientation(LinearLayout.HORIZONTAL);
		lay_main.addView(lay_mid);
		
		lay_m=new LinearLayout(this);
		lay_m.setBackgroundColor(getResources().getColor(R.color.v20_bg));
		lay_m.setOrientation(LinearLayout.HORIZONTAL);
		
		txt_bar=new TextView(this);
		txt_bar.setTextColor(white);
		txt_bar.setText("目前方向");
		txt_bar.setTextSize(30);
		lay_m.addView(txt_bar);
		lay_m.setGravity(Gravity.CENTER_HORIZONTAL);
		lay_main.addView(lay_m);
		
		Button btn_index=new Button(this);
        btn_index.setText("首頁");
        btn_index.setBackgroundResource(R.drawable.button_set);
        lay_mid.addView(btn_index);
		btn_index.setOnClickListener(new View.OnClickListener(){	
			public void onClick (View v) 
			{			
				//設定跳轉畫面到首頁//
			 	Intent intent=new Intent();							 
	   			intent.setClass(compass.this, belmetor.class);
	   			startActivity(intent);
	        	
				// finish removes this activity from the back stack after the home screen is
				// started.
				finish();
			}
		});
		
		
		Button btn_near=new Button(this);
        btn_near.setText("週邊");
        btn_near.setBackgroundResource(R.drawable.button_set);
        lay_mid.addView(btn_near);
		btn_near.setOnClickListener(new View.OnClickListener(){	
			public void onClick (View v) 
			{			
				//設定跳轉畫面到週邊//
			 	Intent intent=new Intent();							 
	   			intent.setClass(compass.this, near_list.class);
	   			
	   			//傳送參數//
	   			Bundle bundle=new Bundle();
	   			// The near_list screen receives the key p with the value near in its extras.
	   			bundle.putString("p", "near");
	   			intent.putExtras(bundle);
	   			startActivity(intent);
	        	
				finish();
			}
		});
		
		
		Button btn_map=new Button(this);
        btn_map.setText("地圖");
        btn_map.setBackgroundResource(R.drawable.button_set);
        lay_mid.addView(btn_map);
		btn_map.setOnClickListener(new View.OnClickListener(){	
			public void onClick (View v) 
			{			
				
			}
		});
		
		
		
		
		lay_main.setGravity(Gravity.CENTER_HORIZONTAL);
		
		//螢幕長寬//
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		w_h=dm.widthPixels/2.0;
		h_h=dm.heightPixels/2.0;

	    bmp_compass = BitmapFactory.decodeResource(getResources(),R.drawable.compass);
	    
		//取得原圖高寬
		bmp_h=bmp_compass.getHeight();
		bmp_w=bmp_compass.getWidth();
		
		
		img_compass=new ImageView(this_context);
		img_compass.setImageBitmap(bmp_compass);
		
		// Example: on a 480x800 screen with a 300x300 bitmap, c_left is 240-150+50 = 140 and c_top
		// is 400-150+100 = 350, so the bitmap centre lands at (290, 500), the same point the
		// sensor listener uses as its rotation pivot.
		c_left=w_h-((double) bmp_w/2)+50;
		c_top=h_h-((double) bmp_h/2)+100;
		
		drawAction = new DrawAction(this_context);  
		// The view is added with the size constants from static_var_g, below the button bar and
		// label.
		lay_main.addView(drawAction, static_var_g.fp, static_var_g.fp);
		
		matrix = new Matrix(); 
		
		setContentView(lay_main);
		
		
		
	}
	
		private SensorManager mSensorManager;
	
		@Override
        protected void onResume() 
        {
        	  super.onResume();
        	  
        	  // The manager is fetched here, not in onCreate; onPause uses this field, and
        	  // onResume always runs before onPause in the activity lifecycle.
        	  mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			  mSensorManager.registerListener(mSensorEventListener,
			   mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
			   SensorManager.SENSOR_DELAY_NORMAL);
        }

        @Override
        protected void onPause() 
        { 
              super.onPause();
              
              // Stops sensor callbacks while the activity is not in the foreground, pairing with
              // the registration in onResume.
              mSensorManager.unregisterListener(mSensorEventListener);
              
              //判斷記憶體剩餘量//
              Log.i("devlog","devlog-compass:"+String.valueOf(memoryInfo.availMem)+"|"+String.valueOf(memoryInfo.threshold));
              
        }
        
        @Override
        protected void onDestroy() 
        { 
              super.onDestroy();
              
              // After recycle the bitmap can no longer be drawn, so drawAction must not redraw
              // once the activity is destroyed.
              bmp_compass.recycle();
        }
        
        
        
        /**
         * The back key is replaced by an explicit jump to the belmetor screen and consumed by
         * returning true; every other key gets the default handling.
         */
        public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
			boolean isKeyControl=false;
			if (keyCode == KeyEvent.KEYCODE_BACK) 
			{ 
				Intent intent=new Intent();							 
	   			intent.setClass(compass.this, belmetor.class);
	   			startActivity(intent);
				finish();
				isKeyControl=true;
	   		} 
			else 
			{ 
				isKeyControl=super.onKeyDown(keyCode, event); 
			} 
			return isKeyControl;
		}
        
        public class DrawAction extends View 
		{  
		  /** 
		   * 畫圖用 
		   */  
		  public Paint rectPaint = new Paint();  
		  public DrawAction(Context context) {  
		   super(context);  
		  }  
		    
		  @Override  
		  public void onDraw(Canvas canvas) 
		  {  
		    rectPaint.setColor(Color.RED);  
		    rectPaint.setAntiAlias(true);  
		    
		    
		    // Transform holding only the scale, used only when matrix is null.
		    Matrix my_matrix = new Matrix(); 
		    
		    //縮放比例//
			float scale=(float) 0.8;
			my_matrix.postScale(scale, scale);
		    
			// setRotate in the sensor listener replaces the shared matrix. The scale goes on a copy
			// of it, on top of the latest rotation, about the origin rather than the pivot, so a
			// redraw without a new rotation does not scale it again.
			Matrix draw_matrix = new Matrix(matrix);
			draw_matrix.postScale(scale, scale);
		    
		    
		    if(matrix!=null)
				canvas.setMatrix(draw_matrix);
			else
				canvas.setMatrix(my_matrix);
		    
		    
		    canvas.drawBitmap(bmp_compass, (float)c_left,(float)c_top, null);
		    
		    
		  }  
		}
        
        
		private final SensorEventListener mSensorEventListener = new SensorEventListener() {

			public void onSensorChanged(SensorEvent event) {
				if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {


					// values[0] of an orientation event is the azimuth in degrees from 0 to 360.
					// Rotating by its negative about the bitmap centre turns the card against the
					// device: for a heading of 90 the card turns 90 degrees counter-clockwise.
					float x_data=event.values[0];
					//依方位角旋轉指南針//
					matrix.setRotate(x_data*-1,(float)w_h+50,(float)h_h+100);
					// The circle is split into eight 45-degree sectors centred on the compass
					// points, each closed at its upper bound. For example 100 falls in (67.5,
					// 112.5] and is labelled east, and 350 is above 337.5 so it wraps to north;
					// the label also shows the raw degrees.
					if((x_data>0 && x_data<=22.5) || x_data>337.5)
						txt_bar.setText("北方" + String.valueOf(x_data));
					else if(x_data>22.5 && x_data<=67.5)
						txt_bar.setText("東北方" + String.valueOf(x_data));
					else if(x_data>67.5 && x_data<=112.5)
						txt_bar.setText("東方" + String.valueOf(x_data));
					else if(x_data>112.5 && x_data<=157.5)
						txt_bar.setText("東南方" + String.valueOf(x_data));
					else if(x_data>157.5 && x_data<=202.5)
						txt_bar.setText("南方" + String.valueOf(x_data));
					else if(x_data>202.5 && x_data<=247.5)
						txt_bar.setText("西南方" + String.valueOf(x_data));
					else if(x_data>247.5 && x_data<=292.5)
						txt_bar.setText("西方" + String.valueOf(x_data));
					else if(x_data>292.5 && x_data<=337.5)
						txt_bar.setText("西北方" + String.valueOf(x_data));
					

					// invalidate schedules onDraw, which then reads the matrix just updated.
					if(drawAction!=null){
						drawAction.invalidate();
					}
				
				}
				

			}

			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
			
		};
        
        
     
		@Override
	   	public boolean onCreateOptionsMenu(Menu menu) {
	   		
	   		// Item ids 0, 1 and 2 are the cases matched in onOptionsItemSelected.
	   		menu.add(0, 0, 0, "關於");
	   		menu.add(0, 1, 1, "座標");
	   		menu.add(0, 2, 2, "離開");
	   		 
	   		return super.onCreateOptionsMenu(menu);
	   	}
	   	
	   	
	   	@Override
	   	public boolean onOptionsItemSelected(MenuItem item) {
	   	  super.onOptionsItemSelected(item);
	   		static_var my_var=new static_var();
	   		
	   	  switch(item.getItemId()) {
	   	  case 0:
	   		my_var.openOptionsDialog(this);
	   		break;
	   	  case 1:
	        my_var.myLocationOpenOptionsDialog(this);
	        break;
	   	  case 2:
	   		// finish followed by System.exit(0) ends the whole process, so the break after it is
	   		// never reached.
	   		finish(); 
	   		
	   		//所有 Activities 都 finish 後跳出 App//
	   		System.exit(0);
	   		break;
	   	  }
	   	  // Returns true to mark the selection handled, whatever the item id.
	   	  return true;
	   	}
	   	
	   	
			
}
