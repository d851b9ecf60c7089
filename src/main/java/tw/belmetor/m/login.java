/*
 * Runs one screen whose behaviour depends on the string extra p: sign in with email and password,
 * list the user's saved favourites, show and edit one favourite, or add a new one. Most mode
 * changes start a new instance of this same activity with a different p, so onCreate is the single
 * entry point and the fields it sets carry the state. Network reads for the list and for one
 * favourite run on a worker thread through run(), while runnables posted to a Handler poll the
 * is_read flag every 500 ms and build the views on the main thread. Favourite fields pass from the
 * worker to the main thread through the private "user" preferences. A Facebook sign-in fetches the
 * profile, then either logs in with credentials returned by the server or offers to link or
 * register an account, and ends in a relaunch in login mode.
 */
package tw.belmetor.m;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class login extends Activity implements Runnable {

	final String FLAG = "login.java";
	
	/**
	 * Credential and registration inputs; they are reassigned each time a login, link or
	 * registration dialog is inflated, so they always point at the widgets of the dialog shown
	 * last.
	 */
	EditText login_email, login_pwd, login_repwd, reg_name, reg_url;
	
	LinearLayout lay_main, lay_m ,lay_loding, lay_favority_mid_top ;
	TextView txt_m , law, reg_email;
	CheckBox lawcheckbox;	
	Context this_context;
	ListView myListView;
	EditText edt_cname, edt_x, edt_y, edt_addr, edt_content ;
	RadioGroup RadioGroup;
	RadioButton maleRadio, femaleRadio;
	static_var my_var;
	file_set my_file;
	
	/**
	 * checksum holds the server reply to a login, and favority_id_ay holds the ids of the listed
	 * favourites in row order.
	 */
	String pwd , checksum , email;
	String[] favority_id_ay;
	/**
	 * p selects the screen mode in onCreate and run(), and is changed to "favority_content" when a
	 * list row is tapped.
	 */
	String favority_id  , my_html ,p , str_btn_name , cname ,x,y
	,addr,content ,repwd , name ,gender ,fbemail,link;
	CheckBox chk_is_remember;
	Button btn_favority_save;
	
    private ProgressDialog progressDialog;	
    private AsyncFacebookRunner mAsyncRunner;	
    
    /**
     * Handshake between the worker thread and the polling runnables: is_read is set after a load
     * finishes, and is_viewed after its result has been shown, so the views are built at most once
     * per load.
     */
    boolean is_read=false , is_viewed=false ;
	private Handler handler = new Handler();
	/**
	 * Stays "0" until get_favority_content stores the first reply field; it is passed to the map
	 * screen.
	 */
	String favority_L3 = "0";
	/**
	 * Gender code sent on registration: 1 or 2 from the radio buttons, otherwise the last value
	 * set, which starts at 0.
	 */
	int sex=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// Uses the Facebook instance held by the belmetor class, so authorisation state is shared
    	// with that activity.
    	mAsyncRunner = new AsyncFacebookRunner(belmetor.mFacebook);
    	my_var = new static_var();
    	my_file = new file_set();
    	this_context = this;
    	
    	StringBuffer msg = new StringBuffer();

		// Every launch of this activity is expected to carry a p extra; the other extras depend on
		// its value.
		Bundle bunde= this.getIntent().getExtras();
		p=bunde.getString("p");
		if(!p.equals("login_null")){
			if(p.equals("login")){
				email=bunde.getString("email");
				pwd=bunde.getString("pwd");
				
				// Appending a space lets the length check below tell empty input from typed input:
				// "" becomes " " (length 1, rejected), while "a" becomes "a " (length 2,
				// accepted).
				email = email + " " ;
				pwd = pwd + " " ;
				checksum=my_var.get_login(email, pwd, this_context);
				
				if( email.length()>1 && pwd.length()>1 ){

					// Removes every space, including the appended one and any inside the typed
					// value.
					email = email.replace(" ", "");
					pwd = pwd.replace(" ", "");
					
					
					String url=getString(R.string.url_data);
					String[] name_ay={"p" ,"email" , "pwd"};
					String[] value_ay={"mmblog" ,email , pwd};
					
					// The value from get_login above is replaced by this server reply.
					checksum = my_file.getHTMLSourcePost(url, name_ay, value_ay);

					// Same trick as for the inputs: an empty reply becomes length 1 and takes the
					// failure branch.
					checksum = checksum + " " ;
					
					if(checksum.length()>1){
						checksum = checksum.replace(" ", "");
						my_var.setCheckSum(checksum,this_context);
						msg.append("登入成功");
						
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						
						// After a successful login, back_activity decides which screen opens next;
						// some targets get L3 or msg from the shared static fields.
						if(static_var_g.back_activity.equals("vip_card")){
							intent.setClass( this , vip_card.class );
						}else if(static_var_g.back_activity.equals("L3_content")){
							bundle.putString("L3", static_var.L3);
							intent.setClass( this , L3_content.class );
						}else if(static_var_g.back_activity.equals("vip_grade_w")){
							bundle.putString("L3", static_var.L3);
							intent.setClass( this , vip_grade_w.class );
						}else if(static_var_g.back_activity.equals("vip_msg")){
							bundle.putString("content", static_var_g.msg);
							intent.setClass( this , vip_msg.class);
						}else if(static_var_g.back_activity.equals("vip_profile")){
							bundle.putString("content", static_var_g.msg);
							intent.setClass( this , vip_profile.class);
						}else{
							// With no recognised back_activity, the login ends on this activity in
							// list mode.
							intent.setClass( this , login.class);
							bundle.putString("p", "favority_list");
						}
						
						intent.putExtras(bundle);

						finish();
						startActivity(intent);
						
					}else{
						// On failure, a new instance of this activity is started in "login_null"
						// mode, which shows the login form again.
						msg.append("登入失敗");
						Intent intent = new Intent();
						intent.setClass( this_context ,  login.class);							
						Bundle bundle= new Bundle();				
						bundle.putString("p", "login_null");				
						intent.putExtras(bundle);							
						startActivity(intent);
					}
					Toast.makeText( this_context , msg ,Toast.LENGTH_LONG).show();
					
					
				}else{
					msg.append("登入失敗!請輸入帳號密碼");
					Intent intent = new Intent();
					intent.setClass( this_context ,  login.class);							
					Bundle bundle= new Bundle();				
					bundle.putString("p", "login_null");				
					intent.putExtras(bundle);							
					startActivity(intent);
					Toast.makeText( this_context , msg ,Toast.LENGTH_LONG).show();					
				}
				
			}else if(p.equals("favority_set")  ){
				// Only sets fields here; the form for a new favourite is built below, once
				// set_view has created lay_main.
				str_btn_name = "新增";
				cname=bunde.getString("cname");
				x=bunde.getString("x");
				y=bunde.getString("y");	
			}
		}
		
		// Builds lay_main and lay_m for every mode, so it must run before get_favority_view or any
		// code that adds views to them.
		set_view();
		
		if( p.equals("login_null") ){
			setContentView(lay_main);
			showLoginForm( this );
		}else if( p.equals("favority_set") ){
			
			// Inflates the favourite form and fills it with the cname, x and y extras read above.
			get_favority_view();
			
			str_btn_name = "新增";
			// mView01 was set by get_favority_view just above, so the "add" button lands in that
			// form's top bar.
			lay_favority_mid_top = (LinearLayout)mView01.findViewById( R.id.lay_favority_mid_top );
			btn_favority_save = new Button( this_context );
			btn_favority_save.setText( str_btn_name );
			btn_favority_save.setBackgroundResource( R.drawable.button_set_1 );
			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);			
			lay_favority_mid_top.addView( btn_favority_save, param1 );			
			btn_favority_save.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					String p_str = "mmblog_favority_set";
					set_favority_save(this_context , p_str);					
				}
			});
			
		}else if(p.equals("favority_list")){

			// Placeholder text that set_favority_view removes once the list has loaded.
			txt_m = new TextView(this);		
			txt_m.setTextSize( 30 );
			txt_m.setText( "資料讀取中..." );
			lay_m.addView( txt_m );	
			
            setContentView(lay_main);

			// run() sees p == "favority_list" and loads the list on this worker thread, while
			// check_thread polls for the result on the main thread.
			Thread thread = new Thread(this);  
		    thread.start();
			handler.postDelayed(check_thread, 500);
			
		}else if(p.equals("favority_content")){
			
	        setContentView(lay_main);
	        
		}
		
		
    }
    
    /**
     * Builds the frame shared by all modes: a header showing the current city and town, a row with
     * home and favourites buttons, and the content area lay_m; the list view is created here but
     * is added only when data arrives.
     */
    private void set_view(){
    	
        lay_main = new LinearLayout(this);
        lay_main.setOrientation( lay_main.VERTICAL );        
        
    	LinearLayout lay_top = new LinearLayout( this );
    	lay_top.setOrientation( lay_top.HORIZONTAL );
    	lay_top.setBackgroundResource( R.drawable.list_top );
    	
		int menu_top = (int) ( this.getResources().getDimension( R.dimen.menu_top ) );
    	
    	TextView myTxtMe = new TextView(this);
		int blue_txt = this.getResources().getColor( R.color.blue_txt );
		myTxtMe.setTextColor( blue_txt );
		
		myTxtMe.setBackgroundResource( R.drawable.index_top_menu );
		// The city and town names come from static fields and are rendered as HTML.
		myTxtMe.setText( Html.fromHtml("目前位置:" + static_var.city_cname +"|"  + static_var.town_cname ) );
                
        int txt_pandding = (int) ( this.getResources().getDimension( R.dimen.txt_pandding ) );
        int txt_pandding_left = (int) ( this.getResources().getDimension( R.dimen.txt_pandding_left ) );
        
    	// left, top, right, bottom 
        myTxtMe.setPadding( txt_pandding_left, txt_pandding, 0, 0 );
		
		lay_top.addView( myTxtMe );
		lay_main.addView( lay_top, LinearLayout.LayoutParams.FILL_PARENT, menu_top );
		
		LinearLayout lay_mid = new LinearLayout( this );
		lay_mid.setBackgroundResource( R.drawable.top_bar );
		lay_mid.setOrientation( lay_mid.HORIZONTAL );
	    lay_main.addView( lay_mid );
		
		Button btn_index = new Button(this);
		btn_index.setText("首頁");		
		btn_index.setBackgroundResource( R.drawable.button_set );
		lay_mid.addView( btn_index );
		btn_index.setOnClickListener(new Button.OnClickListener() {
		    public void onClick(View v) {						
				Intent intent = new Intent();
				intent.setClass( this_context , belmetor.class);
				startActivity( intent );
			}				
		});
		

		Button btn_favority_list = new Button(this);
		btn_favority_list.setText("最愛");		
		btn_favority_list.setBackgroundResource( R.drawable.button_set );
		lay_mid.addView( btn_favority_list );
		btn_favority_list.setOnClickListener(new Button.OnClickListener() {
		    public void onClick(View v) {						
				Intent intent = new Intent();
				intent.setClass( this_context , login.class);
				
				Bundle bundle= new Bundle();				
				bundle.putString("p", "favority_list");				
				intent.putExtras(bundle);
				
				finish();
				startActivity( intent );
			}				
		});
			
		
		// lay_m is the content area where the loading text, the list or the empty-list message are
		// swapped in and out.
		lay_m = new LinearLayout( this );
		lay_m.setOrientation( lay_m.HORIZONTAL );
		
		lay_m.setBackgroundColor( this.getResources().getColor(R.color.v20_bg) );
		lay_main.addView( lay_m );
		
		myListView = new ListView( this );
		
		// Tapping a row turns the list screen into a detail screen for that favourite, without
		// starting a new activity.
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				
				lay_m.removeView( myListView );
				// Row positions match the id array, since both come from the same reply in
				// set_favority_view. For example, with ids "3,7" and names "A,B", tapping row 1
				// picks id "7".
				favority_id = favority_id_ay[arg2];
				
				get_favority_view();
				
				// Changing p makes the next run() load one favourite instead of the list.
				p =  "favority_content";
				
				txt_m = new TextView( this_context);		
				txt_m.setTextSize( 30 );
				txt_m.setText( "收藏內容資料讀取中..." );
				lay_m.addView( txt_m );	
				
				// Both flags are still true from the list load; without this reset
				// check_favority_value would act at once, before the content had been read.
				is_read=false;
				is_viewed = false;
				
				Thread thread = new Thread(login.this);  
			    thread.start();
				handler.postDelayed(check_favority_value, 500);			
				
			}
		});
		

    }
    
    /**
     * Worker-thread body: picks the load by the current value of p and sets is_read when it
     * finishes, whichever branch ran.
     */
    public void run() {
		if(p.equals("favority_list"))
			get_favority_list();
		else if(p.equals("favority_content"))
			get_favority_content( favority_id );
		
		// Set after the load has stored its result, so the main-thread poll never reads my_html or
		// the preferences before they are written.
		is_read=true;
    }
    
    // polls every 500 ms until the background load is done, then shows the list
    private Runnable check_thread = new Runnable() {  
        @Override  
        public void run() {
        	if(!is_viewed)
        		if(is_read)
        			set_favority_view();
        	
    		if(!is_read)
    			handler.postDelayed(this, 500);

        }  
    };     

    /**
     * Same polling pattern as check_thread, for one favourite: once the load is done it fills the
     * form and adds the edit, map and delete buttons, then stops re-posting.
     */
    private Runnable check_favority_value = new Runnable() {  
        @Override  
        public void run() {
        	if(!is_viewed)
        		if(is_read){
            			set_favority_content_value();
            			set_view_button();
        		}
        	
    		if(!is_read)
    			handler.postDelayed(this, 500);

        }  
    };  
    
    /**
     * Runs on the worker thread. It posts the stored checksum and the favourite id, and writes the
     * reply fields to preferences, where set_favority_content_value reads them on the main thread.
     */
    public void get_favority_content(String id){    	    	
    
    	SharedPreferences pref = getSharedPreferences( "user" , MODE_PRIVATE); 
    	
    	// An empty string is sent when no checksum has been stored.
    	checksum = pref.getString( "checksum" , "");
    	
    	
		String url=this.getString(R.string.url_data);
		String[] name_ay={"p" ,"checksum" , "id"};
		String[] value_ay={"mmblog_favority_content" ,checksum , id};
		
		file_set my_file = new file_set();
		String htmlSourcePost = my_file.getHTMLSourcePost(url, name_ay, value_ay);			
		
		try {
			// Expected reply: six comma-separated fields, L3 first, then cname, x, y, addr and
			// content. For example, "12,A,1,2,B,C" sets favority_L3 to "12" and cname to "A".
			String[] string_ay = htmlSourcePost.split(",");
			
			favority_L3 = string_ay[0] ;
			
			SharedPreferences.Editor preEdt = pref.edit();

			preEdt.putString( "cname", string_ay[1]);
			preEdt.putString( "x", string_ay[2]);
			preEdt.putString( "y", string_ay[3]);
			preEdt.putString( "addr", string_ay[4]);
			preEdt.putString( "content", string_ay[5]);
			
			preEdt.commit();	

		}
		catch(Exception e){
			// a failed or short reply shows no fields, not those of the favourite read before
			pref.edit().putString( "cname", "").putString( "x", "").putString( "y", "").putString( "addr", "").putString( "content", "").commit();
		}

    }
    
    /**
     * Main-thread half of the content load: copies the cached fields into the form inflated by
     * get_favority_view, then marks the result as shown.
     */
    public void set_favority_content_value(){
    	
    	SharedPreferences pref = getSharedPreferences( "user" , MODE_PRIVATE); 
    	
    	
    	String s_cname = pref.getString( "cname", "" );
    	String s_x = pref.getString( "x", "" );
    	String s_y = pref.getString( "y", "" );
    	String s_addr = pref.getString( "addr", "" );
    	String s_content = pref.getString( "content", "" );

		edt_cname.setText(s_cname);
		edt_x.setText(s_x);
		edt_y.setText(s_y);
		edt_addr.setText(s_addr);
		edt_content.setText(s_content);
		
		is_viewed=true;
    }
    
    View mView01;
    /**
     * Inflates the favourite form, prefills cname, x and y from the fields, and appends the form
     * to lay_main, so set_view must have run first; mView01 is kept for the button bars added
     * later.
     */
    public void get_favority_view(){

        mView01 = LayoutInflater.from( this ).inflate(R.layout.favority, null);
        
        
        LinearLayout lay_favority_main = (LinearLayout)mView01.findViewById( R.id.lay_favority_main );
		edt_cname = (EditText)mView01.findViewById( R.id.edt_cname );		
		edt_cname.setText( cname );


		edt_x = (EditText)mView01.findViewById( R.id.edt_x );	
		edt_x.setText( x );	
		
		edt_y = (EditText)mView01.findViewById( R.id.edt_y );		
		edt_y.setText( y );			
		
		
		edt_addr = (EditText)mView01.findViewById( R.id.edt_addr );
		
		edt_content = (EditText)mView01.findViewById( R.id.edt_content );					
		
		// Replaces the x and y fields with the current static_var values.
		Button btn_set_my = (Button)mView01.findViewById( R.id.btn_set_my );
		btn_set_my.setOnClickListener(new Button.OnClickListener() {		
		public void onClick(View arg0) {								
			edt_x.setText( static_var.x );	
			edt_y.setText( static_var.y );	
		}
		});
							
		// The form is added below the existing header and content area of lay_main.
		lay_main.addView( lay_favority_main );
        
        setContentView(lay_main);


    }
    
  
    
    /**
     * Turns the list reply in my_html into one of three outcomes. Any exception during parsing or
     * layout is caught and ignored, leaving whatever was already shown.
     */
    public void set_favority_view(){

		try{
			lay_m.removeView(txt_m);
			
			// A reply longer than three characters is treated as a list. "0" is the server's
			// login-error signal and any other short reply means no favourites; "0" fails this
			// test first, since its length is 1.
			if(my_html.length()>3){
				// Parts are separated by "@": part 0 holds the ids and part 2 the names, both
				// comma-separated and in the same order. Part 1 is not read.
				String[] string_ay = my_html.split("@");
				favority_id_ay = string_ay[0].split(",");
				String[] cname_ay = string_ay[2].split(",");
								
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						this, R.layout.my_list_item, cname_ay);
				
				myListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
				
				
				LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);		
				
				myListView.setAdapter(adapter);
	
				lay_m.addView( myListView , param2 );
				
				is_viewed = true;
				
			}else if(my_html .equals("0")){
				// The checksum was rejected, so the login form is shown again over the current
				// screen.
				StringBuffer msg = new StringBuffer();
				msg.append("登入錯誤!\n請重新登入美美札記會員");
				Toast.makeText(this, msg ,Toast.LENGTH_LONG).show();
				
				showLoginForm( this_context );
				
			}else{				
				// Empty result: a message replaces the loading text.
				txt_m = new TextView(this);		
				txt_m.setTextSize( 30 );
				txt_m.setText( "查無資料,您可在地圖上加入您最愛的地點" );
				lay_m.addView( txt_m );					
			}
		} catch (Exception e) {
		}		
    }
    
    /**
     * Runs on the worker thread and posts the stored checksum, leaving the raw reply in my_html
     * for set_favority_view.
     */
    public void get_favority_list(){
    	
    	SharedPreferences pref = getSharedPreferences( "user" , MODE_PRIVATE); 
    	// Defaults to "1" when no checksum is stored; get_favority_content uses "" instead.
    	checksum = pref.getString( "checksum" , "1");
    	
    	

		String url=this.getString(R.string.url_data);
		
		String[] name_ay={"p" ,"checksum" };
		String[] value_ay={"mmblog_favority_list" ,checksum };
		
		file_set my_file = new file_set();
		my_html = my_file.getHTMLSourcePost(url, name_ay, value_ay);
    }


    /**
     * Shows the login dialog, prefilled with the email and password stored in the "user"
     * preferences. Each button either opens another screen or relaunches this activity, and any
     * exception is only printed.
     */
    public void showLoginForm( Context context ){
    	
    	try{
    		
    		
            View mView01 = LayoutInflater.from( context ).inflate(R.layout.login, null);
    		login_email = (EditText)mView01.findViewById( R.id.login_email );		
    		login_pwd = (EditText)mView01.findViewById( R.id.login_pwd );
    		
    		SharedPreferences pref = context.getSharedPreferences( "user" , MODE_PRIVATE); 
    		
    		String login_email_str = pref.getString( "email" , "");
    		login_email.setText( login_email_str );
    		
    		String login_pwd_str = pref.getString( "pwd" , "");
    		login_pwd.setText( login_pwd_str );
    		
    		
    		// Forgot-password and register both open web_view_member with the mode in p and the
    		// text typed so far.
    		Button btn_forgot = (Button)mView01.findViewById( R.id.btn_forgot );
    		btn_forgot.setBackgroundResource( R.drawable.button_set );
    		btn_forgot.setOnClickListener(new Button.OnClickListener() {
			    public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass( this_context , web_view_member.class);
					Bundle bundle= new Bundle();							
					bundle.putString("p", "forget");
					bundle.putString("email", login_email.getText().toString());
					bundle.putString("pwd", login_pwd.getText().toString());
					intent.putExtras(bundle);
					startActivity( intent );					
				}				
			});
    		
    		
    		Button btn_reg = (Button)mView01.findViewById( R.id.btn_reg );
    		btn_reg.setBackgroundResource( R.drawable.button_set );
    		btn_reg.setOnClickListener(new Button.OnClickListener() {
			    public void onClick(View v) {	
					Intent intent = new Intent();
					intent.setClass( this_context , web_view_member.class);				
					Bundle bundle= new Bundle();							
					bundle.putString("p", "reg");
					bundle.putString("email", login_email.getText().toString());
					bundle.putString("pwd", login_pwd.getText().toString());
					intent.putExtras(bundle);
					startActivity( intent );					
				}				
			});
    		
    		
    		Button btn_fblogin = (Button)mView01.findViewById( R.id.btn_fblogin );
    		btn_fblogin.setBackgroundResource( R.drawable.button_set );
    		btn_fblogin.setOnClickListener(new Button.OnClickListener() {
			    public void onClick(View v) {
					

			        // The progress dialog stays open through authorisation and the profile
			        // request, and each listener path dismisses it.
			        progressDialog = ProgressDialog.show(this_context, "", "讀取中..");
			        
			        String[] PERMS = new String[] { "email" };			        
			        // Asks for the email permission, because SampleRequestListener reads the email
			        // field from the profile and needs it to look the user up.
			        belmetor.mFacebook.authorize( login.this , PERMS, new LoginDialogListener());
			        
			        
				}				
			});
    		
    		
        	// The dialog is attached to the given context, which every caller here passes as this
        	// activity.
        	new AlertDialog.Builder( context )
        	.setTitle( "美美網會員登入" )
        	.setView( mView01 )
        	.setPositiveButton("確定登入", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {												
				// Stores the typed credentials before the relaunch; the new instance reads them
				// from its extras in login mode.
				my_var.setPwd( login_email.getText().toString() , login_pwd.getText().toString() , this_context);
				Intent intent = new Intent();
												
				intent.setClass( this_context , login.class);
				Bundle bundle= new Bundle();											
				bundle.putString("p", "login");
				bundle.putString("email", login_email.getText().toString());
				bundle.putString("pwd", login_pwd.getText().toString());
				intent.putExtras(bundle);
				
				// Finishing first removes this instance from the back stack, so only the
				// relaunched one remains.
				finish();
				
		        startActivity( intent );					
			   }
			})
		   	.setNegativeButton("取消", new DialogInterface.OnClickListener() {		   
		   public void onClick(DialogInterface dialog, int which) {	
			   finish();
		   }
		   })
		   .show();
        	
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    }

	/**
	 * Passes every activity result to the Facebook object so it can complete authorisation started
	 * by authorize() and call LoginDialogListener.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult( requestCode, resultCode, data );
	    belmetor.mFacebook.authorizeCallback( requestCode, resultCode, data );
	} 
    
    
    
    /**
     * Receives the authorisation result. On success it requests the user's own profile; on error
     * or cancel it only closes the progress dialog.
     */
    private final class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
        	mAsyncRunner.request( "me" , new SampleRequestListener());
        }


        public void onFacebookError(FacebookError e) {
  
        	progressDialog.dismiss();
        }
        
        public void onError(DialogError e) {
        	progressDialog.dismiss();
        }

        public void onCancel() {
        	progressDialog.dismiss();
        }
    }
    
    /**
     * Handles the profile reply: it keeps name, email, gender and link in fields for
     * showFBRegForm, then looks up an account by the Facebook email.
     */
    public class SampleRequestListener extends BaseRequestListener {
        public void onComplete(final String response, final Object state) {
            try {
                // runs on a background thread
                JSONObject json = Util.parseJson(response);
                // A missing field throws JSONException, which is caught below and only closes the
                // progress dialog.
                name = json.getString("name");
                fbemail = json.getString("email");
              	gender = json.getString("gender");
               	link = json.getString("link");
               	
                // The lookup, the dialogs and the relaunch all run on the main thread, because
                // they touch views and start activities.
                login.this.runOnUiThread(new Runnable() {
                    public void run() {

                		// Reply is either empty, meaning no account is linked to this email, or
                		// "email=password" for the linked account.
                		String my_html = my_file.getHTMLSource(getString(R.string.url_mmblog_fb) + "email=" + Uri.encode(fbemail));  
        		
						progressDialog.dismiss();
                		if(!my_html.equals("")){
                			
                			// For example, "u1=pw1" gives ay[0] "u1" and ay[1] "pw1", which are
                			// stored and used for a normal login relaunch.
                			String[] ay = my_html.split("=");
                			
                			Intent intent = new Intent();
            				Bundle bundle = new Bundle();				
            				intent.setClass( login.this.this_context , login.class );
            				my_var.setPwd(ay[0], ay[1], login.this.this_context);
            				bundle.putString("p", "login");
            				bundle.putString("email", ay[0]);
            				bundle.putString("pwd", ay[1]);
            				
            				intent.putExtras(bundle);

            				finish();
            				startActivity(intent);

                		}else{       
            				
            				// No linked account: the user chooses between linking an existing
            				// account and registering a new one.
            				linkmm();
                		}

                    }
                });

            }catch(JSONException e){
                Log.w("Facebook-Example", "JSON Error in response");
                progressDialog.dismiss();
            }
            catch (FacebookError e) {
                Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
                progressDialog.dismiss();
            }
        }


    }
    
    private void linkmm(){
        new AlertDialog.Builder(this)
        .setTitle( "連結美美網帳號" )
        .setPositiveButton("已有美美網帳號", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {	
            	showFBLoginForm();
            }})
        .setNegativeButton("沒有美美網帳號", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	showFBRegForm();
            }})
        .show();
    }
     
    /**
     * Shows a dialog asking for existing credentials and sends them with the Facebook email to the
     * link service. Only the exact reply "true" leads to a login; any other reply shows an error
     * toast and leaves the dialog closed.
     */
    private void showFBLoginForm() {
		
		LayoutInflater factory = LayoutInflater.from(login.this);
		final View login_view = factory.inflate(R.layout.loginfb, null);
		login_email = (EditText)login_view.findViewById( R.id.login_email );		
		login_pwd = (EditText)login_view.findViewById( R.id.login_pwd );
		
	
		                 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("美美網會員");
		builder.setView(login_view);
		builder.setPositiveButton("確定",
		  new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog,int which) {
			   
				email = login_email.getText().toString();
				pwd = login_pwd.getText().toString();
		   
				// Every value is URL-encoded, so characters such as "&" or "=" in a password
				// cannot split the query.
				String result = my_file.getHTMLSource(getString(R.string.url_mmblog_fb_link) + "email=" +Uri.encode(email)+"&fbemail="+Uri.encode(fbemail) + "&pwd="+Uri.encode(pwd));

				if(result.equals("true")){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();				
					intent.setClass( login.this.this_context , login.class );
					my_var.setPwd(email, pwd, login.this.this_context);
					bundle.putString("p", "login");
					bundle.putString("email", email);
					bundle.putString("pwd", pwd);
					intent.putExtras(bundle);
					finish();
					startActivity(intent);
					
				}else{
					Toast.makeText(login.this.this_context, "帳號或密碼錯誤", Toast.LENGTH_LONG).show();
				}
		   }
			})
		   .setNegativeButton("取消",
		    new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog,
		       int whichButton) {
		     }
		    }).show();

		}
    
    
    /**
     * Shows a registration dialog prefilled from the Facebook profile. The checks run in a fixed
     * order: terms accepted, passwords equal, not empty, then the format rule.
     */
    private void showFBRegForm() {
		
		LayoutInflater factory = LayoutInflater.from(login.this);
		final View login_view = factory.inflate(R.layout.regfb, null);
		
		law = (TextView)login_view.findViewById( R.id.law );	

		reg_email = (TextView)login_view.findViewById( R.id.reg_email );
		login_email = (EditText)login_view.findViewById( R.id.login_email );				
		login_pwd = (EditText)login_view.findViewById( R.id.login_pwd );
		login_repwd = (EditText)login_view.findViewById( R.id.login_repwd );
		reg_name = (EditText)login_view.findViewById( R.id.reg_name );
		reg_url = (EditText)login_view.findViewById( R.id.reg_url );		
		RadioGroup = (RadioGroup)login_view.findViewById( R.id.radiogroup );

		maleRadio = (RadioButton)login_view.findViewById( R.id.maleradio );
		femaleRadio = (RadioButton)login_view.findViewById( R.id.femaleradio );
		lawcheckbox = (CheckBox)login_view.findViewById( R.id.check );
		
		reg_email.setText(fbemail);
		reg_name.setText(name);
		reg_url.setText(link);
		
		// A gender value other than "male" or "female" leaves both radio buttons unchecked.
		if(gender.equals("male"))
			RadioGroup.check(R.id.maleradio);
		else if(gender.equals("female"))
			RadioGroup.check(R.id.femaleradio);
		
		// Opens the terms page in an outside viewer through ACTION_VIEW.
		law.setOnClickListener(new TextView.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
		    	Uri.parse(getString(R.string.url_mmblog_law)));
		    	startActivity(intent);
			}
			});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("註冊美美網會員");
		builder.setView(login_view);
		builder.setPositiveButton("確定",
		  new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog,int which) {
		   
				pwd = login_pwd.getText().toString();
				repwd = login_repwd.getText().toString();
				
				if(lawcheckbox.isChecked()){
					// Two empty fields are equal, so this check passes and the next one reports
					// that the password is empty.
					if(!pwd.equals(repwd)){
						Toast.makeText(login.this.this_context, "密碼和密碼確認需填相同", Toast.LENGTH_LONG).show();
						
					}else if(pwd.equals("") || repwd.equals("")){
						Toast.makeText(login.this.this_context, "密碼不可為空", Toast.LENGTH_LONG).show();
						
					}else if(pwd.matches("[a-zA-Z_0-9]{3,20}")){
						
						name = reg_name.getText().toString();
						link = reg_url.getText().toString();
						
						// Neither button checked leaves sex at its last value.
						if(maleRadio.isChecked()){	
							sex = 1;
						}
						else if(femaleRadio.isChecked()){
							sex = 2;						

						}
						// Registers with the Facebook email, not the text of reg_email, and the
						// same email is then used for the login.
						String result = my_file.getHTMLSource(getString(R.string.url_mmblog_fb_reg) + "name=" +Uri.encode(name)+"&email="+Uri.encode(fbemail) +
						"&gender="+sex+ "&link="+Uri.encode(link) + "&pwd="+Uri.encode(pwd));
						
						if(result.equals("true")){
							Intent intent = new Intent();
							Bundle bundle = new Bundle();				
							intent.setClass( login.this.this_context , login.class );
							my_var.setPwd(fbemail, pwd, login.this.this_context);
							bundle.putString("p", "login");
							bundle.putString("email", fbemail);
							bundle.putString("pwd", pwd);
							intent.putExtras(bundle);
							finish();
							startActivity(intent);
							
						}else{
							Toast.makeText(login.this.this_context, "此信箱已經註冊過", Toast.LENGTH_LONG).show();
						}			
					}else{
						Toast.makeText(login.this.this_context, "密碼格式為3~20個英數字", Toast.LENGTH_LONG).show();
					}	
				}
				else{
					Toast.makeText(login.this.this_context, "需同意美美美會員服務條款才可註冊", Toast.LENGTH_LONG).show();
				}
		   }
			})
		   .setNegativeButton("取消",
		    new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog,
		       int whichButton) {
		     }
		    }).show();

		}
    
    /**
     * Sends one favourite operation chosen by p_str: "mmblog_favority_set" adds,
     * "mmblog_favority_edit" updates favority_id, and "mmblog_favority_del" deletes it. The form
     * values are cached in preferences first; afterwards the list is reopened unless the server
     * replies "0".
     */
    public void set_favority_save( Context context , String p_str  ){
    	
    	cname = edt_cname.getText().toString();
    	x = edt_x.getText().toString();
    	y = edt_y.getText().toString();
    	addr = edt_addr.getText().toString();
    	content = edt_content.getText().toString();
    	
    	
    	SharedPreferences pref = context.getSharedPreferences( "user" , MODE_PRIVATE); 
    	SharedPreferences.Editor preEdt = pref.edit();

		preEdt.putString( "cname", cname);
		preEdt.putString( "x", x);
		preEdt.putString( "y", y);
		preEdt.putString( "addr", addr);
		preEdt.putString( "content", content);
		
		preEdt.commit();	
    	
		// Defaults to "1" when no checksum is stored, the same as get_favority_list.
		checksum = pref.getString( "checksum" , "1");
		

		String url=context.getString(R.string.url_data);
		file_set my_file = new file_set();
		String this_html = "" ;
		String re_str = "";
		
		// "1" when static_var.gps_type is "gps", otherwise "0"; it is sent only with a new
		// favourite.
		String location_type = "0";
		if(static_var.gps_type.equals("gps"))
			location_type = "1";
		
		if( p_str.equals("mmblog_favority_set")  ){
			
	    	// Removing the add button before the request means it cannot be pressed again on this
	    	// screen.
	    	lay_favority_mid_top.removeView( btn_favority_save );		
				
			String[] name_ay = { "p" ,"checksum" , "L3_id" ,"cname" ,"x" ,"y" ,"addr" ,"content" ,"location_type"  };
			String[] value_ay = { p_str , checksum , static_var.L3 , cname, x, y , addr , content  ,location_type };
			
			this_html = my_file.getHTMLSourcePost	(url, name_ay, value_ay);			
			re_str = "資料新增成功";
			
		}else if( p_str.equals("mmblog_favority_edit")  ){	
			
			// Edit and delete target favority_id, which is set only when a list row is tapped.
			String[] name_ay = { "p" ,"checksum" ,"cname" ,"x" ,"y" ,"addr" ,"content" , "id" };
			String[] value_ay = { p_str ,checksum , cname, x, y , addr , content , favority_id};
			
			this_html = my_file.getHTMLSourcePost	(url, name_ay, value_ay);			
			re_str = "資料修改成功";
			
		}else if( p_str.equals("mmblog_favority_del") ){
	
			String[] name_ay = { "p" ,"checksum" , "id" };
			String[] value_ay = { p_str ,checksum , favority_id};
			
			this_html = my_file.getHTMLSourcePost	(url, name_ay, value_ay);			
			re_str = "資料刪除成功";
		}
		
		
		StringBuffer msg = new StringBuffer();
		
	
		// Only "0" counts as failure. Any other reply, including an empty one, shows the success
		// text and opens the list.
		if (this_html.equals("0") )
			msg.append( "登入失敗!\n請重新登入美美札記會員" );
		else{
			msg.append( re_str );
			
			Intent intent = new Intent();
			intent.setClass( this_context ,  login.class);							
			Bundle bundle= new Bundle();				
			bundle.putString("p", "favority_list");							
			intent.putExtras( bundle );
			
			startActivity(intent );
		}
		
		Toast.makeText( this ,msg ,Toast.LENGTH_LONG).show();		
    }

	@Override
	protected void onResume() {
		super.onResume();

		// Once the exit menu item sets the shared flag, every instance that comes back to the
		// foreground finishes, which closes the stacked screens one after another.
		if(static_var_g.is_exit)
			finish();
		
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, 0 , 0 , "關於");
	    menu.add(0, 1 , 0 , "座標");       
	    menu.add(0, 3 , 0 , "加入最愛");
	    
	    // The extra item 5 is added only when static_var.email matches one fixed address.
	    if(static_var.email!=null)
		    if( static_var.email.equals( "manager@site.example" ) )
		    	menu.add(0, 5, 0, "管理");
	    
	    menu.add(0, 2 , 0 , "離開");
    	return super.onCreateOptionsMenu(menu);
    }    

    @Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
        super.onOptionsItemSelected(item);
        
        static_var my_var = new static_var();

    	Bundle bundle;
        
        Intent intent;
                
        // Item 2 sets the exit flag checked in onResume, and item 3 opens this activity in
        // "favority_set" mode with a default name and the current static_var x and y.
        switch (item.getItemId()) { 
            case 0:   
            	my_var.openOptionsDialog( this );    	
            break;
            case 1:
            	my_var.myLocationOpenOptionsDialog( this );
            break;  
            case 2:
            	static_var_g.is_exit=true;
            	finish();
            break;
            case 3:
            	intent = new Intent();
            	intent.setClass( this , login.class );
    			bundle = new Bundle();	 
    			bundle.putString("p", "favority_set");							
    			bundle.putString("cname", "最愛收藏" );
    			bundle.putString("x", static_var.x );
    			bundle.putString("y", static_var.y );
    			intent.putExtras(bundle);
    	        startActivity(intent); 
            break;

			// Shows a dialog of the current static values and the address found for x and y.
			case 5:			
				String addr =my_var.getAddress(this_context, static_var.x, static_var.y);
				
				new AlertDialog.Builder( this_context )
	        	.setTitle("關於我")	        	
	    		.setMessage( "\nL3:" + static_var.L3 + 
	    	               "\nchecksum:" +static_var_g.checksum+ 
	    	               "\n郵遞區號" + static_var.town_code +  
	    	               "\n城市:"+static_var.city_cname + 
	    	               "\n鄉鎮:" + static_var.town_cname +
	    	               "\n定位方式:"+ static_var.gps_type +
	    	               "\n地址:"  + addr +
	    	               "\n" +  static_var_g.msg + 
	    	               "\nerr:"+  static_var.err + 
	    	               "\nver_code:"+ static_var_g.ver_code + 
	    	               "\nad1_sw:"+ static_var_g.ad1_sw  )            	
	        	.setPositiveButton("確定", new DialogInterface.OnClickListener() {						
				public void onClick(DialogInterface dialog, int which) {								
				}
				}).show();
				
			break;
         }  
         // Every item counts as handled, including ids this switch does not match.
         return true;  
     }
    /**
     * Adds the edit, map and delete buttons to the form inflated by get_favority_view; that call
     * has to happen first so mView01 and the edit fields exist.
     */
    void set_view_button(){
		str_btn_name = "修改";
		LinearLayout lay_favority_mid_top = (LinearLayout)mView01.findViewById( R.id.lay_favority_mid_top );
		btn_favority_save = new Button( this_context );
		btn_favority_save.setText( str_btn_name );
		btn_favority_save.setBackgroundResource( R.drawable.button_set_1 );
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);			
		lay_favority_mid_top.addView( btn_favority_save, param1 );			
		btn_favority_save.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				String p_str = "mmblog_favority_edit";
				set_favority_save(this_context , p_str);					
			}				
		});
		
		
		// The map button sends the current text of the fields, not the values loaded from the
		// server, together with favority_L3.
		str_btn_name = "地圖";
		Button btn_favority_map = new Button( this_context );
		btn_favority_map.setText( str_btn_name );
		btn_favority_map.setBackgroundResource( R.drawable.button_set_1 );
		lay_favority_mid_top.addView( btn_favority_map, param1 );			
		btn_favority_map.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {				
				Intent intent = new Intent();
				intent.setClass( this_context , map_view.class );
				
				Bundle bundle= new Bundle();
				bundle.putString("p", "favority");
				bundle.putString("x", edt_x.getText().toString() );
				bundle.putString("y", edt_y.getText().toString() );
				bundle.putString("cname", edt_cname.getText().toString() );
				bundle.putString("favority_L3" , favority_L3);
				intent.putExtras(bundle);
				
				startActivity(intent);
			}		
		});				
		
		
			
		str_btn_name = "刪除";
		Button btn_favority_del = new Button( this_context );
		btn_favority_del.setText( str_btn_name );
		btn_favority_del.setBackgroundResource( R.drawable.button_set_1 );
		lay_favority_mid_top.addView( btn_favority_del, param1 );			
		btn_favority_del.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				String p_str = "mmblog_favority_del";
				set_favority_save(this_context , p_str);					
			}				
		});
		
		// Removes the loading text added when the row was tapped.
		lay_m.removeView(txt_m);
		
	
    }
}
