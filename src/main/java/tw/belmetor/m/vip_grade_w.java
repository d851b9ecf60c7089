/*
 * Lets a member rate and review the entry named by the "L3" extra. onCreate reads L3 and also
 * copies it to static_var.L3, builds the view, then loads any existing rating and text through
 * get_grade while a progress dialog is shown. check_send reads a checksum from the "user" shared
 * preferences, validates it and submits stars and text through static_var.set_L3_grade. On success
 * it opens web_view with the grade list. On any failure it opens login for a result and passes the
 * draft text along. onActivityResult handles two request codes: speech results are appended to the
 * text, and a login return restores the draft. The static static_var_g.is_exit makes onResume
 * close this screen after an exit chosen from any menu that sets it.
 */
package tw.belmetor.m;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class vip_grade_w extends Activity {
	
	Context this_context;
	
	LinearLayout lay_main;
	
	/**
	 * The two request codes must differ, because onActivityResult tells the voice and login
	 * results apart by them alone.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	private static final int LOGIN_REQUEST_CODE = 0;
	
	static_var_g my_var_g;
	static_var my_var;
		
	String L3;
	String checksum;
	
	public ProgressDialog myDialog = null;
	EditText grade_body;
	RatingBar L3_rating;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this_context = this;
        my_var_g = new static_var_g();
        my_var = new static_var();
        // The starting intent must carry extras. If key "L3" is absent, L3 stays null and
        // static_var.L3 is left unchanged.
        Bundle bunde = this.getIntent().getExtras();
        if (bunde.getString("L3") != null) { 
            L3 = bunde.getString("L3");
            static_var.L3 = L3;
        }
        
        DisplayMetrics dm  = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        my_var_g.m_width = dm.widthPixels;
        my_var_g.m_height = dm.heightPixels;
        
        my_var_g.set_size(this_context);
        set_view(); 
        // set_rating must run after set_view, which assigns L3_rating.
        set_rating("3");
        
        // get_grade runs synchronously between show and dismiss.
        myDialog=ProgressDialog.show(this_context, "請稍候片刻", "帳號確認中");
        get_grade();
        myDialog.dismiss();
        
    }
     
    void set_view(){
    	
    	// Main section height is the screen height minus a twentieth, minus two bars of top_height
    	// (top and footer). Example: 800 and 60 give 800 - 40 - 120 = 640.
    	double lay_mid_h = my_var_g.m_height - (my_var_g.m_height / 20.0) - (my_var_g.top_height * 2);
    	LinearLayout.LayoutParams param0 =
            new LinearLayout.LayoutParams((int)my_var_g.top_btn_width, (int)my_var_g.top_btn_height);
    	param0.topMargin = 5;
    	param0.rightMargin = 5;
      	// Size used for the voice button when it is added to lay_main_top.
      	LinearLayout.LayoutParams param1 =
            new LinearLayout.LayoutParams((int)my_var_g.btn_map_width, (int)my_var_g.btn_map_height);
    	param1.topMargin = 0;
    	
    	LayoutInflater mInflater01 = LayoutInflater.from(this_context);
    	View mView01 = mInflater01.inflate(R.layout.vip_grade_w, null);
    	
        LinearLayout lay_all = (LinearLayout)mView01.findViewById(R.id.lay_all);
        LinearLayout lay_top = (LinearLayout)mView01.findViewById(R.id.lay_top);
        Button btn_search = (Button)mView01.findViewById(R.id.btn_search);
        Button btn_home = (Button)mView01.findViewById(R.id.btn_home);

        lay_main = (LinearLayout)mView01.findViewById(R.id.lay_main);
        LinearLayout lay_main_top = (LinearLayout)mView01.findViewById(R.id.lay_main_top);
        
        Button btn_voice = (Button)mView01.findViewById(R.id.btn_voice);
        Button btn_check = (Button)mView01.findViewById(R.id.btn_check);
        Button btn_check2 = (Button)mView01.findViewById(R.id.btn_check2);
        grade_body = (EditText)mView01.findViewById(R.id.grade_body);
        LinearLayout lay_footer = (LinearLayout)mView01.findViewById(R.id.lay_footer);
        L3_rating = (RatingBar)mView01.findViewById(R.id.L3_rating);
        Button btn_ieb  = (Button)mView01.findViewById(R.id.btn_ieb);
        Button btn_grade_list  = (Button)mView01.findViewById(R.id.btn_grade_list);
        
        lay_all.removeAllViews();
        lay_top.removeAllViews();
        // lay_main_top is emptied so that only the optional voice button and btn_check are put
        // back, in that order.
        lay_main_top.removeAllViews();
        
        lay_all.addView(lay_top, my_var_g.fp, (int)my_var_g.top_height);
        lay_all.addView(lay_main, my_var_g.fp, (int)lay_mid_h);
        lay_all.addView(lay_footer, my_var_g.fp, (int)my_var_g.top_height);
        
        lay_top.addView(btn_search, param0); //搜尋
        lay_top.addView(btn_home,param0); //首頁
        
        btn_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(this_context, search.class);
		        Bundle bundle = new Bundle(); 
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
        
        btn_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent intent = new Intent();
				// Unlike vip_card_def, home starts a new belmetor activity instead of finishing
				// this one.
				intent.setClass(this_context, belmetor.class);
				startActivity(intent);
			}
		});
        
        
        btn_check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				check_send();
			}
		});
        
        // Both check buttons take the same submit path.
        btn_check2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				check_send();
			}
		});
        
        
        btn_ieb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(this_context, L3_content.class);
				Bundle bundle = new Bundle(); 
				bundle.putString("L3", L3);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
        
        btn_grade_list.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 

		        Intent intent = new Intent();
		        Bundle bundle = new Bundle(); 
		        bundle.putString("p", "grade");
		        bundle.putString("L3", L3);
		        intent.putExtras(bundle);
		        intent.setClass(this_context, web_view.class);
		        startActivity(intent);
			}
		});
        
        
       // The voice button is attached only if some activity handles ACTION_RECOGNIZE_SPEECH.
       // Otherwise it stays detached from the cleared lay_main_top, so
       // startVoiceRecognitionActivity can be reached only when a recognizer exists.
       PackageManager pm = getPackageManager();
       List<ResolveInfo> activities = pm.queryIntentActivities(
               new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
       if (activities.size() != 0) {
    	   lay_main_top.addView(btn_voice, param1);
    	   btn_voice.setOnClickListener(new View.OnClickListener() {
       			public void onClick(View v) {
       				startVoiceRecognitionActivity();
           			}
           		});
       		}
       
        // Added after the optional voice button, so it always comes last in lay_main_top.
        lay_main_top.addView(btn_check);
        
        setContentView(mView01);
    }
    
    void set_rating(String grad){
    	// A step size of 1 keeps ratings to whole stars.
    	L3_rating.setStepSize(1);
    	L3_rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating,
                    boolean fromUser) {

            }
        });
    	
    }
    
    void check_send() {
    	
		float stars;
		String grade_body_txt;
		boolean is_error = false;
		
    	// The checksum is reread on each submit. The default "" fails the length test below and
    	// leads to the login path.
    	SharedPreferences user_set = getSharedPreferences("user", MODE_PRIVATE);
        checksum = user_set.getString("checksum", "");
        // There are three gates: length over 10, is_checksum, then set_L3_grade. Any failure sets
        // is_error. A failed upload therefore shows both the failure toast and the login prompt.
        if (checksum.length() > 10) { 
			if (my_var.is_checksum(checksum, this_context)) { 
				
					StringBuffer msg = new StringBuffer();
					stars = L3_rating.getRating();
					grade_body_txt = grade_body.getText().toString();
					Toast.makeText(this_context, "評鑑資料傳送中", Toast.LENGTH_LONG).show();
					// Sends L3, the star value as a float and the free text with the checksum. The
					// grade list opens only when this returns true.
					if (my_var.set_L3_grade(L3, stars, grade_body_txt, checksum, this_context)) {
						msg.append("評鑑更新成功");
						Toast.makeText(this_context, msg, Toast.LENGTH_LONG).show();
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("p", "grade");
						bundle.putString("L3", L3);
						intent.putExtras(bundle);
						intent.setClass(this_context, web_view.class);
						startActivity(intent);
						
					}
					else {
						msg.append("評鑑更新失敗");
						Toast.makeText(this_context, msg, Toast.LENGTH_LONG).show();
						is_error = true;
						}
			}
			else is_error = true;
        }
        else is_error = true;
		if (is_error) {
			// The draft is passed under "content" so that a RESULT_OK login return can put it back
			// into grade_body.
			static_var_g.back_activity = "vip_grade_w"; 
			Toast.makeText(this_context, "欲評鑑需先登入美美網會員", Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(this_context, login.class);
	        Bundle bundle = new Bundle(); 
	        bundle.putString("p", "login_null");
	        bundle.putString("L3", L3);
	        bundle.putString("content", grade_body.getText().toString());
	        intent.putExtras(bundle);
	        startActivityForResult(intent, LOGIN_REQUEST_CODE);
			}
    }
    
    void get_grade() {
    	SharedPreferences user_set = getSharedPreferences("user", MODE_PRIVATE);
        checksum = user_set.getString("checksum", "");
        float f_star;
        // The result must have at least two entries: [0] is parsed as the star value, so
        // non-numeric text throws NumberFormatException, and [1] is the body text.
        String[] grade_ay = my_var.get_L3_grade(L3, checksum, this_context);
        f_star = Float.parseFloat(grade_ay[0]);
        L3_rating.setRating(f_star);
        grade_body.setText(grade_ay[1]);
    }
    
    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, 
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The matches are copied into a final array so the dialog listener can index them by
        // `which`.
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            final String[] key_ay = new String[matches.size()];
            for (int i = 0; i < matches.size(); i++) {
            	key_ay[i] = matches.get(i);
            }
            

            	new AlertDialog.Builder(this_context)
            	.setTitle("請選擇適合的詞")
            		.setItems(key_ay, new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
            				// Appends the chosen phrase directly to the current text, with no
            				// separator.
            				grade_body.setText(grade_body.getText() + key_ay[which]);
            				}
            			})
            	.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface d, int which) { d.dismiss(); }
                	})
            	.show();
        }
    	
    	if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
			// A login return needs extras holding "content", or this lookup fails.
			String content = data.getExtras().getString("content");
			grade_body.setText(content);
			Toast.makeText(this_context, "登入觸動成功", Toast.LENGTH_LONG).show();
    	}
    	
        super.onActivityResult(requestCode, resultCode, data);
        
    }
    
    @Override
    protected void onResume() {
            super.onResume();
            // Once the "離開" menu item sets is_exit, this screen finishes as soon as it resumes.
            if (static_var_g.is_exit) finish();
    }
    
    @Override
    protected void onPause() {
            super.onPause();
    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            // Same ids and condition as vip_card_def's menu.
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
                                // Sets the shared exit flag before finishing so that resumed
                                // screens close too.
                                static_var_g.is_exit = true;
                            	finish();
                            	break;
                            case 5:
								addr = my_var.getAddress(this_context, static_var.x, static_var.y);
								new AlertDialog.Builder(this_context).setTitle("關於我")
								 .setMessage(
													"\nchecksum:"+ static_var_g.checksum +
													"\n郵遞區號" + static_var.town_code +
													"\n城市:" + static_var.city_cname +
													"\n鄉鎮:" + static_var.town_cname +
													"\n定位方式:" + static_var.gps_type +
													"\n地址:" + addr
													 + "\n" + static_var_g.msg 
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
    // Every selection is reported as handled.
    return true;    
    }
}
