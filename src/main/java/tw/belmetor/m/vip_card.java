/*
 * Shows the member's VIP card. On start it logs in on a worker thread with stored credentials. It
 * then draws the card saved in preferences or loads the member's card lists from the server, and
 * lets the user add a card by serial or pick another card from the lists. onCreate builds the
 * views, starts the login thread and shows a progress dialog. The thread posts its flag to
 * handler_msg, which checks the saved checksum on the UI thread and starts a second load (flag 1
 * or 3). The current card lives in the vip_card_* fields and L3, which set_pref_serial writes
 * together to the "user" preferences.
 */
package tw.belmetor.m;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class vip_card extends Activity
{ Context this_context;

  /**
   * Helper objects created in onCreate. my_var performs the login inside the worker thread; the
   * menu handler builds its own local instance instead.
   */
  static_var my_var = null;
  static_var_g my_var_g = null;

  /**
   * Sends the POST requests and downloads and saves card images.
   */
  file_set my_file = null;
  /**
   * Base directory from a string resource. Custom card images are cached under its "vip_card/"
   * subfolder, with the card id as the file name.
   */
  String file_path;

  String vip_card_serial = "";

  /**
   * The current card. It is filled by ip_card_add, get_pref_serial, get_member_serial or
   * set_card_def. A null or empty id means no card is chosen yet, which get_member_serial checks
   * before picking the first card.
   */
  String vip_card_id = null;
  String vip_card_name = "";
  String vip_card_style = "";
  String vip_card_pic = "";
  /**
   * Sent as the "L3" extra by the web button. It is the sixth field of an add reply or an entry of
   * L3_ay.
   */
  String L3 = "";
  /**
   * Label in the title strip showing the card name and id. Both set_L3_view and set_card_view
   * write it.
   */
  TextView txt_serial;

  /**
   * lay_mid shows either lay_mid_main (the serial entry form) or lay_mid_0 (the card image), and
   * the methods swap one for the other.
   */
  LinearLayout lay_main,lay_mid,lay_mid_0,lay_mid_L3;
  LinearLayout lay_mid_L3_title,lay_mid_main; 

  /**
   * Kept as fields so add_serial_view can remove the previous widgets before adding new ones,
   * leaving one copy of each.
   */
  TextView txt_input_msg=null;
  Button btn_input_enter=null;
  EditText edt_serial=null;

  /**
   * Written by the flag 3 worker before it posts its message, so handler case 3 reads the finished
   * result.
   */
  boolean is_network_serial=false;

  /**
   * Parallel lists from get_member_serial. Position i in every array describes the same card,
   * which ood_card_all and set_card_def rely on.
   */
  String[] card_serial_ay,card_ay,card_name_ay,card_style_ay,card_pic_ay,L3_ay;

  /**
   * Read from preferences in onCreate before the login thread starts, which sends them.
   */
  String email,pwd;
  
  /**
   * Shown while the login runs and dismissed in handler case 2.
   */
  public ProgressDialog myDialog = null;

/******************************************************************************
onCreate 程式開始
******************************************************************************/
  @Override
  public void onCreate(Bundle savedInstanceState)
  { 
    super.onCreate(savedInstanceState);

    this_context = this; 

    my_var = new static_var();
    my_var_g = new static_var_g();

    my_file = new file_set();
  
 	  file_path = getResources().getString(R.string.my_file_path);
    
    // The screen size is stored in static fields and set_size is called before set_view, because
    // set_view sizes its views from static_var_g values.
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    static_var_g.m_width = dm.widthPixels;
    static_var_g.m_height = dm.heightPixels;
    my_var_g.set_size(this_context);

    // set_view must run first. set_L3_view adds into lay_mid_L3 and lay_mid_L3_title and uses
    // txt_serial, all of which set_view creates.
    set_view();
    set_L3_view();

    //讀入Pre參數資料,以判別是否為登入會員

   	SharedPreferences pref = getSharedPreferences("user",MODE_PRIVATE);
	
    email=pref.getString("email","");
    pwd=pref.getString("pwd","");
     
    // Flag 2 runs the login off the UI thread; the rest of start-up continues in handler case 2.
    thread _thread = new thread();
    _thread.run_start(2);

    // handler_msg handles messages on the UI thread, so case 2 cannot run before onCreate returns,
    // and myDialog is set by the time it is dismissed.
    myDialog = ProgressDialog.show(this_context, "請稍候片刻","帳號確認中");
    
  }; 
//end onCreate
/******************************************************************************
set_view
******************************************************************************/
  private void set_view()
  { 
  
    txt_serial = new TextView(this);
    txt_serial.setTextSize(getResources().getDimension(R.dimen.L3_info));
	txt_serial.setTextColor(getResources().getColor(R.color.white));

    // The root stacks three parts vertically: the top bar, the middle area and the footer.
    lay_main = new LinearLayout(this); 
	
    lay_main.setOrientation(LinearLayout.VERTICAL);
    lay_main.setBackgroundColor(static_var_g.cor_bg);
   
    //1. LAYOUT1 TOP
    LinearLayout lay_top = new LinearLayout(this); 
    lay_top.setOrientation(LinearLayout.HORIZONTAL);
    lay_top.setBackgroundResource(R.drawable.top2);
    lay_top.setGravity(Gravity.RIGHT);
    lay_main.addView(lay_top,static_var_g.fp,(int)static_var_g.top_height);

    // The search and home buttons share these size and margin parameters.
    LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams((int)static_var_g.top_btn_width,(int)static_var_g.top_btn_height); //定義水平單元寬度
    param0.topMargin=5;
    param0.rightMargin=5;
  
    Button btn_search = new Button(this);
	btn_search.setBackgroundResource(R.drawable.button_search);
    btn_search.setTextColor(getResources().getColor(R.color.black));
    btn_search.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {

                                            // Opens the search screen and closes this one. The
                                            // home button only closes this screen.
                                            Intent intent_search = new Intent();
                                            intent_search.setClass(vip_card.this.this_context, search.class);
                                            Bundle bundle_search = new Bundle(); 
                                            intent_search.putExtras(bundle_search); 
                                            startActivity(intent_search); 
                                            finish();
                                            }//end public void
                       });
    lay_top.addView(btn_search,param0);
   
    Button btn_index = new Button(this);
	btn_index.setBackgroundResource(R.drawable.button_home);
    btn_index.setTextColor(getResources().getColor(R.color.black));
    btn_index.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {
						 	finish();
                                            }//end public void
                       });
    lay_top.addView(btn_index,param0);

    //2. LAYOUT2 MID
    double lay_mid_h = static_var_g.m_height-(2.5)*static_var_g.top_height;
	lay_mid = new LinearLayout(this);	
	lay_mid.setOrientation(LinearLayout.VERTICAL);
    lay_mid.setBackgroundResource(R.drawable.mid);
	lay_main.addView(lay_mid,static_var_g.fp,(int)lay_mid_h);
  
    // lay_mid_L3 start *****************************************************************************************************
    lay_mid_L3 = new LinearLayout(this);
    lay_mid_L3.setGravity(Gravity.CENTER);
    lay_mid_L3.setOrientation(LinearLayout.HORIZONTAL);
    lay_mid_L3.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_mid_bg));
    lay_mid.addView(lay_mid_L3,static_var_g.fp,static_var_g.wc);

     //lay_mid_L3_title - 卡號訊息
    lay_mid_L3_title = new LinearLayout(this);	
    lay_mid_L3_title.setGravity(Gravity.CENTER);
    lay_mid_L3_title.setBackgroundResource(R.color.foot_bg);
	lay_mid_L3_title.setOrientation(LinearLayout.HORIZONTAL);
	lay_mid.addView(lay_mid_L3_title,static_var_g.fp,static_var_g.wc);

    lay_mid_main = new LinearLayout(this);	
    lay_mid_main.setOrientation(LinearLayout.VERTICAL);
	lay_mid.addView(lay_mid_main,static_var_g.fp,static_var_g.wc);

    add_serial_view();

	 //3. LAYOUT3 FOOTER
	 LinearLayout lay_footer = new LinearLayout(this);	
	 lay_footer.setOrientation(LinearLayout.HORIZONTAL);
     lay_footer.setBackgroundResource(R.color.foot_bg);
	 lay_main.addView(lay_footer,static_var_g.fp,static_var_g.wc);

	 // Each of the four footer buttons takes a quarter of the screen width. For example, a width
	 // of 480 gives 120 pixels per button.
	 double btn_w = static_var_g.m_width/4.0;
   
	 Button btn_vip = new Button(this);
	 btn_vip.setBackgroundResource(R.drawable.button_footer);
     btn_vip.setTextColor(getResources().getColor(R.color.white));
     btn_vip.setText("特約優惠");
	 btn_vip.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {
                                // Records this screen in back_activity and passes "p" to the list
                                // screen. Unlike search, this screen stays open.
                                static_var_g.back_activity= "vip_card";
                                Intent intent = new Intent();
                                intent.setClass(vip_card.this.this_context, card_list.class);
                                Bundle bundle = new Bundle(); 
                                bundle.putString("p", "vip_city");
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
		   });
     lay_footer.addView(btn_vip,(int)btn_w,static_var_g.wc);

	 Button btn_ieb = new Button(this);
	 btn_ieb.setBackgroundResource(R.drawable.button_footer);
     btn_ieb.setTextColor(getResources().getColor(R.color.white));
     btn_ieb.setText("特約店家");
	 btn_ieb.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {
                                static_var_g.back_activity= "vip_card";
                                Intent intent = new Intent();
                                intent.setClass(vip_card.this.this_context, near_list.class);
                                Bundle bundle = new Bundle(); 
                                bundle.putString("p", "near_vip");
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
		   });
     lay_footer.addView(btn_ieb,(int)btn_w,static_var_g.wc);
        
     Button btn_add = new Button(this);
	 btn_add.setBackgroundResource(R.drawable.button_footer);
     btn_add.setTextColor(getResources().getColor(R.color.white));
     btn_add.setText("新增");
	 btn_add.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {
                            
                            // The card image is taken out, and lay_mid_main is removed and
                            // re-added at the end of lay_mid before the form is rebuilt. Re-adding
                            // a view that still has a parent would throw, so the removal must come
                            // first.
                            if(lay_mid!=null)
                            {
                            lay_mid.removeView(lay_mid_0);

                            if(lay_mid_main!=null)
            	               lay_mid.removeView(lay_mid_main);
                            
            	            lay_mid.addView(lay_mid_main);
                            add_serial_view();
                            }

                            }
		   });
     lay_footer.addView(btn_add,(int)btn_w,static_var_g.wc);

     Button btn_all = new Button(this);
	 btn_all.setTextColor(getResources().getColor(R.color.white));
	 btn_all.setBackgroundResource(R.drawable.button_footer);
     btn_all.setText("我的卡");
	 btn_all.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {
                            // Offers the cards loaded by get_member_serial.
                            ood_card_all(this_context);
                            }
		   });
	 lay_footer.addView(btn_all,(int)btn_w,static_var_g.wc);

     setContentView(lay_main); 
  }
  
  // end set_view

