/*
 * Shows the signed-in member's profile, with a nickname field and a photo, and sends edits back to
 * the server at the R.string.url_data address. onCreate builds the layout and then starts a worker
 * thread that posts p=member_profile with the stored checksum. handler_msg receives the result,
 * fills the views, and then starts a second worker that downloads the picture, so pic_name is
 * always set before get_bm reads it. The worker threads and the handler share the checksum,
 * nickname, pic_name and bm_profile_pic fields. A captured photo sets uploadFile, and that
 * switches the send button from a plain form post to a multipart upload.
 */
package tw.belmetor.m;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class vip_profile extends Activity
{
	//宣告
	private static final int IMAGE_CAPTURE_REQUEST_CODE = 1;
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	
	ImageView img_profile;
	Bitmap bm_profile_pic;
	EditText edt_content;
	Context this_context;
	static_var_g my_var_g;
	static_var my_var;
	file_set my_file;
	
	String content;
	String my_html;
	String checksum;
	String nickname;
	String pic_name;
	//final 
	final int GET_HTML=1;
	final int GET_BM=2;
	
	final String TAG="vip_profile";//for debug
	/**
	 * Set to true in the worker thread and back to false in handler_msg once that job's result has
	 * been handled.
	 */
	boolean is_loadding;
	
	/**
	 * While uploadFile is empty, sending posts only the nickname. onActivityResult sets it to the
	 * saved photo's path. newName is the filename given for the multipart part.
	 */
	String newName, uploadFile,actionUrl;
		
    @Override 
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this_context=this;
        my_var_g=new static_var_g();
		my_var=new static_var();
		my_file=new file_set();

		content="";
		my_html="";
		is_loadding=false;
		checksum="";
		nickname="";
		pic_name="";
		newName = "me.jpg";
		uploadFile = "";
		set_view();
		new thread().run_start(GET_HTML);
		
	}
    
    void set_view()
    {
    	// Middle area height is the screen height minus a twentieth of it and 1.5 top bars. For
    	// example, with m_height 800 and top_height 80 it is 800-40-120=640.
    	double lay_mid_h=static_var_g.m_height-(double)static_var_g.m_height/20-1.5*static_var_g.top_height;

    	double edt_w=static_var_g.m_width-static_var_g.top_btn_width*2;
    	
    	
		//lay_param
		LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams((int)static_var_g.top_btn_width, (int)static_var_g.top_btn_height);
		param0.topMargin=5;
		param0.rightMargin=5;
		
		LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams((int)static_var_g.top_btn_width, (int)(static_var_g.top_btn_height*1.15));
		param3.topMargin=5;
		param3.rightMargin=5;
		
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams((int)static_var_g.btn_map_width, (int)static_var_g.btn_map_height);
		param1.topMargin=0;
		
		LayoutInflater mInflater01 = LayoutInflater.from(this_context);
		View mView01 = mInflater01.inflate(R.layout.vip_profile, null);

		LinearLayout lay_all=(LinearLayout)mView01.findViewById(R.id.lay_all);
		LinearLayout lay_top=(LinearLayout)mView01.findViewById(R.id.lay_top);

		ScrollView view = (ScrollView) mView01.findViewById(R.id.scl_main);
		
		LinearLayout lay_footer=(LinearLayout)mView01.findViewById(R.id.lay_footer);

		Button btn_msg=(Button)mView01.findViewById(R.id.btn_msg);
		Button btn_home=(Button)mView01.findViewById(R.id.btn_home);
		Button btn_get_pic=(Button)mView01.findViewById(R.id.btn_get_pic);
		
		LinearLayout lay_main=(LinearLayout)mView01.findViewById(R.id.lay_main);
		LinearLayout lay_main_body=(LinearLayout)mView01.findViewById(R.id.lay_main_body);
		LinearLayout lay_main_body_more=(LinearLayout)mView01.findViewById(R.id.lay_main_body_more);
		LinearLayout lay_main_body_top=(LinearLayout)mView01.findViewById(R.id.lay_main_body_top);
		
		Button btn_voice=(Button)mView01.findViewById(R.id.btn_voice);
		
		edt_content=(EditText)mView01.findViewById(R.id.edt_content);
		Button btn_send=(Button)mView01.findViewById(R.id.btn_send);
		
		img_profile=(ImageView)mView01.findViewById(R.id.img_profile);
		TextView txt_nickname=(TextView)mView01.findViewById(R.id.txt_nickname);
        
        // The inflated layout's views are detached here and re-added with sizes computed from
        // screen metrics, in display order.
        lay_all.removeAllViews();
        lay_top.removeAllViews();

        lay_main_body_top.removeAllViews();
        lay_main_body.removeView(lay_main_body_more);
        lay_main_body.removeView(img_profile);
        
        lay_all.addView(lay_top,static_var_g.fp, (int)static_var_g.top_height);
        lay_all.addView(lay_main,static_var_g.fp, (int)lay_mid_h);

        // The photo is a square scaled from a 192-pixel base on a 480-wide screen. A 720-wide
        // screen gives 720/480*192=288.
        lay_main_body.addView(img_profile, (int)((double)static_var_g.m_width/480*192), (int)((double)static_var_g.m_width/480*192));
        lay_main_body_top.addView(txt_nickname);
        edt_content.setText(content);
        lay_main_body_top.addView(edt_content, (int)edt_w, (int)static_var_g.top_height);
        
        lay_all.addView(lay_footer,static_var_g.fp, (int)(static_var_g.top_height/2));
        
        lay_top.addView(btn_msg, param3);
        lay_top.addView(btn_home, param0);
        
        // The voice button is added and wired only when some installed activity handles speech
        // recognition; otherwise it stays out of the layout.
        PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) 
		{
			lay_main_body_top.addView(btn_voice, param1);
			btn_voice.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					startVoiceRecognitionActivity();
				}
			});
        }
        
        
        //event
        btn_send.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				String url=getString(R.string.url_data);
	    		String[] name_ay;
	    		String[] value_ay;
	    		
	    		String name_str;
	    		String value_str;
	    		
	    		// With no captured photo, the nickname goes as form fields. The checksum must hold
	    		// no comma, or the three-way split would shift part of it into the nickname field.
	    		if(uploadFile.equals(""))
	    		{
		    		name_str="p,checksum,nickname";
		    		value_str="member_update,"+checksum+","+edt_content.getText().toString();
		    		
		    		name_ay=name_str.split(",");
		    		// The nickname is the third field whole, even when empty or holding a comma.
		    		value_ay=value_str.split(",",3);
		    		
		    		
		    		my_html=my_file.getHTMLSourcePost(url,name_ay,value_ay);
					// The server answers "1" on success; any other body counts as failure.
					if(my_html.equals("1"))
					{
						
						Toast.makeText(this_context, "資料更新成功", Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(this_context, "資料更新失敗", Toast.LENGTH_LONG).show();
					}
	    		}
	    		else
	    		{
	    			// With a photo, the nickname travels URL-encoded in the query string and the
	    			// image goes in the multipart body. uploadFile() runs synchronously inside
	    			// this click handler.
	    			actionUrl=getString(R.string.url_data)+"?p=member_update&checksum="+checksum+"&nickname="+URLEncoder.encode(edt_content.getText().toString());
	    			uploadFile();
	    		}
	    		
			}
		});
        
        btn_msg.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				intent.setClass(this_context, vip_msg.class);
				startActivity(intent);
			}
		});
        
        btn_home.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				intent.setClass(this_context, belmetor.class);
				startActivity(intent);
			}
		});
        
        btn_get_pic.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, IMAGE_CAPTURE_REQUEST_CODE);
			}
		});
        
		setContentView(mView01);
    }
    
    void set_data()
    {
    	// Called after each worker job. A null bitmap leaves the current image, so an empty
    	// pic_name or a failed download keeps the picture already shown.
    	edt_content.setText(nickname);
    	if(bm_profile_pic!=null)
    		img_profile.setImageBitmap(bm_profile_pic);
    }
    
    private void startVoiceRecognitionActivity() 
    {
		Intent intent = new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
		startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		if (resultCode == RESULT_OK) 
		{
			if(requestCode == IMAGE_CAPTURE_REQUEST_CODE && resultCode == RESULT_OK)
			{
				// The camera result's "data" extra is taken as a Bitmap.
				bm_profile_pic = (Bitmap) data.getExtras().get("data");
				String path;
				File dir;
				
				int src_w=bm_profile_pic.getWidth();
        		int src_h=bm_profile_pic.getHeight();
        		int dst_w=192;
        		int dst_h=192;
        		
        		Bitmap bm_profile_pic_dst;
        		
        		try
        		{
        			// Crops a 192x192 square starting 32 pixels down. A bitmap narrower than 192
        			// or shorter than 224 makes createBitmap throw, and then the whole bitmap is
        			// shown and saved instead. For example, a 160x120 image falls back.
        			bm_profile_pic_dst=Bitmap.createBitmap(bm_profile_pic,0,32,dst_w,dst_h);//截圖
        			img_profile.setImageBitmap(bm_profile_pic_dst);
        		}
        		catch(Exception e)
        		{
        			img_profile.setImageBitmap(bm_profile_pic);
        			bm_profile_pic_dst=bm_profile_pic;
        		}
				
				dir = getFilesDir();
				path=dir.getAbsolutePath();
				// The picture is written to the app's private files directory as me.jpg.pic, and
				// that path becomes uploadFile for the next send.
				my_file.jpeg_save(bm_profile_pic_dst, static_var_g.jpg_quality, path+"/", "me.jpg.pic");
				
				uploadFile=path+"/me.jpg.pic";
			}
			if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) 
			{
				ArrayList<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Every candidate phrase is copied into an array for the dialog list. The chosen
				// one is appended to the existing text, not put in its place.
				final String[] key_ay=new String[matches.size()];
				for(int i=0;i<matches.size();i++)
					key_ay[i]=matches.get(i);
				
				
				new AlertDialog.Builder(this_context).setTitle("請選擇適合的詞")
				.setItems(key_ay, new DialogInterface.OnClickListener()
				{
	                @Override
	                public void onClick(DialogInterface dialog, int which) 
	                {
	              	  edt_content.setText(edt_content.getText()+key_ay[which]);
	                }            
	            }).setNegativeButton("取消", new DialogInterface.OnClickListener()
	    		{
	    			public void onClick(DialogInterface d, int which)
	    			{
	    				d.dismiss();
	    			}
	    		})
	    		.show();
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}
    
    @Override
	protected void onResume() 
    {
		super.onResume();
		// is_exit is a shared static flag that menu item 2 sets. This screen closes itself
		// whenever it resumes after the flag is set.
		if(static_var_g.is_exit)
			this.finish();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}
    
	
	
    @Override 
	public boolean onCreateOptionsMenu(Menu menu) 
	{	
		menu.add(0, 0, 0, "關於");
		menu.add(0, 1, 0, "座標");
		
		// Item id 5 is added only when the shared email matches one fixed value. Its handler shows
		// internal state in a dialog.
		if(static_var.email!=null)
			if(static_var.email.equals("temp@mail.example"))
				menu.add(0, 5, 0, "管理");
		menu.add(0, 2, 0, "離開");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		super.onOptionsItemSelected(item);
		
		static_var my_var=new static_var();
		
		switch (item.getItemId()) 
		{
		case 0:			
			my_var.openOptionsDialog(this_context); 		    	
			break;
		case 1:			
			my_var.myLocationOpenOptionsDialog(this_context);    			
			break; 
		case 2:
			static_var_g.is_exit=true;
			this.finish();
			break;
		case 5:
			String addr=my_var.getAddress(this_context, static_var.x,static_var.y);

			new AlertDialog.Builder(this_context)
			.setTitle("關於我").setMessage(		
					"\nchecksum:"+static_var_g.checksum
					+"\n郵遞區號"+static_var.town_code
					+"\n城市:"+static_var.city_cname
					+"\n鄉鎮:"+static_var.town_cname
					+"\n定位方式:"+static_var.gps_type
					+"\n地址:"+addr
					+"\n"+static_var_g.msg
					+"\nerr:"+static_var.err
					+"\nver_code:"+static_var_g.ver_code
					+"\nad1_sw:"+static_var_g.ad1_sw
					)
			.setPositiveButton("確定",
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog,
								int which) 
						{
						}
					}).show();
			
			break;
		}
		// Always reports the selection as handled, including ids with no case.
		return true;
	}
	
	
	/**
	 * Runs on a worker thread and reads the checksum saved in the "user" preferences. It returns
	 * true only when the reply held at least two comma-separated fields. Fields after the second
	 * are ignored.
	 */
	public boolean get_html()
	{
		boolean is_error=false;
		String url=getString(R.string.url_data);
		SharedPreferences get_share=getSharedPreferences("user", MODE_PRIVATE);
		checksum=get_share.getString("checksum", "");
		
		String[] name_ay={"p","checksum"};
		String[] value_ay={"member_profile",checksum};
		my_html=my_file.getHTMLSourcePost(url,name_ay,value_ay);
		Log.i(TAG, my_html);
		if(my_html.equals("0")||my_html.indexOf(",")<0)
		{
			is_error=true;
			
		}
		else
		{
			// Any other reply is read as "nickname,pic_name"; either may be empty.
			String[] my_ay=my_html.split(",",-1);
			nickname=my_ay[0];
			pic_name=my_ay[1];
		}
		
		//step debug error&action
		if(is_error)
		{
			// A "0" reply, or one without its two fields, sends the user to login with p=login_null.
			// back_activity names this screen as the return target, and msg keeps the text typed so
			// far.
			static_var_g.back_activity="vip_profile";
			Intent intent = new Intent();
			intent.setClass(this_context, tw.belmetor.m.login.class);
			Bundle bundle = new Bundle();
			bundle.putString("p", "login_null");
			static_var_g.msg=edt_content.getText().toString();
			intent.putExtras(bundle);
			this.finish();
			startActivity(intent);
		}
		
		return !is_error;
	}
	
	/**
	 * A blank or single-space pic_name means no picture, so the bitmap is cleared. Otherwise the
	 * image is fetched by name from the data URL.
	 */
	public void get_bm()
	{
		String url;
		if(pic_name.equals(" ")||pic_name.equals(""))
			bm_profile_pic=null;
		else
		{
			url=getString(R.string.url_data)+"?p=vip_pic&pic_name="+pic_name+"&s=132";
			bm_profile_pic=my_file.getImgSource(url);
		}
	}
			
	
	/**
	 * Each instance runs one job. run_start stores the flag and starts a new Thread on this
	 * Runnable. run performs the matching network call and then posts the flag to handler_msg, so
	 * view updates happen on the thread that owns the handler.
	 */
	public class thread extends Activity implements Runnable
	{
		int flag;
		
		public void run_start(int this_flag)
		{
			flag=this_flag;
			Thread thread1 = new Thread(this);
			thread1.start();
		}

		@Override
		public void run()
		{
			Message msg = new Message();
			switch(flag)
			{

			case GET_HTML:
				is_loadding=true;
				get_html();
				break;
			case GET_BM:
				is_loadding=true;
				get_bm();
				break;
			}
			msg.what=flag;
    		handler_msg.sendMessage(msg);
		}
	}
	
	/**
	 * Created with the no-argument constructor during activity construction, so it handles
	 * messages on the main thread's looper. GET_HTML chains the picture fetch, and GET_BM ends the
	 * sequence.
	 */
	private Handler handler_msg = new Handler() 
	{
         public void handleMessage(Message msg) 
         {
             super.handleMessage(msg);
             switch(msg.what)
         	 {
             case GET_HTML:
            	 is_loadding=false;
            	 set_data();
            	 new thread().run_start(GET_BM);
            	 break;
             case GET_BM:
            	 is_loadding=false;
            	 set_data();
            	 break;

         	 }
         }
    };
    
    /**
     * Writes one multipart part named "pic": a boundary line, the disposition header, a blank
     * line, the file bytes in 1024-byte chunks, CRLF, then the closing boundary with trailing
     * hyphens.
     */
    private void uploadFile() 
	{
		
		String end = "\r\n";
	    String twoHyphens = "--";
	    String boundary = "*****";	    
		
		try 
		{
			URL url = new URL(actionUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"pic\";filename=\"" + newName + "\"" + end);
			ds.writeBytes(end);
			
			FileInputStream fStream = new FileInputStream(uploadFile);
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			
			int length = -1;
			while ((length = fStream.read(buffer)) != -1) 
			{
				ds.write(buffer, 0, length);
			}
			
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			
			fStream.close();
			ds.flush();
			
			// The reply is read byte by byte into chars. Only an exact "1" counts as success.
			InputStream is = con.getInputStream();
			StringBuffer b = new StringBuffer();
			int ch;
			while ((ch = is.read()) != -1) 
			{
				b.append((char) ch);
			}
			if(b.toString().equals("1"))
			{
				showDialog("資料與照片更新成功");
			}
			else
			{
				showDialog("更新失敗");
			}
			ds.close();
			is.close();
			con.disconnect();
		} 
		catch (Exception e) {
			// Any exception, such as a missing file or a network error, is shown to the user as
			// its text in a dialog.
			showDialog(e+"");
		}
	}
    
  //alert
    private void showDialog(String mess) 
	{
		// The single button takes no action beyond the dialog's default dismissal.
		new AlertDialog.Builder(this_context).setTitle("" ).setMessage(mess)
		.setNegativeButton("確定",new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				;
			}
		}).show();
	}
    
}
