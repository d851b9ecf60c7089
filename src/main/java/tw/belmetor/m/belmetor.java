package tw.belmetor.m;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class belmetor extends Activity {
	private Handler handler= new Handler();
	Context this_context;
	int ver_code=0;
	TextView myTxtMe,myTxt;
	LinearLayout lay_main,lay_m_mid_0;
	run_threat my_threat;
	ActivityManager.MemoryInfo memoryInfo;
	int blue_txt;
	String[] menu_c_ay;
	private Runnable check_exit_var= new Runnable(){
    	public void run()
        {if (static_var_g.is_exit) finish();}
    }; 
    private Handler handler_ver=new Handler()
    {//primary fun get ood ver and set ad1.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			set_ad1();
			check_ver(this_context);
				if(static_var_g.is_first){
					ood_ver_chk();
					static_var_g.is_first=false;
				}
		}
    };
    public LocationManager mgr;
    public MyLocationListener mll;
    public LocationManager mgr_network;
    public MyLocationListener_network mll_network;
    String best;
    private Handler handler_city_town=new Handler()
    {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			get_city_town();
		}
    };
	private Runnable laster_start= new Runnable(){
    	public void run()
        {
    	}
    };
	file_set my_file;

	String my_data_ay[];
	String y,x,idc,city,town;
	AnimationDrawable ad;
	static_var my_var;
	static_var_g my_var_g;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			this_context=this;
		static_var_g.is_exit=false;
		ActivityManager ac =(ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
		memoryInfo = new ActivityManager.MemoryInfo();
		ac.getMemoryInfo(memoryInfo);
		Log.i("appdev", "appdev-belmetor:"+memoryInfo.availMem+"|"+memoryInfo.threshold);
		my_var = new static_var();
		my_var_g = new static_var_g();
		my_file= new file_set();
		static_var.is_timer_run=false;
		static_var.is_timer_run=true;
		menu_c_ay=static_var.menu_c_ay;
        set_layout();
        chk_network();
        thread_ver my_thread_ver= new thread_ver();
        my_thread_ver.run_start();
	}
    protected void onResume()
    {   
          super.onResume();
          if (static_var_g.is_exit) finish();
  			my_var.get_pref_to_xml(this_context);
  				gpsLocation my_gps= new gpsLocation();
  				my_gps.start();
  			static_var.is_exit=false;
  			static_var.is_timer_run=false;
    }

	protected void onPause()
    {
          super.onPause();
            my_var.save_static_pref(this_context);
            mgr.removeUpdates(mll);
            mgr_network.removeUpdates(mll_network);
          Log.i("appdev", "appdev-belmetor:"+memoryInfo.availMem+"|"+memoryInfo.threshold);
    }
	protected void onStop()
    {
          super.onStop();
          my_var.save_static_pref(this_context);
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0,1,0,"版本");
		menu.add(0,4,0,"登入");
		menu.add(0,7,0,"登出");
		menu.add(0,3,0,"資料");
		menu.add(0,2,0,"離開");
		menu.add(0,0,0,"關於");
		menu.add(0,6,0,"指南針");
		if(static_var.email!=null){
			if(static_var.email.equals("temp@mail.example") ){
				menu.add(0,5,0,"管理");
			}
		}
		 return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		super.onOptionsItemSelected(item);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch(item.getItemId())
		{
		case 6:
			intent.setClass(this, compass.class);
			bundle.putString("p", "near");
			intent.putExtras(bundle);
    		startActivity(intent);
		break;
		case 5:
			String addr=my_var.getAddress(this_context,static_var.x,static_var.y);
			new AlertDialog.Builder(this_context)
			.setTitle("關於我")
			.setMessage("我的座標"+
				"\n經度"+static_var.x+
				"\n緯度"+static_var.y+
				"\n郵遞區號"+static_var.town_code+
				"\n城市:"+static_var.city_cname+
				"\n鄉鎮:"+static_var.town_cname+
				"\n定位方式:"+static_var.gps_type+
				"\n地址:"+addr+
				"\n"+static_var_g.msg+
				"\nerr:"+static_var.err+
				"\nver_code:"+static_var_g.ver_code+
				"\nad1_sw:"+static_var_g.ad1_sw)
			.setPositiveButton("確定",
				new DialogInterface.OnClickListener() {
				public void onClick(
					DialogInterface dialoginterface, int i )
				{ }} )
			.show();break;	
		case 7:
			 SharedPreferences pref=getSharedPreferences("user", MODE_PRIVATE);
 			 SharedPreferences.Editor preEdt=pref.edit();
    		 preEdt.putString("pwd","");
    		 preEdt.putString("checksum","");
    		 preEdt.commit();
			try {
				mFacebook.logout(this);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Toast.makeText(this, "帳號登出成功", Toast.LENGTH_LONG).show();
		break;
		case 4:
			static_var.this_context=this_context;
			intent.setClass(this, login.class);
			bundle.putString("p", "login_null");
    		intent.putExtras(bundle);
    		startActivity(intent);
		break;
		case 3:
			my_var.get_pref_data(this_context);
		break;
		case 2:
			my_var.set_city_town( static_var.city,static_var.city_cname,static_var.town,static_var.town_cname,this_context);
			static_var_g.is_exit=true;
			finish();
		break;
		case 1:
			ood_ver();
		break;
		case 0:
			my_var.openOptionsDialog(this);
		break;
	}
		return true;
	}
	@Override	
	public boolean onKeyDown(int keyCode, KeyEvent event){  
		if (keyCode==KeyEvent.KEYCODE_BACK){ 
			new AlertDialog.Builder(this_context)
            .setMessage("確定要離開嗎?")
            .setPositiveButton("是",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	static_var_g.is_exit=true;
                	finish();
                }
            })
           .setNegativeButton("否",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            })
            .show();
			return true;
		}else{ 
			return super.onKeyDown(keyCode,event);
		}  
	}
	static Facebook mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");

	public void set_layout(){
		DisplayMetrics dm = new DisplayMetrics();
		belmetor.this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		static_var_g.m_width=dm.widthPixels; 
		static_var_g.m_height=dm.heightPixels; 
		if(static_var_g.m_height>=1024) static_var_g.page_size=20;
		my_var_g.set_size(this_context);
		// three buttons per row, keeping the 169x135 button image ratio
		double btn_w=static_var_g.m_width/3.0;
		double btn_h=btn_w*135/169;
		lay_main= new LinearLayout(this);
		lay_main.setOrientation(1);
		lay_main.setBackgroundColor(getResources().getColor(R.color.blue_bg));
		static_var_g.fp=LayoutParams.FILL_PARENT;
		int my_width=dm.widthPixels;
		int my_height=dm.heightPixels;
		double top_height=(double)(my_width/480.0*70);
		double top_btn_height=top_height*5/7.0;
		double top_btn_width=top_btn_height*8/5.0;
		double footer_height=(double)(my_width/480.0*83);
		double mid_height;
		if(my_height>=1024) mid_height=(double)(my_height-top_height-footer_height);
		else mid_height=(double)(my_height-top_height-footer_height-footer_height/2.4);

		LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		 param0.topMargin=5;
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		 param1.topMargin=5;

			LinearLayout lay_menu_top=new LinearLayout(this);
			lay_menu_top.setBackgroundResource(R.drawable.top);
			lay_main.addView(lay_menu_top,LayoutParams.FILL_PARENT,(int) top_height);
			Button btn_search = new Button(this);
			btn_search.setBackgroundResource(R.drawable.button_search);
			btn_search.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent();
					intent.setClass(belmetor.this.this_context,search.class);
					Bundle bundle = new Bundle();
					bundle.putString("p", "speak");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams((int)top_btn_width,(int)top_btn_height);
			 param3.topMargin=5;
			 param3.leftMargin=5;
			lay_menu_top.addView(btn_search,param3);
			myTxtMe = new TextView(this);
			blue_txt=getResources().getColor(R.color.blue_txt);;
			int g_txt=getResources().getColor(R.color.g);;
			myTxtMe.setTextColor(g_txt);
			myTxtMe.setBackgroundResource(R.drawable.index_top_menu);
			int txt_pandding=(int) getResources().getDimension(R.dimen.txt_pandding);
			int txt_pandding_left=(int) getResources().getDimension(R.dimen.txt_pandding_left);
			myTxtMe.setPadding(txt_pandding_left, txt_pandding, 0, 0);
			LinearLayout lay_mid2 = new LinearLayout(this);
			lay_mid2.setBackgroundColor(getResources().getColor(R.color.blue_bg));
			lay_mid2.setOrientation(0);
			LinearLayout lay_mid3 = new LinearLayout(this);
			lay_mid3.setBackgroundColor(getResources().getColor(R.color.blue_bg));
			lay_mid3.setOrientation(0);
			int txt_top_pandding=(int) getResources().getDimension(R.dimen.txt_top_pandding);
			LinearLayout lay_mid_main = new LinearLayout(this);
			lay_mid_main.setBackgroundResource(R.drawable.index_main);
			lay_mid_main.setOrientation(1);
			lay_mid_main.setPadding(txt_top_pandding, txt_top_pandding, txt_top_pandding, 0);
				
			
			ScrollView scrollView = new ScrollView(this);
			scrollView.setBackgroundResource(R.drawable.mid);
			lay_main.addView(scrollView,LayoutParams.FILL_PARENT,(int) mid_height);
			LinearLayout lay_m_mid = new LinearLayout(this);
			scrollView.addView(lay_m_mid,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			lay_m_mid.setOrientation(1);
			lay_m_mid.setGravity(1);
			lay_m_mid_0 = new LinearLayout(this);
			lay_m_mid.addView(lay_m_mid_0,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			lay_m_mid_0.setGravity(1);
			LinearLayout.LayoutParams param_mid = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			 param_mid.topMargin=7;
			LinearLayout lay_m_mid_1 = new LinearLayout(this);
			lay_m_mid.addView(lay_m_mid_1,param_mid);
			lay_m_mid_1.setGravity(1);
			
			
			
			int pad_btn=5;
			Button btn_near = new Button(this);
			btn_near.setBackgroundResource(R.drawable.button_near);
			btn_near.setTextColor(getResources().getColor(R.color.black));
			btn_near.setText("週邊");
			btn_near.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			btn_near.setPadding(0, pad_btn, 0, 0);
			btn_near.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent();
					intent.setClass(belmetor.this.this_context,near_list.class);
					Bundle bundle = new Bundle();
					bundle.putString("p", "near");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			lay_m_mid_1.addView(btn_near,(int)btn_w,(int)btn_h);
			
			Button btn_map = new Button(this);
			btn_map.setBackgroundResource(R.drawable.button_map);
			btn_map.setTextColor(getResources().getColor(R.color.black));
			btn_map.setText("地圖");
			btn_map.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			btn_map.setPadding(0, pad_btn, 0, 0);
			btn_map.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent();
					intent.setClass(belmetor.this.this_context,map_view.class);
					Bundle bundle = new Bundle();
					 bundle.putString("p", "near");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			lay_m_mid_1.addView(btn_map,(int)btn_w,(int)btn_h);
			Button btn_scenic = new Button(this);
			btn_scenic.setTextColor(getResources().getColor(R.color.black));
			btn_scenic.setBackgroundResource(R.drawable.button_scenic);
			btn_scenic.setText("景點");
			btn_scenic.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			btn_scenic.setPadding(0, pad_btn, 0, 0);
			btn_scenic.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent();
					intent.setClass(belmetor.this.this_context,scenic_list.class);
					Bundle bundle = new Bundle();
					 bundle.putString("p", "scenic");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			lay_m_mid_1.addView(btn_scenic,(int)btn_w,(int)btn_h);
			LinearLayout lay_m_mid_1_1 = new LinearLayout(this);
			lay_m_mid.addView(lay_m_mid_1_1,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			lay_m_mid_1_1.setGravity(1);	
			
			
			Button btn_msg = new Button(this);
			btn_msg.setTextColor(getResources().getColor(R.color.black));
			btn_msg.setBackgroundResource(R.drawable.button_msg);
			btn_msg.setText("哈啦");
			btn_msg.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			btn_msg.setPadding(0, pad_btn, 0, 0);
			btn_msg.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent();
					intent.setClass(belmetor.this.this_context,vip_msg.class);
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			lay_m_mid_1_1.addView(btn_msg,(int)btn_w,(int)btn_h);
			
			Button btn_vip_ieb = new Button(this);
			btn_vip_ieb.setBackgroundResource(R.drawable.button_vip_ieb);
			btn_vip_ieb.setTextColor(getResources().getColor(R.color.black));
			btn_vip_ieb.setText("精選店家");
			btn_vip_ieb.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			btn_vip_ieb.setPadding(0, pad_btn, 0, 0);
			btn_vip_ieb.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent();
					intent.setClass(belmetor.this.this_context,vip_ieb.class);
					startActivity(intent);
				}
			});
			lay_m_mid_1_1.addView(btn_vip_ieb,(int)btn_w,(int)btn_h);
			
			Button btn_vip_card = new Button(this);
			btn_vip_card.setBackgroundResource(R.drawable.button_vip_card);
			btn_vip_card.setTextColor(getResources().getColor(R.color.black));
			btn_vip_card.setText("電子會員卡");
			btn_vip_card.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			btn_vip_card.setPadding(0, pad_btn, 0, 0);
			btn_vip_card.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent();
					intent.setClass(belmetor.this,vip_card_def.class);
					Bundle bundle = new Bundle();
					 bundle.putString("p", "news_city");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			lay_m_mid_1_1.addView(btn_vip_card,(int)btn_w,(int)btn_h);
			
			
			

			LinearLayout lay_m_mid_2 = new LinearLayout(this);
			lay_m_mid.addView(lay_m_mid_2,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			lay_m_mid_2.setGravity(1);	
			
			Button btn_facebook = new Button(this);
			btn_facebook.setBackgroundResource(R.drawable.button_facebook);
			btn_facebook.setTextColor(getResources().getColor(R.color.black));
			btn_facebook.setText("facebook");
			btn_facebook.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			btn_facebook.setPadding(0, pad_btn, 0, 0);
			btn_facebook.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v){
					String url="http://www.facebook.com/examplepage";
			        Uri uri=Uri.parse(url);
			        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
			        startActivity(intent);
				}
			});						
			lay_m_mid_2.addView(btn_facebook,(int)btn_w,(int)btn_h);
			
			Button btn_dis = new Button(this);
			btn_dis.setBackgroundResource(R.drawable.button_dis);
			btn_dis.setTextColor(getResources().getColor(R.color.black));
			btn_dis.setText("優惠");
			btn_dis.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			btn_dis.setPadding(0, pad_btn, 0, 0);
			btn_dis.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent();
					intent.setClass(belmetor.this.this_context,act_list.class);
					Bundle bundle = new Bundle();
					 bundle.putString("p", "dis_city");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			lay_m_mid_2.addView(btn_dis,(int)btn_w,(int)btn_h);
			
			Button btn_act = new Button(this);
			btn_act.setBackgroundResource(R.drawable.button_act);
			btn_act.setTextColor(getResources().getColor(R.color.black));
			btn_act.setText("活動");
			btn_act.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			btn_act.setPadding(0, pad_btn, 0, 0);
			btn_act.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent();
					intent.setClass(belmetor.this,act_list.class);
					Bundle bundle = new Bundle();
					 bundle.putString("p", "act_city");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			lay_m_mid_2.addView(btn_act,(int)btn_w,(int)btn_h);
			
			LinearLayout lay_m_mid_3 = new LinearLayout(this);
			lay_m_mid.addView(lay_m_mid_3,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			lay_m_mid_3.setGravity(1);	
			
			LinearLayout lay_m_mid_3_1 = new LinearLayout(this);
			lay_m_mid.addView(lay_m_mid_3_1,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			lay_m_mid_3_1.setGravity(1);	
			
			Button btn_news = new Button(this);
			btn_news.setBackgroundResource(R.drawable.button_news);
			btn_news.setTextColor(getResources().getColor(R.color.black));
			btn_news.setText("新聞");
			btn_news.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			btn_news.setPadding(0, pad_btn, 0, 0);
			btn_news.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent();
					intent.setClass(belmetor.this,news_list.class);
					Bundle bundle = new Bundle();
					 bundle.putString("p", "news_city");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			lay_m_mid_3_1.addView(btn_news,(int)btn_w,(int)btn_h);
			
			Button btn_ieb = new Button(this);
			btn_ieb.setBackgroundResource(R.drawable.button_ieb);
			btn_ieb.setTextColor(getResources().getColor(R.color.black));
			btn_ieb.setText("店家分類");
			btn_ieb.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			btn_ieb.setPadding(0, pad_btn, 0, 0);
			btn_ieb.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent();
					intent.setClass(belmetor.this.this_context,ieb.class);
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});						
			lay_m_mid_3_1.addView(btn_ieb,(int)btn_w,(int)btn_h);
			
			Button btn_favority = new Button(this);
			btn_favority.setBackgroundResource(R.drawable.button_favority);
			btn_favority.setTextColor(getResources().getColor(R.color.black));
			btn_favority.setText("收藏");
			btn_favority.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			btn_favority.setPadding(0, pad_btn, 0, 0);
			btn_favority.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent();
					intent.setClass(belmetor.this.this_context,login.class);
					Bundle bundle = new Bundle();
					bundle.putString("p", "favority_list");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});						
			lay_m_mid_3_1.addView(btn_favority,(int)btn_w,(int)btn_h);
			
			
			LinearLayout lay_m_mid_4 = new LinearLayout(this);
			lay_m_mid.addView(lay_m_mid_4,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			lay_m_mid_4.setGravity(1);
			
			
			
			LinearLayout lay_m_mid_5 = new LinearLayout(this);
			lay_m_mid.addView(lay_m_mid_5,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			lay_m_mid_5.setGravity(1);
			
			

			 
			 LinearLayout lay_footer = new LinearLayout(this);
			 lay_footer.setBackgroundResource(R.drawable.footer);
			 lay_main.addView(lay_footer,LayoutParams.FILL_PARENT,(int)footer_height);
				setContentView(lay_main);
	}
	
	
	
	
    public void get_city_town()
    {
    	if(static_var_g.is_city_check){
	    	db my_db= new db(this_context);
			if(static_var.town_code!=null){
				my_db.get_city_town_code_ay(this,static_var.town_code);
			}else{
				my_db.get_city_town_xy_ay(this,static_var.x,static_var.y);
	    	}
    	    my_db.close();
	    }
    }
    public void get_info()
	{
    	try {
    		if(static_var_g.ver_code==0){
		    	String[] ay=my_file.getHTMLSource(this.getString(R.string.url_data)+"?p=info").split("@");
		    	static_var_g.ver_code=Integer.parseInt(ay[0]);
		    	static_var_g.ver_name=ay[1];
		    	if(ay[2].equals("1")) static_var_g.ad1_sw=true;
		    	else static_var_g.ad1_sw=false;
		    	static_var_g.ver_msg=ay[3];
    		}
	    } catch (Exception e) {
	    }		
	}
    public void set_ad1()
    {
    	if(static_var_g.ad1_sw){
			String my_html=my_file.getHTMLSource(this.getString(R.string.url_data)+"?p=mobile_ad");
			// A reply without its three fields ("" for no ad, or an error page) shows the web ad.
			if(my_html.split("@", -1).length > 2){
				ImageView btn_ad=new ImageView(this);
				String[] ay=my_html.split("@", -1);
				idc=ay[0];
				static_var_g.ad_pic=ay[1];
				static_var_g.ad_link=ay[2];
				try {
		     	   URL url = new URL(static_var_g.ad_pic);
		     	   URLConnection conn = url.openConnection();
		     	   HttpURLConnection httpConn = (HttpURLConnection)conn;
		     	   httpConn.setRequestMethod("GET");
		     	   httpConn.connect();
		     	   if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
		      		InputStream inputStream = httpConn.getInputStream(); 
		      		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		      		inputStream.close();
		      		btn_ad.setImageBitmap(bitmap);
		     	   }
		     	   httpConn.disconnect();
		    	} catch (IOException e) {
		    	   e.printStackTrace();
		    	}
		    	int my_width=static_var_g.m_width;
		    	double ad_height=(double)(my_width/480.0*75);
		    	lay_m_mid_0.addView(btn_ad,static_var_g.fp,(int) ad_height);
		    	btn_ad.setOnClickListener(new Button.OnClickListener(){
					public void onClick(View v){
				    	my_file.getHTMLSource(belmetor.this.getString(R.string.url_data)+"?p=mobile_ad_click&idc="+idc);
						String url=static_var_g.ad_link;
				        Uri uri=Uri.parse(url);
				        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
				        startActivity(intent);
					}
				});
			}else{
				WebView  webview=new WebView(this);
				webview.getSettings().setJavaScriptEnabled(true);
				webview.loadUrl("http://m.shop.example/ad.php");
				lay_m_mid_0.addView(webview,static_var_g.fp,(int) (static_var_g.m_width/480.0*75));
			}
	    	handler.postDelayed(laster_start,500);
    	}

    }

    public void check_ver(Context context)
    {
    	if(!static_var_g.ver_check_flag){
    		static_var_g.ver_check_flag=true;
			String ver_name="";
			try {
				ver_name=context.getPackageManager().getPackageInfo( context.getPackageName(), 0).versionName;
				ver_code=context.getPackageManager().getPackageInfo( context.getPackageName(), 0).versionCode;
			} catch (Exception e) {}
		
    	}
    }
    private void ood_ver_chk()
	{
		if(static_var_g.ver_code>ver_code){
			ood_ver();
		}
	}
    public void ood_ver()
    {
    	Context context=this_context;
		String ver_name="";
		try {
			ver_name=context.getPackageManager().getPackageInfo( context.getPackageName(), 0).versionName;
			ver_code=context.getPackageManager().getPackageInfo( context.getPackageName(), 0).versionCode;
		} catch (Exception e) {}
		String btn_title;
		String btn_name;
		if(static_var_g.ver_code>ver_code){
			btn_title="美美旅遊版本更新通知";
			btn_name="前往更新";
		}else{
			btn_title="版本";
			btn_name="軟體說明";
		}
		   try {
            new AlertDialog.Builder(context)
			.setTitle(btn_title)
			.setMessage( "目前手機上版本:"+ver_name+"\n"+
						 "最新版本:"+static_var_g.ver_name+"\n"+
						 "《訊息》\n"+static_var_g.ver_msg)
			.setPositiveButton(btn_name,
					new DialogInterface.OnClickListener() {
						public void onClick(
							DialogInterface dialoginterface, int i )
					{
						try {
							   Uri uri = Uri.parse("https://market.android.com/details?id=tw.belmetor.m&feature=search_result");
				                Intent it = new Intent(Intent.ACTION_VIEW,uri);
				                startActivity(it);
						}catch (Exception e) {
							Toast.makeText(belmetor.this.this_context, "找不到Android Market", Toast.LENGTH_LONG).show();
						}
					}} )
			 
			 
		 .setNegativeButton("取消",
			  new DialogInterface.OnClickListener() {
				  public void onClick(
					  DialogInterface dialoginterface, int i )
			  //取消鈕
			   { }} )
		 
		 .show();
	} catch (Exception e) {}
}


    private void chk_network()
    {
    	boolean is_err=false;
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE); 
		NetworkInfo networkInfo = conMan.getActiveNetworkInfo(); 
			if( networkInfo != null ){ 
				if( networkInfo.isConnected() ){ 
					static_var_g.msg+="Connected state:"+networkInfo.getState().toString();//網路狀態
					static_var_g.msg+="\n"+networkInfo.toString();
					my_threat = new run_threat();
					my_threat.run_start();
		    		run_log_threat my_log_threat = new run_log_threat();
		    		my_log_threat.run_start();
				}else{ 
					is_err=true;
				} 
			} else { 
				is_err=true;
			}
			if(is_err){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("網路錯誤"); 
				builder.setMessage("網路連線失敗\n請確認手機是否可上網")
					   .setPositiveButton("確定", new DialogInterface.OnClickListener() {
						     public void onClick(DialogInterface dialog, int which) {            
				             }
				         }) 
				         .show(); 
			}
	}


    	public class thread_ver extends Activity implements Runnable {
        	public void run_start(){Thread thread = new Thread(this);thread.start();
        	}public void run(){get_info();
    			Message msg = new Message();
    			msg.what=(int)1;
    			handler_ver.sendMessage(msg);
        	}
        }
        public class run_threat extends Activity implements Runnable {
        	public void run_start(){Thread thread = new Thread(this);thread.start();
        	}public void run(){
        		handler_city_town.sendMessage(handler_city_town.obtainMessage());
        	}
        }
    	public class run_log_threat extends Activity implements Runnable {
	    	public void run_start(){Thread thread = new Thread(this);thread.start();
	    	}public void run(){
	    		my_var.put_user_data(this_context);
	    	}
	    }
        class MyLocationListener implements LocationListener {
			public void onLocationChanged(Location location) {
				if (location != null)
				{
					static_var.x=Double.toString(location.getLongitude());
					static_var.y=Double.toString(location.getLatitude());
					if(location.getProvider()!=null){
						static_var.gps_type=location.getProvider();
					}
					get_city_town();
				}else
				{
					StringBuffer msg = new StringBuffer();
					msg.append("無法取得您位置\n請確認手機GPS功能是否開啟");
					Toast.makeText(belmetor.this, msg, Toast.LENGTH_LONG).show();
				}
			}
			public void onProviderDisabled(String provider) {
				String msg="無法取得您位置\n請確認手機位置功能:"+static_var.gps_type+"是否開啟";
				Toast.makeText(belmetor.this.this_context, msg, Toast.LENGTH_LONG).show();
			}
			public void onProviderEnabled(String provider) {}
			public void onStatusChanged(String provider, int status,Bundle extras) {
				String s="位置:"+provider+","+status;
			}
		}
    	class MyLocationListener_network implements LocationListener {
			public void onLocationChanged(Location location) {
				if (location != null)
				{
					static_var.x=Double.toString(location.getLongitude());
					static_var.y=Double.toString(location.getLatitude());
					if(location.getProvider()!=null){
						static_var.gps_type=location.getProvider();
					}
					get_city_town();
				}else
				{
					StringBuffer msg = new StringBuffer();
					msg.append("無法取得您位置\n請確認手機GPS功能是否開啟");
					Toast.makeText(belmetor.this, msg, Toast.LENGTH_LONG).show();
				}
			}
			public void onProviderDisabled(String provider) {
				String msg="無法取得您位置\n請確認手機位置功能:"+static_var.gps_type+"是否開啟";
				Toast.makeText(belmetor.this.this_context, msg, Toast.LENGTH_LONG).show();
			}
			public void onProviderEnabled(String provider) {}
			public void onStatusChanged(String provider, int status,Bundle extras) {
				String s="位置:"+provider+","+status;
			}
		}
        class gpsLocation {
        	public Location location ;
        	public void start()
    		{
    			mgr = (LocationManager)belmetor.this.getSystemService(Context.LOCATION_SERVICE);
    			mll = new MyLocationListener();
    			mgr_network=(LocationManager)belmetor.this.getSystemService(Context.LOCATION_SERVICE);
    			mll_network = new MyLocationListener_network();
    			Criteria criteria = new Criteria();
    			criteria.setAccuracy(Criteria.ACCURACY_FINE);
    			best=mgr.getBestProvider(criteria, true);
    			if (best!=null)
    			{
    				mgr.requestLocationUpdates(best, 0,0, mll);
    			}
    				mgr_network.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0,0, mll_network);
    		}
    		public String showLocation(Location location) {
    			StringBuffer msg = new StringBuffer();
    			msg.append("定位提供者(Provider): \n");
    			if(location.getProvider()!=null){
    				msg.append(location.getProvider());
    			}
    			msg.append("\n緯度(Latitude): \n");
    			msg.append(Double.toString(location.getLatitude()));
    			msg.append("\n經度(Longitude): \n");
    			msg.append(Double.toString(location.getLongitude()));
    			msg.append("\n高度(Altitude): \n");
    			msg.append(Double.toString(location.getAltitude())); 
    			return msg.toString();
    		}
		}
}