/******************************************************************************
add_serial_view
******************************************************************************/
  private void add_serial_view()
  { if(txt_input_msg!=null)
      lay_mid_main.removeView(txt_input_msg);

   	// Each widget is removed before it is replaced, so repeated calls keep a single prompt, button
   	// and text field. They are added in the order prompt, button, field, so the field sits below
   	// the button.
   	txt_input_msg = new TextView(this);
	txt_input_msg.setText("請輸入貴賓卡序號");
	txt_input_msg.setTextColor(getResources().getColor(R.color.blue_txt));
	txt_input_msg.setTextSize(20);
	lay_mid_main.addView(txt_input_msg);

    if(btn_input_enter!=null)
      lay_mid_main.removeView(btn_input_enter);

    btn_input_enter = new Button(this);
    btn_input_enter.setText("確定輸入");
    btn_input_enter.setTextColor(getResources().getColor(R.color.blue_txt));
    lay_mid_main.addView(btn_input_enter);

    // Only after a successful add is the form replaced by the card image. The lists are then
    // reloaded so the new card appears under 我的卡.
    btn_input_enter.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {
                                    if(ip_card_add())
                                    {
                                     lay_mid.removeView(lay_mid_0);
                                     set_card_view();
                                     get_member_serial();
                                    }
                            }
		   });

    if(edt_serial!=null)
      lay_mid_main.removeView(edt_serial);

    edt_serial = new EditText(this);
	lay_mid_main.addView(edt_serial);

  }
