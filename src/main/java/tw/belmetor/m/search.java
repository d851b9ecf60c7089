/*
 * Lets the user search by typing, by tapping a past or predefined keyword, or by speaking.
 * onResume reads the newline-separated history file through file_set and then rebuilds the whole
 * screen with set_view, so the history is loaded before the view is built and each resume builds a
 * fresh layout. The text field suggests the history plus static_var.search_key_def and
 * search_key_def2, while the list shows only the history plus search_key_def. Each path stores the
 * keyword in static_var_g.search_key and starts near_list with "p" set to "search" and the keyword
 * under "k"; the button and voice paths first save it to the history file.
 */
package tw.belmetor.m;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class search extends Activity {

	Context this_context;
	/**
	 * search_file_ay holds the history read in onResume; cmp_list_ay holds the list rows and is
	 * rebuilt by each set_view.
	 */
	String[] search_file_ay, cmp_list_ay;
	file_set my_file;
	AutoCompleteTextView txt_search;

	// 就是跳出我們用來辨識聲音的Activity
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	String p;
	/**
	 * Set once voice recognition has been started automatically, so rebuilding the view does not
	 * start it again.
	 */
	boolean is_speak;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// With no extras, bunde is null and the resulting exception is swallowed, which leaves p
		// null; the if below assigns the same value again.
		try{
			Bundle bunde = this.getIntent().getExtras();
			p = bunde.getString("p");
			if(bunde.getString("p")!=null){
				p = bunde.getString("p");
			}
		}catch(Exception e){}

		this_context = this;
		my_file = new file_set();
	}
	void set_view() {

		Display currentDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		currentDisplay.getMetrics(dm);
		static_var_g.m_width = dm.widthPixels;// 螢幕寬
		static_var_g.m_height = dm.heightPixels;// 螢幕高

		// Tall screens raise the global page_size from 15 to 20. Nothing on this path sets it back.
		if(static_var_g.m_height>=1024){
			static_var_g.page_size = 20;
		}
		int my_width = dm.widthPixels;// 螢幕寬
		int my_height = dm.heightPixels;// 螢幕高

		double top_height = my_width / 480.0 * 70;
		double top_btn_height = 5 * top_height / 7;
		double top_btn_width = 8 * top_btn_height / 5;
		double footer_height = my_width / 480.0 * 83;
		// The text field takes two thirds of the width, which is 320 pixels at width 480.
		double hr_width = my_width / 3.0 *2;
		@SuppressWarnings("unused")
		double mid_height = 0;

		if(my_height>=1024){
			mid_height = my_height - top_height - footer_height;
		}else{
			mid_height = my_height - top_height - footer_height - footer_height / 2.4;
		}

		LinearLayout lay_main = new LinearLayout(this);
		lay_main.setOrientation(LinearLayout.VERTICAL);

		LinearLayout lay_top = new LinearLayout(this);
		lay_top.setBackgroundResource(R.drawable.top_bar);
		lay_top.setOrientation(LinearLayout.HORIZONTAL);
		lay_main.addView(lay_top, LinearLayout.LayoutParams.FILL_PARENT, (int)top_height);

		// History comes first, then search_key_def; the first loop leaves i at the history length,
		// so the second loop writes after it. With 3 history lines and 5 defaults, indices 0-2
		// hold history and 3-7 the defaults.
		cmp_list_ay = new String[search_file_ay.length + static_var.search_key_def.length];

		int i = 0, j = 0;
	    for (; i < search_file_ay.length ; i++) {
	    	cmp_list_ay[i]=search_file_ay[i];
	    }

	    for (; j < static_var.search_key_def.length ; j++) {
	    	cmp_list_ay[i+j] = static_var.search_key_def[j];
	    }


		// After the copy loop i equals cmp_list_ay.length, so search_key_def2 lands after
		// everything else; these entries appear only as suggestions, never in the list.
		String[] cmp_ay = new String[cmp_list_ay.length + static_var.search_key_def2.length];

	    for (i=0; i < cmp_list_ay.length ; i++) {
	    	cmp_ay[i] = cmp_list_ay[i];
	    }
	    for (j = 0; j < static_var.search_key_def2.length ; j++) {
	    	cmp_ay[i+j] = static_var.search_key_def2[j];
	    }

		txt_search = new AutoCompleteTextView(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, cmp_ay);
		txt_search.setAdapter(adapter);
		// Suggestions appear after a single typed character.
		txt_search.setThreshold(1);
		lay_top.addView(txt_search, (int)hr_width, LayoutParams.WRAP_CONTENT);

		Button btn_search = new Button(this);
		btn_search.setBackgroundResource(R.drawable.button_search);
		btn_search.setOnClickListener(
				new OnClickListener(){

					@Override
					public void onClick(View v) {
						static_var_g.back_activity = "search";

						static_var_g.search_key = txt_search.getText().toString();
						// set_search_file reads the field again and writes the history before
						// near_list starts.
						set_search_file();

						Intent intent=new Intent();
				        intent.setClass(this_context, near_list.class);
				        Bundle bundle = new Bundle();
		    			bundle.putString("p", "search");
		    			bundle.putString("k", static_var_g.search_key);

		    			intent.putExtras(bundle);

				        startActivity(intent);
					}

				}
		);
		// The same size params serve the search button and the home or speak button.
		LayoutParams param3 = new LayoutParams ((int)top_btn_width, (int)top_btn_height);
		param3.topMargin = 0 ;
		lay_top.addView(btn_search, param3);

		// Looks for any activity that handles speech recognition; if there is none, a home button
		// takes the speak button's slot.
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() == 0) {
			Button btn_index = new Button(this);
			btn_index.setBackgroundResource(R.drawable.button_home);
			btn_index.setOnClickListener(
					new OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							intent.setClass(this_context, belmetor.class);
							startActivity(intent);
						}
					}
			);

			lay_top.addView(btn_index, param3);
		} else {
			// Coming back from the recognizer resumes this activity and rebuilds the view, so
			// is_speak limits the automatic start to once per instance.
			if(p!=null&&p.equals("speak")&&!is_speak){
				startVoiceRecognitionActivity();
				is_speak = true;
			}
			Button btn_spk = new Button(this);
			btn_spk.setBackgroundResource(R.drawable.button_speak);
			btn_spk.setOnClickListener(
					new OnClickListener(){

						@Override
						public void onClick(View v) {
				        startVoiceRecognitionActivity();
						}
					}
			);

			lay_top.addView(btn_spk, param3);
		}

		ListView myListView = new ListView(this);
		myListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
	    ArrayAdapter<String> view_adapter = new ArrayAdapter<String>(this, R.layout.my_list_item, cmp_list_ay);
	    myListView.setAdapter(view_adapter);
		myListView.setOnItemClickListener(
				new OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position,
							long arg3) {
						static_var_g.back_activity = "search";
						Intent intent=new Intent();
				        intent.setClass(this_context, near_list.class);
				        // position indexes cmp_list_ay, the same array the list adapter shows, so
				        // positions line up.
				        static_var_g.search_key = cmp_list_ay[position];
				        Bundle bundle = new Bundle();
		    			bundle.putString("p", "search");
		    			bundle.putString("k", static_var_g.search_key);
		    			intent.putExtras(bundle);

						startActivity(intent);
					}

				}

		);
		lay_main.addView(myListView);

		setContentView(lay_main);
	}

	/**
	 * The new history starts with the current key, then takes up to the first 50 old entries,
	 * skipping copies of the key and entries one character or shorter. Key "tea" with history
	 * park, tea, x gives "tea\npark", which is passed to txtDirWrite.
	 */
	public void set_search_file(){
		static_var_g.search_key = txt_search.getText().toString();

		String search_str = static_var_g.search_key;
		for(int i=0; i<search_file_ay.length&&i<50;i++){
			if(!search_file_ay[i].equals(static_var_g.search_key)&&search_file_ay[i].length()>1)
				search_str += "\n" + search_file_ay[i];
		}
		my_file.txtDirWrite(search_str, getString(R.string.my_file_path), getString(R.string.search_file), false);
	}

	@Override
	protected void onResume(){
		super.onResume();
		if(static_var_g.is_exit){
			finish();
		}
		// Read on every resume so history written by set_search_file shows up; split yields one
		// element per line.
		search_file_ay = my_file.txtRead(getString(R.string.my_file_path) +
				getString(R.string.search_file)).split("\n");

		set_view();

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	// ( 4 ) 顯示菜單
  	public boolean onCreateOptionsMenu(Menu menu) {
         menu.add(0, 0, 0, "關於");
         menu.add(0, 1, 1, "座標");
         menu.add(0, 2, 2, "離開");
         return super.onCreateOptionsMenu(menu);
  	}

  	// ( 5 ) 菜單事件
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
            	  static_var_g.is_exit = true;
            	  finish();
                 break;
         }
           return true;
    }
  	/**
  	 * Uses the free-form model; the result comes back to onActivityResult under
  	 * VOICE_RECOGNITION_REQUEST_CODE.
  	 */
  	private void startVoiceRecognitionActivity() {
	    // 產生要給Android內建的語音辨認Activity的Intent
	    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
	        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
	    // 呼叫出Android內建的語音辨認Activity
	    startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
  	}
  	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  	  // Only a successful result for this request opens the picker; super runs for every result.
  	  if (requestCode == VOICE_RECOGNITION_REQUEST_CODE&&resultCode== RESULT_OK){
  	    //取得語音轉換出的文字，讓使用者選擇關鍵字
  		ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

  		// Copied into a final array so the dialog listener can index it by the tapped position
  		// which.
  		final String[] key_ay = new String[matches.size()];

  		for(int i=0;i<matches.size();i++){
  				key_ay[i] = matches.get(i);
  		}

  		new AlertDialog.Builder(this_context)
		//註標題
			.setTitle("請選擇關鍵字")
		//註該如何顯示
			.setItems(key_ay,
				new DialogInterface.OnClickListener() {
				//覆寫onClick
					public void onClick(DialogInterface dialog, int which) {
						static_var_g.back_activity = "search";
						Intent intent=new Intent();
				        intent.setClass(this_context, near_list.class);
				        // The field is set first because set_search_file takes the key from
				        // txt_search.
				        txt_search.setText(key_ay[which]);
				        set_search_file();

				        static_var_g.search_key = key_ay[which];
				        Bundle bundle = new Bundle();
		    			bundle.putString("p", "search");
		    			bundle.putString("k", static_var_g.search_key);

		    			intent.putExtras(bundle);

					    startActivity(intent);
					}
				})
			.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				}).show();
  	   }

  	  super.onActivityResult(requestCode, resultCode, data);
  	}
}
