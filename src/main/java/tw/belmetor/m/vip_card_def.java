/*
 * Builds a card information page. onCreate stores the display size in a static_var_g instance and
 * calls its set_size, then set_view inflates the layout, re-adds its sections with computed
 * heights and attaches click handlers. Each button either starts another activity with a small
 * Bundle, finishes this one, or shows a fixed information dialog. Before starting L3_content or
 * near_list, the handlers write "vip_card" into the static static_var_g.back_activity, which is
 * state shared across activities. The options menu matches the one in vip_grade_w, adding item 5
 * only when static_var.email equals one fixed address.
 */
package tw.belmetor.m;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class vip_card_def extends Activity {

	Context this_context;
	static_var_g my_var_g;
	String L3;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this_context = this;
        my_var_g = new static_var_g();
        
        // Fixed identifier sent under key "L3" when btn_web opens L3_content.
        L3 = "34865";
        
        DisplayMetrics dm  = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The pixel size is stored before set_size is called and before set_view reads m_height.
        my_var_g.m_width = dm.widthPixels;
        my_var_g.m_height = dm.heightPixels;
        
        my_var_g.set_size(this_context);
        set_view();

    }
         
     void set_view(){
    	
    	// Main section height is the screen height minus a twentieth, minus three bars of
    	// top_height (top, menu, footer). Example: m_height 800 and top_height 60 give 800 - 40 -
    	// 180 = 580.
    	double lay_mid_h = my_var_g.m_height - (my_var_g.m_height / 20.0) - (my_var_g.top_height * 3); 
    	// Each top-bar button gets top_btn_width by top_btn_height, with 5-pixel top and right
    	// margins.
    	LinearLayout.LayoutParams param0 =
            new LinearLayout.LayoutParams((int)my_var_g.top_btn_width, (int)my_var_g.top_btn_height);
    	param0.topMargin = 5;
    	param0.rightMargin = 5;
    	
      	LayoutInflater mInflater01 = LayoutInflater.from(this_context);
    	View mView01 = mInflater01.inflate(R.layout.vip_card_def, null);
    	
        LinearLayout lay_all = (LinearLayout)mView01.findViewById(R.id.lay_all);
        LinearLayout lay_top = (LinearLayout)mView01.findViewById(R.id.lay_top);
        LinearLayout lay_menu = (LinearLayout)mView01.findViewById(R.id.lay_menu);
        LinearLayout lay_main = (LinearLayout)mView01.findViewById(R.id.lay_main);
        LinearLayout lay_footer = (LinearLayout)mView01.findViewById(R.id.lay_footer);
        
        Button btn_about = (Button)mView01.findViewById(R.id.btn_about);
        Button btn_web = (Button)mView01.findViewById(R.id.btn_web);
        Button btn_search = (Button)mView01.findViewById(R.id.btn_search);
        Button btn_home = (Button)mView01.findViewById(R.id.btn_home);
        Button btn_vip = (Button)mView01.findViewById(R.id.btn_vip);
        
        // Clearing lay_all detaches the sections just looked up so they can be re-added below in a
        // fixed order with explicit heights. Clearing lay_top leaves only the two buttons added
        // next.
        lay_all.removeAllViews();
        lay_top.removeAllViews();
        
        // The order of these addView calls sets the vertical order: top, menu, main, footer.
        lay_all.addView(lay_top, my_var_g.fp, (int)my_var_g.top_height);
        lay_all.addView(lay_menu, my_var_g.fp, (int)my_var_g.top_height);
        lay_all.addView(lay_main, my_var_g.fp, (int)lay_mid_h);
        lay_all.addView(lay_footer, my_var_g.fp, (int)my_var_g.top_height);
        
        lay_top.addView(btn_search, param0); //搜尋
        lay_top.addView(btn_home,param0); //首頁
        
        btn_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent intent = new Intent();
				// Opens search with an empty Bundle.
				intent.setClass(this_context, search.class);
		        Bundle bundle = new Bundle(); 
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
        
        btn_home.setTextColor(getResources().getColor(R.color.black));
        btn_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Home only finishes this activity, returning to the activity beneath it in the
				// task.
				finish();
			}
		});
        
        btn_about.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ood_about(this_context);
			}
		});
        
        btn_web.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// back_activity is static, so it must be set before startActivity and stays set
				// until another screen overwrites it.
				static_var_g.back_activity = "vip_card"; 
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// "p" carries the literal text "L3" as a mode tag, while key "L3" carries the
				// identifier itself.
				bundle.putString("p", "L3");
				bundle.putString("L3", L3);
				intent.putExtras(bundle);
				intent.setClass(this_context, L3_content.class);
				startActivity(intent);
			}
		});
        
        btn_vip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				static_var_g.back_activity = "vip_card"; 
				Intent intent = new Intent();
				intent.setClass(this_context, near_list.class);
		        Bundle bundle = new Bundle();
		        // near_list receives mode "near_vip" plus a "vip" flag.
		        bundle.putString("p", "near_vip");
		        bundle.putString("vip", "vip");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
        
        setContentView(mView01);
     }
    
     private void ood_about(Context context) {
		// Shows fixed text. The OK listener is empty because an AlertDialog button dismisses the
		// dialog on its own.
		new AlertDialog.Builder(context).setTitle("關於貴賓卡")
			.setMessage(
        		"1. 本卡適用於美美網全國特約店家。\n" +
				"2. 特約優惠請利用左下方按鈕「特約優惠」 查詢；或請上 http://cards.example 查詢。\n" +
        		"3. 結帳時請出示本卡，否則恕不優待。\n" +
        		"4. 如遇上店家不提供優惠，請撥打客服專線  000-0000000#000 洽詢。"
			)
            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialoginterface, int i) {
                    }
                    })
                .show();
	}

     
     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
             // Item ids 0, 1, 2 and 5 are the cases handled in onOptionsItemSelected. The null
             // check on email comes first so equals is never called on null.
             menu.add(0, 0, 0, "關於");
             menu.add(0, 1, 0, "座標");    
             if (static_var.email != null && static_var.email.equals("admin@host.example")) {
            	 menu.add(0, 5, 0, "管理");
             	}
             menu.add(0, 2, 0, "離開");
             return super.onCreateOptionsMenu(menu);
     }
	
     @Override    public boolean onOptionsItemSelected(MenuItem item) {
             super.onOptionsItemSelected(item);
             
             // A fresh static_var is made on each selection, and its helpers are given
             // this_context.
             static_var my_var = new static_var();
             String addr;
             
             
                     switch (item.getItemId()) {                     
                             case 0:
                                     my_var.openOptionsDialog(this_context);
                                     break;
                             case 1:
                                     my_var.myLocationOpenOptionsDialog(this_context);
                                     break;
                             case 2:
                                 // is_exit is static, so screens that check it in onResume, such
                                 // as vip_grade_w, also finish and the whole stack unwinds.
                                 static_var_g.is_exit = true;
                             	finish();
                             	break;
                             case 5:
								// Item 5 builds a status dialog from shared fields, including the
								// address text that getAddress returns for the stored coordinates
								// static_var.x and static_var.y.
								addr = my_var.getAddress(this_context, static_var.x, static_var.y);
								new AlertDialog.Builder(this_context).setTitle("關於我")
								 .setMessage(
													"\nchecksum:"+ my_var_g.checksum +
													"\n郵遞區號" + static_var.town_code +
													"\n城市:" + static_var.city_cname +
													"\n鄉鎮:" + static_var.town_cname +
													"\n定位方式:" + static_var.gps_type +
													"\n地址:" + addr
													 + "\n" + my_var_g.msg 
													 + "\n" + "err:" + static_var.err
													 + "\nver_code:" + static_var_g.ver_code
													 + "\nad1_sw:" + static_var_g.ad1_sw
										)
										.setPositiveButton("確定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialoginterface, int i) {
											}
										})
										.show();
									break;
                     }
     // Returns true for every item, including ids not handled above.
     return true;    
     }
}