/******************************************************************************
set_card_view
******************************************************************************/
  private void set_card_view()
  {
          // The form is removed and a fresh lay_mid_0 is added. Callers that may already be
          // showing a card remove the old lay_mid_0 first.
          lay_mid.removeView(lay_mid_main);

		  lay_mid_0 = new LinearLayout(this);
		  lay_mid_0.setOrientation(LinearLayout.HORIZONTAL);
          lay_mid_0.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
          lay_mid.addView(lay_mid_0);

		  ImageView iv = new ImageView(this); 

		  // Style "0" and style "2" each use a bundled image. Any style other than "0", "1" or "2"
		  // leaves the ImageView empty.
		  if(vip_card_style.equals("0")) //自有貴賓卡
		  { 
             Bitmap bm0 = BitmapFactory.decodeResource(getResources(), R.drawable.vipcard_def);    
	         iv.setImageBitmap(bm0);
          }   
		  else if(vip_card_style.equals("1")) //貴賓卡自訂圖
		  { Bitmap bm = BitmapFactory.decodeFile(file_path+"vip_card/"+vip_card_id);
			if(bm==null)
			{  bm = my_file.getImgSource(vip_card_pic);
			   if(bm!=null)
			     my_file.jpeg_save(bm,80,file_path+"vip_card/",vip_card_id);
            }
		    iv.setImageBitmap(bm);
          }   
          else if(vip_card_style.equals("2")) //顯示特別圖
          {
            Bitmap bm0 = BitmapFactory.decodeResource(getResources(), R.drawable.vipcard);    
	        iv.setImageBitmap(bm0);
          }

		  lay_mid_0.addView(iv,static_var_g.fp,static_var_g.fp);
		  // Updates the title strip to show the card now displayed.
		  txt_serial.setText(vip_card_name+" 卡號:"+vip_card_id);
  }

/******************************************************************************
set_L3_view
******************************************************************************/
  private void set_L3_view()
  { Button btn_about = new Button(this);	 
	btn_about.setText("說明");
    btn_about.setTextColor(getResources().getColor(R.color.white));
    btn_about.setBackgroundResource(R.drawable.menu_btn);
    
	lay_mid_L3.addView(btn_about,static_var_g.wc,static_var_g.wc);
    btn_about.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            ood_about(this_context);
                            }
		   });

    Button btn_web = new Button(this);	
	btn_web.setText("網站");
	btn_web.setTextColor(getResources().getColor(R.color.white));
    btn_web.setBackgroundResource(R.drawable.menu_btn);
    lay_mid_L3.addView(btn_web,static_var_g.wc,static_var_g.wc);
    btn_web.setOnClickListener(new View.OnClickListener() {
                      public void onClick(View v) {
                            static_var_g.back_activity= "vip_card";
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();  
							bundle.putString("p","L3");
                            bundle.putString("L3",L3);
                            intent.putExtras(bundle); 
                            intent.setClass(vip_card.this.this_context, L3_content.class);
                            startActivity(intent);
                            }
		   });

	// This is the initial label from the start-up field values; set_card_view replaces it once a
	// card is known.
	txt_serial.setText(vip_card_name+" 卡號:"+vip_card_id);
	lay_mid_L3_title.addView(txt_serial,static_var_g.wc,static_var_g.wc);
  }

 /******************************************************************************
onResume
******************************************************************************/
  @Override
  protected void onResume()
  {
    super.onResume();
    // The exit menu item sets the static is_exit flag, so this screen closes when it comes back to
    // the front after exit was chosen.
    if(static_var_g.is_exit)
     finish();
  }

 /******************************************************************************
    onPause
  ******************************************************************************/
    @Override
    protected void onPause()
    {                      
        super.onPause();

    }//END onPause

/******************************************************************************
    onKeyDown
******************************************************************************/
   @Override
   public boolean onKeyDown(int key_code,KeyEvent e)
   {  
      return super.onKeyDown(key_code, e);
   }//END onKeyDown
/******************************************************************************
  onCreateOptionsMenu
******************************************************************************/
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
       // Items 0, 1 and 2 are always added. Item 5 is added only when the static email equals one
       // specific account.
       menu.add(0, 0, 0, "關於");  
 	  menu.add(0, 1, 0, "座標");
      if(static_var.email!=null)
      {
        if(static_var.email.equals("admin@mail.example"))
          menu.add(0, 5, 0, "管理");   
      }
 	   menu.add(0,2,0, "離開");
       return super.onCreateOptionsMenu(menu);
   }//end create
/******************************************************************************
    onOptionsItemSelected
******************************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

        // This local instance shadows the field. Each do/while(false) block runs its body exactly
        // once.
        static_var my_var = new static_var();
        switch(item.getItemId())
        {
        case 0:
       	       	do 
       	       {
       	   		my_var.openOptionsDialog(this_context);
       		   }while(false); 
 	 		break;
 	  	 case 1:
       	       	do 
       	       {
       	   		my_var.myLocationOpenOptionsDialog(this_context);
       		   }while(false); 
 	 		break;

         case 2:   
           static_var_g.is_exit=true;
 		   finish();
 	     break;
         case 5:

            // Item 5 shows the current card style, L3, checksum, location values and version
            // flags, with the address looked up from the static coordinates.
            String my_addr = my_var.getAddress(this_context,static_var.x,static_var.y);

            new AlertDialog.Builder(this_context).setTitle("關於我")
                .setMessage("vip_card_style"+vip_card_style+"\nL3:"+L3+"\nchecksum:"+static_var_g.checksum+"\n郵遞區號"+static_var.town_code+"\n城市:"+static_var.city_cname+"\n鄉鎮:"+static_var.town_cname+"\n定位方式:"+static_var.gps_type+"\n地址:"+my_addr+"\n"+static_var_g.msg+"\nerr:"+static_var.err+"\nver_code:"+static_var_g.ver_code+"\nad1_sw:"+static_var_g.ad1_sw) 
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { }
                })
               .show();

         break;
        } //end switch                                                                                
        // Returns true for every item, including ids with no case.
        return true;
     }
/******************************************************************************
ip_card_add

以輸入的序號新增貴賓卡
******************************************************************************/
   private boolean ip_card_add()
   { 
     boolean is_err = false;

     String serial = edt_serial.getText().toString();     

     // Only the length is checked here. A five-character entry such as "abc12" gets the toast and
     // a false result without any request being sent.
     if(serial.length()!=6)
     { 
        Toast toast = Toast.makeText(this,"序號必需為6個小寫英文字母",Toast.LENGTH_LONG);
        toast.show();
     }
     else
     { 
      	// Posts p=vip_card_add together with the checksum that is_checksum loaded and the typed
      	// serial.
      	String url = getString(R.string.url_data);
       	String[] name_ay = {"p","checksum","serial"};
       	String[] value_ay = {"vip_card_add",static_var_g.checksum,serial};
       	String my_html = my_file.getHTMLSourcePost(url,name_ay,value_ay);
       	
        if(static_var_g.is_debug)
   	        Log.i("ip_card_add","appdbg my_html:"+my_html);

       	if(my_html!=null)
       	{
    		// A success reply is comma-separated as "1,id,name,style,pic,L3". Fields 1 to 5 are
    		// read only when the first field equals "1" and all six are there.
    		String[] my_ay = my_html.split(",",-1);
    		// For example, the reply "1,77,Gold,1,,9" gives id "77", name "Gold", style "1", pic
    		// "" (kept by the -1 limit) and L3 "9". The reply "0,bad" sets is_err.
    		if (my_ay[0].equals("1") && my_ay.length>5)
    		{ 
              vip_card_serial = serial;
		      vip_card_id = my_ay[1];
  		      vip_card_name = my_ay[2];
		      vip_card_style = my_ay[3];
		      vip_card_pic = my_ay[4];
		      L3 = my_ay[5];

              // The card is persisted so the next start can draw it from preferences through
              // get_pref_serial.
              set_pref_serial();

              Toast toast = Toast.makeText(this,"貴賓卡加入成功",Toast.LENGTH_LONG);
              toast.show();
    		}
    		else
    		{ is_err = true;
            }
    	}
    	else
    	  is_err = true;

        // The failure toast shows the raw reply, or "null" when no reply came, followed by the
        // serial.
        if(is_err)
        { Toast toast = Toast.makeText(this,my_html+serial+"序號加入失敗",Toast.LENGTH_LONG);
          toast.show();
        }
        else
        { return true;
        }
     } //serial.length==6 else    
     
     // Returns false for a wrong length and for a failed request.
     return false;
   }
/******************************************************************************
get_pref_serial

讀入Pre貴賓卡資料
******************************************************************************/
   private boolean get_pref_serial()
   {
     // Reads the same keys set_pref_serial writes. The "" defaults leave every field non-null
     // afterwards.
     SharedPreferences pref = getSharedPreferences("user",MODE_PRIVATE);
     vip_card_serial = pref.getString("vip_card_serial","");
     vip_card_id = pref.getString("vip_card_id","");
     vip_card_style = pref.getString("vip_card_style","");
     vip_card_pic = pref.getString("vip_card_pic","");
     L3 = pref.getString("vip_card_L3","");
     vip_card_name = pref.getString("vip_card_name","");

     // Returns true only when a card id was stored; handler case 2 uses this to choose between
     // flag 1 and flag 3.
     if(!vip_card_id.equals(""))
       return true;
     else
      return false;
      
    }
/******************************************************************************
get_member_serial

讀入會員的貴賓卡資料
******************************************************************************/
   private boolean get_member_serial()
   {
   	 String url = getString(R.string.url_data);
   	 
     if(static_var_g.is_debug)
   	   Log.i("Log","appdbg"+url);

   	                                                                                                                
  	    // Posts p=vip_card_q with only the checksum; no serial is sent.
  	    String[] name_ay = {"p","checksum"};
  	    String[] value_ay = {"vip_card_q",static_var_g.checksum};
  	    String my_html = my_file.getHTMLSourcePost(url,name_ay,value_ay);
    	   
      if(static_var_g.is_debug)
        Log.i("Log","appdbg my_html:"+my_html);

  	  if(my_html!=null)
  	  {
  	   try
  	   {     
  		// The reply has six "@" segments in the order serial, id, L3, name, style, pic, and each
  		// segment is a comma list; empty fields are kept so the lists stay aligned. A reply with
  		// fewer segments leaves the arrays as they were. Any exception from this parsing ends in
  		// the catch, and the method then returns false.
  		String[] my_ay = my_html.split("@",-1);
								   //0:card_serial,1:card,2:L3,3:card_name,4:card_style,5:card_pic
		if(my_ay.length>5) 
        {
           // set_card_def reads the six arrays under the same lock, so it never sees them half
           // replaced by the refresh on the worker thread.
           synchronized(this)
           {
             // For example, the reply "s1,s2@10,11@x,y@Gold,Silver@0,1@,p" gives card_ay
             // ["10","11"] and card_name_ay ["Gold","Silver"]. Card 0 is then id "10" with style
             // "0".
             card_serial_ay = my_ay[0].split(",",-1);
		     card_ay=my_ay[1].split(",",-1);
		     card_name_ay=my_ay[3].split(",",-1);
		     card_style_ay=my_ay[4].split(",",-1);
		     card_pic_ay=my_ay[5].split(",",-1);
             L3_ay = my_ay[2].split(",",-1);
           }
		 
             // 尚未選定卡片時,預設使用第一張
             if(vip_card_id==null || vip_card_id.equals(""))
		     { L3 = L3_ay[0];

               vip_card_serial = card_serial_ay[0];
		       vip_card_id = card_ay[0];
		       vip_card_name = card_name_ay[0];
		       vip_card_style = card_style_ay[0];
		       vip_card_pic = card_pic_ay[0];

               set_pref_serial();
		     }
             // Returns true whenever the six segments were parsed, even when the existing card was
             // kept. Handler case 3 uses the result to decide whether to draw a card.
             return true;
             } //my_ay.length>5
        }
        catch(Exception e) { }
 	 } //  if(my_html!=null)
   	 
   	 return false;

    }
/******************************************************************************
set_pref_serial

持久儲存目前使用的貴賓卡
******************************************************************************/
   private boolean set_pref_serial()
   {
     // All six values are written under the keys get_pref_serial reads, with L3 stored as
     // "vip_card_L3". commit writes before returning, and the method returns true whatever commit
     // reports.
     SharedPreferences pref = getSharedPreferences("user",MODE_PRIVATE);
     SharedPreferences.Editor preEdt = pref.edit();
     preEdt.putString("vip_card_serial",vip_card_serial);
     preEdt.putString("vip_card_id",vip_card_id);
     preEdt.putString("vip_card_name",vip_card_name);
     preEdt.putString("vip_card_style",vip_card_style);
     preEdt.putString("vip_card_pic",vip_card_pic);
     preEdt.putString("vip_card_L3",L3);
     preEdt.commit();

     return true;
    }
/******************************************************************************
is_checksum
******************************************************************************/
   private boolean is_checksum()
   { String temp;
     SharedPreferences pref = getSharedPreferences("user",MODE_PRIVATE);
      
     // A non-empty stored checksum is copied into static_var_g.checksum, so later POSTs from
     // ip_card_add and get_member_serial carry it. An empty one makes handler case 2 send the user
     // to the login screen.
     temp = pref.getString("checksum","");

     if(!temp.equals(""))
     { 
     static_var_g.checksum = temp;
     return true;
     }

     return false;
   }
/******************************************************************************
ood_about
******************************************************************************/
  private void ood_about(Context context)
  {
       // Fixed help text. The button only closes the dialog.
       new AlertDialog.Builder(context).setTitle("關於貴賓卡")
                .setMessage("1. 本卡適用於好好網全國特約店家。\n2. 特約優惠請利用左下方按鈕「特約優惠」 查詢；或請上 http://vip.portal.example 查詢。\n3. 結帳時請出示本卡，否則恕不優待。\n4. 如遇上店家不提供優惠，請撥打客服專線  000-0000000#000 洽詢。") 
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { }
                })
               .show();
   }
/******************************************************************************
ood_card_all
******************************************************************************/
  private void ood_card_all(Context context)
  {
  
      // The list items are the card names, and the tapped position is passed to set_card_def as
      // the index into the parallel arrays.
      new AlertDialog.Builder(context)
        .setTitle("目前手機裡持有的貴賓卡")
           .setItems(card_name_ay,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int item) {
						set_card_def(item);
					}  
                   
				})
				 .setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				})
           .show() ;
   }
 /******************************************************************************
set_card_def
******************************************************************************/
  private void set_card_def(int def)
  {
          // The current card image is removed because set_card_view adds a new lay_mid_0. For
          // example, def 1 with the arrays above selects id "11" and name "Silver".
          lay_mid.removeView(lay_mid_0);

          synchronized(this)
          {
          vip_card_serial = card_serial_ay[def];
		  vip_card_id = card_ay[def];
		  vip_card_name = card_name_ay[def];
		  vip_card_style = card_style_ay[def];
		  vip_card_pic = card_pic_ay[def];
		  L3 = L3_ay[def];
          }

          // The chosen card is saved so the next start opens on it.
          set_pref_serial();

          set_card_view();
          
  }
/*****************************************************************
 thread
*****************************************************************/
public class thread extends Activity implements Runnable
{
  /**
   * Set by run_start before the thread starts, then read in run to choose the work.
   */
  int flag;

  public void run_start(int this_flag)
  {   flag=this_flag;
      // Each call starts a new Thread on this object.
      Thread thread = new Thread(this);    
      thread.start(); 
  }
  
  public void run()
  {    Message msg = new Message();

       // Flag 1 reloads the lists (there is no handler case for it). Flag 2 logs in and stores the
       // checksum. Flag 3 loads the lists and records whether that worked.
       switch (flag)
	   {
        case 1:  

                 get_member_serial();        
                 
	   break;
	   	case 2:
	   
               String checksum = my_var.get_login(email,pwd,this_context);
	           my_var.setCheckSum(checksum,this_context);
           
           break;
           
       case 3:
              is_network_serial = get_member_serial();
       break;
       } // end switch

       // The message carries the flag, so the handler knows which step finished.
       msg.what = flag;
       handler_msg.sendMessage(msg);
 	   
  } //end run
} //end class thread
/*****************************************************************
 handler
*****************************************************************/      
  private Handler handler_msg = new Handler() {
             // Created on the main thread with the default constructor, so handleMessage runs
             // there and its view changes happen on the UI thread.
             public void handleMessage(Message msg)
             {
            super.handleMessage(msg);
            switch(msg.what)
            {  
                case 2: 
       
                 		// Without a saved checksum, the user sees a toast, the login screen opens
                 		// with p="login_null" and this screen closes.
                 		if(!is_checksum())
                 		{ 
	                    static_var_g.back_activity= "vip_card";
                        Toast toast = Toast.makeText(this_context, "欲使用貴賓卡服務需先登入好好網會員", Toast.LENGTH_LONG);
                        toast.show();

                        Intent intent = new Intent(); 
                        intent.setClass(this_context, login.class); 
                        Bundle bundle = new Bundle(); 
                        bundle.putString("p","login_null"); 
			            intent.putExtras(bundle);
                        startActivity(intent); 
                        finish();

                 		}
                        else 
        				{ 
                          // With a stored card, it is drawn at once and the lists reload in the
                          // background (flag 1). Without one, flag 3 loads the lists and case 3
                          // decides what to show.
                          if(get_pref_serial())
                          {
                          set_card_view();
                          thread _thread = new thread();
                          _thread.run_start(1);               
                          }
        				  else
                          {
        			       thread _thread = new thread();
                           _thread.run_start(3);
                          }
        				} //if(!is_checksum())
           
                    // The dialog is dismissed on both the login and the card branches.
                    myDialog.dismiss();

                	break;

                case 3:
            
                 // Draws the first card that get_member_serial chose, or reports that the member
                 // has no cards.
                 if(is_network_serial)
                     set_card_view();
        		  else
        		   	{ Toast toast = Toast.makeText(this_context, "您尚無任何貴賓卡", Toast.LENGTH_LONG);
        		       toast.show();
                    }

                break;
                
            }//end switch
        } //end public handleMessage
  }; // end handler_msg 
/*****************************************************************************************************************************
END CLASS
*****************************************************************************************************************************/  
}
