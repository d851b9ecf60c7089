/*
 * Keeps app-wide state in public static fields (position, chosen city and town, email, error text,
 * flags) with lookup tables, and offers helpers that show dialogs, read and write the "user"
 * SharedPreferences file, reverse-geocode coordinates and send form posts through file_set.
 * Picking a place runs getAlertDialog_city_list, then db.get_town_list, then
 * getAlertDialog_town_list, then set_city_town, updating the statics and the static_var_g
 * coordinates on the way. get_pref_to_xml and get_city_town fill the statics from preferences with
 * fallbacks, and save_static_pref writes them back. The methods are instance methods that take a
 * Context, and no Activity lifecycle method is overridden.
 */
package tw.belmetor.m;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;

import com.google.android.maps.GeoPoint;

import java.util.List;
import java.util.Locale;

public class static_var extends Activity {

	public static Context this_context;

	public static String city_tmp;
	/**
	 * Set true only when the exit dialog's "是" button is pressed, and false on "否".
	 */
	public static boolean is_exit = false;
	/**
	 * Set true only by choosing entry 0 of the city dialog; both cancel buttons and a town choice
	 * set it false.
	 */
	public static boolean is_timer_run = false;

	/**
	 * Starts null; getAddress appends each caught exception to it, prefixed with err_count and
	 * ">".
	 */
	public static String err;

	/**
	 * put_user_data reports location_type "1" only when this equals "gps" exactly; the default
	 * gives "0".
	 */
	public static String gps_type = "錯誤";
	public static int err_count = 0;
	public static String x, y;
	public static String city, town;
	public static String city_cname, town_cname;
	public static String scenic_cname;
	public static String L1,L2,L3,L1_cname,L2_cname;
	public static String town_code, address;
	public static String email;

	public static String[] search_key_def = { "汽車旅館", "休閒農場", "溫泉", "夜市",
			"民宿", "住宿", "農場", "園區", "旅店", "風景區", "溫泉會館", "土雞城", "台中住宿",
			"台中日租", "台中美食", "新竹美食", "清境", "清境農場", "清境民宿", "清境住宿", "日月潭住宿",
			"溪頭住宿", "集集住宿", "阿里山住宿", "台東住宿", "宜蘭住宿", "台東美食", "宜蘭美食" };

	public static String[] search_key_def2 = { "星月天空", "bluezz", "kee", "馬武督",
			"九族文化村", "老劉牛肉麵 ", "詩威特", "青蛙ㄚ婆ㄟ家", "武陵農場", "薰衣草森林", "月眉", "石門水庫",
			"小琉球", "竹山天梯", "台南旅遊", "平溪", "肉圓", "礁溪", "頭份", "公館", "桂花巷", "台北",
			"桃園", "新竹", "苗栗", "台中", "彰化", "南投", "雲林", "嘉義", "台南", "高雄", "屏東", "宜蘭",
			"花蓮", "台東", "澎湖", "金門" };

	/**
	 * menu_c_ay, menu_e_ay and menu_def_ay hold 21 entries each, matched by index; menu_c_ay2 and
	 * menu_e_ay2 are the same lists without their first entry.
	 */
	public static String[] menu_c_ay2 = { "旅遊住宿", "美食天地", "主題活動", "購物天地",
			"休閒產業", "旅遊服務", "交通事業", "政治行政", "醫療保健", "教育學習", "建築營造", "宗教信仰",
			"藝術文化", "工業製造", "農林漁牧", "運動休閒", "報社雜誌", "貿易服務", "組織機構", "國民旅遊卡" };

	public static String[] menu_c_ay = { "觀光景點", "旅遊住宿", "美食天地", "主題活動",
			"購物天地", "休閒產業", "旅遊服務", "交通事業", "政治行政", "醫療保健", "教育學習", "建築營造",
			"宗教信仰", "藝術文化", "工業製造", "農林漁牧", "運動休閒", "報社雜誌", "貿易服務", "組織機構",
			"國民旅遊卡" };

	public static String[] menu_e_ay2 = { "4", "2", "17", "3", "16", "19", "7", "5",
			"6", "8", "9", "10", "1", "11", "12", "13", "14", "18", "23", "26" };

	public static String[] menu_e_ay = { "15", "4", "2", "17", "3", "16", "19", "7",
			"5", "6", "8", "9", "10", "1", "11", "12", "13", "14", "18", "23",
			"26" };

	/**
	 * With these defaults, the first four entries of menu_c_ay start enabled.
	 */
	public static boolean menu_def_ay[] = { true, true, true, true, false,
			false, false, false, false, false, false, false, false, false,
			false, false, false, false, false, false, false };

	public static boolean menu_def_ay2[] = { true, false, false, false, false,
			false, false, false, false, false, false, false, false, false,
			false, false, false, false, false, false, false };

	/**
	 * Matched by index with city_ename_ay (19 entries each); index 0 is the "auto" entry, which
	 * the city dialog handles separately.
	 */
	public final String[] city_cname_ay = { "自動判斷","台北", "桃園", "新竹", "苗栗", "台中", "彰化",
			"南投", "雲林", "嘉義", "台南", "高雄", "屏東", "宜蘭", "花蓮", "台東", "澎湖", "金門",
			"連江" };

	public final String[] city_ename_ay = { "auto","taipei", "taoyuan", "hsinchu",
			"miaoli", "taichung", "changhua", "nantou", "yunlin", "chiayi",
			"tainan", "kaohsiung", "pingtung", "yilan", "hualien", "taitung",
			"penghu", "kinmen", "matsu" };

	/**
	 * Matched by index with the three scenic_list arrays (28 entries each); index 15 is the only
	 * non-empty entry here, and it is also the one index where scenic_list_city_ay and
	 * scenic_list_town_ay are empty.
	 */
	public String[] scenic_list_town_code_ay = { "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "510,503,500,502", "", "", "",
			"", "", "", "", "", "", "", "","" };

	public final String[] scenic_list_c_ay = { "金山", "九份", "淡水", "拉拉山",
			"大溪 ", "內灣", "南庄", "三義", "新社", "谷關", "鹿港", "清境", "日月潭", "溪頭",
			"集集", "八卦山遊桐趣", "古坑", "阿里山", "關仔嶺", "墾丁", "礁溪",
			"太魯閣", "知本溫泉", "綠島", "蘭嶼", "澎湖", "金門", "馬祖" };

	public final String[] scenic_list_city_ay = { "taipei", "taipei",
			"taipei", "taoyuan", "taoyuan", "hsinchu", "miaoli", "miaoli",
			"taichung", "taichung", "changhua", "nantou", "nantou", "nantou",
			"nantou", "", "yunlin", "chiayi", "tainan", "pingtung", "yilan",
			"hualien", "taitung", "taitung", "taitung", "penghu", "kinmen",
			"matsu" };

	public final String[] scenic_list_town_ay = { "jinshan", "rueifang",
			"danshuei", "fusing", "dasi", "hengshan", "nanjhuang", "sanyi",
			"sinshe", "heping", "lugang", "renai", "yuchih", "lugu", "jiji",
			"", "gukeng", "alishan", "baihe", "hengchun", "jiaosi",
			"sioulin", "beinan", "lyudao", "lanyu", "", "", "" };

	// great-circle distance between two points, in meters
	public double GetDistance(GeoPoint gp1, GeoPoint gp2) {
		// E6 values are integer microdegrees; dividing by the double 1E06 gives degrees without
		// integer truncation.
		double Lat1r = ConvertDegreeToRadians(gp1.getLatitudeE6() / 1E06);
		double Lat2r = ConvertDegreeToRadians(gp2.getLatitudeE6() / 1E06);
		double Long1r = ConvertDegreeToRadians(gp1.getLongitudeE6() / 1E06);
		double Long2r = ConvertDegreeToRadians(gp2.getLongitudeE6() / 1E06);
		// earth radius in km
		double R = 6371.0;
		// Spherical law of cosines: acos gives the central angle in radians, and R turns it into
		// kilometres; two equator points 1 degree apart give acos(cos(0.01745)) = 0.01745 rad ×
		// 6371 ≈ 111.2 km.
		double d = Math.acos(Math.sin(Lat1r) * Math.sin(Lat2r)
				+ Math.cos(Lat1r) * Math.cos(Lat2r) * Math.cos(Long2r - Long1r)) * R;
		// Kilometres to metres, so the example above returns about 111195.
		return d * 1000;
	}

	private double ConvertDegreeToRadians(double degrees) {
		return (Math.PI / 180) * degrees;
	}
	
	public void getAlertDialog_city_list (final Context context){
	     	 new AlertDialog.Builder(context)
    	 .setTitle("請選擇縣市")
         .setItems(city_cname_ay, new DialogInterface.OnClickListener() {
             // whichcountry indexes both city arrays; 0 means automatic location and takes the
             // else branch.
             public void onClick(DialogInterface dialog, int whichcountry) {
                 //非自動判斷
                 if (whichcountry != 0){
	                 db my_db = new db(context);
	                 // The reply must be four "@"-separated sections, each a comma list (town
	                 // keys, town names, x values, y values), matched by position.
	                 String my_html = my_db.get_town_list(context, city_ename_ay[whichcountry]);
	                 // Replies of five characters or fewer show no town dialog and change no
	                 // state.
	                 if (my_html.length() > 5){
		                String[] this_ay = my_html.split("@");
		                String[] town_ay = this_ay[0].split(",");
		                String[] town_cname_ay = this_ay[1].split(",");
		                String[] town_x_ay = this_ay[2].split(",");
		                String[] town_y_ay = this_ay[3].split(",");
		                
		                getAlertDialog_town_list(context,town_ay,town_cname_ay,city_ename_ay[whichcountry],city_cname_ay[whichcountry],town_x_ay,town_y_ay); 
	                 }
                }else{
                	//定位中
                	static_var_g.is_city_check = true;
                    // Automatic mode sets is_city_check so that set_def_location can reset to
                    // defaults, and clears the town coordinates to a single space.
                    is_timer_run = true;  
                    static_var_g.town_x=" ";
                    static_var_g.town_y=" ";
                }
             }
         }) .setNegativeButton("取消", new DialogInterface.OnClickListener() {
        	 public void onClick(DialogInterface d, int which) {
             	// Cancelling does what the automatic branch does, except that the timer flag ends
             	// false.
             	static_var_g.is_city_check = true;
                is_timer_run = false;  
                static_var_g.town_x=" ";
                static_var_g.town_y=" ";
        		d.dismiss();              
      		 }
        })  
         .show(); 	
	}	

    public void getAlertDialog_town_list (final  Context context,String[] town_ay,String[] town_cname_ay,final String this_city,final String this_city_cname,final String this_x_ay[],final String this_y_ay[]){
	     	 new AlertDialog.Builder(context)
    	 .setTitle("請選擇鄉鎮")
         .setItems(town_cname_ay, new DialogInterface.OnClickListener() {
             // The chosen index selects the same position in the name and coordinate arrays, so
             // they must have matching lengths.
             public void onClick(DialogInterface dialog, int whichcountry) {
      
				 city = this_city;
				 city_cname = this_city_cname;
				 town = town_ay[whichcountry];
				 town_cname = town_cname_ay[whichcountry];
				 
				 static_var_g.town_x = this_x_ay[whichcountry];
				 static_var_g.town_y = this_y_ay[whichcountry];
				 // Clearing is_city_check stops set_def_location from overwriting this choice.
				 static_var_g.is_city_check = false;
				 is_timer_run = false;
				 
				 // Only the four names are stored here; the coordinates stay only in static_var_g,
				 // and save_static_pref stores the static x and y, not these.
				 set_city_town(city,city_cname,town,town_cname,context);
				 
             }
         }) .setNegativeButton("取消", new DialogInterface.OnClickListener() {
        	 public void onClick(DialogInterface d, int which) {
        		// Unlike the city dialog's cancel, this leaves static_var_g.is_city_check
        		// unchanged.
        		is_timer_run = false;  
        		static_var_g.town_x=" ";
        		static_var_g.town_y=" ";
        		d.dismiss();              
      		 }
        })  
         .show();
	}	

	public void set_def_location(Context context) {
		// Resets position and place to the string-resource defaults only while automatic or
		// cancelled selection is in effect.
		if (static_var_g.is_city_check) {
			x = context.getString(R.string.x);
			y = context.getString(R.string.y);
			city = context.getString(R.string.city);
			town = context.getString(R.string.town);
			city_cname = context.getString(R.string.city_cname);
			town_cname = context.getString(R.string.town_cname);
		}
	}

	public void openOptionsDialog(Context context) {
		new AlertDialog.Builder(context).setTitle(R.string.app_about)
				.setMessage(R.string.app_about_msg)
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
					}
				}).show();
	}
	
	public void myLocationOpenOptionsDialog(Context context) {
		new AlertDialog.Builder(context).setTitle("關於我")
				.setMessage("我的座標" + "\n經度" + x + "\n緯度" + y + "\n城市:" + city_cname
						+ "\n鄉鎮:" + town_cname + "\n定位方式:" + gps_type + "\n郵遞區號"
						+ town_code + "\n地址:" + address)
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
					}
				}).show();

	}

	public boolean exit_check(final Context context) {
		// 確認退出: the choice acts when it is made, as belmetor's back key does; true = key handled

		new AlertDialog.Builder(context).setMessage("確定要離開嗎?").setPositiveButton(
				"是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Both flags are set before finish(), and the cast needs the context to be
						// an Activity.
						is_exit = true;
						static_var_g.is_exit = true;
						((Activity) context).finish();
					}
				}).setNegativeButton("否",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						is_exit = false;
					}
				}).show();

		return true;
	}

    /**
     * The parameters x and y hide the static fields of the same names; the statics are not read
     * here.
     */
    public String getAddress(Context context,String x, String y) {
	 Geocoder gc;
	 List<Address> lstAddress;
	 Address adsLocation;
	 StringBuilder sb ;
	 String buf = "",strReturn="";
	 int i=0;
	     try {
	    	 gc = new Geocoder(context, Locale.getDefault());
	     // A number that does not parse throws here, and the catch below then makes the method
	     // return "".
	     double myX = Double.parseDouble(x);
	     double myY = Double.parseDouble(y);
	     // y is passed as Geocoder's latitude argument and x as its longitude, asking for at most
	     // one result.
	     lstAddress = gc.getFromLocation(myY,myX,1);
	     sb = new StringBuilder();
		  // An empty result list leaves town_code and address unchanged and returns "".
		  if (lstAddress.size() > 0) 
		  {
			  adsLocation = lstAddress.get(0);
			  if (adsLocation.getPostalCode() != null){
				  // town_code is replaced only when a postal code exists, so an earlier value
				  // otherwise stays.
				  town_code = adsLocation.getPostalCode();
			  }
				  
			  while (true) {
					buf = adsLocation.getAddressLine(i);
					if (buf != null) {
						sb.append(adsLocation.getAddressLine(i));
					} else {
						break;
					}
					i++;
	
				}
			  if (sb.toString() != null){
				  // The stored address drops both written forms of the country name, but the
				  // return value keeps them.
				  address = sb.toString().replace("台灣", "");
				  address = address.replace("台湾", "");
			  }
		  }
		  // This is the last statement in the try, so any exception above leaves strReturn as "".
		  strReturn = sb.toString();
	     } catch (Exception e) {
	    	 // Each failure is appended as the counter, ">", and the exception text, and the count
	    	 // then goes up.
	    	 static_var.err = static_var.err +err_count+">" +  e.toString();
	    	 err_count+=1; 
	    }

 
	 return strReturn;
	 }
	
	public void setPwd(String email, String pwd ,Context context) {
		SharedPreferences pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = pref.edit();	
		preEdt.putString("email", email);
		preEdt.putString("pwd", pwd);
		// A new email or password blanks the stored checksum, so a value saved by setCheckSum for
		// the old login is dropped.
		preEdt.putString("checksum", "");
		// commit() writes synchronously; its boolean result is not checked.
		preEdt.commit();
	}
	public void setCheckSum(String checksum,Context context) {
		SharedPreferences pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = pref.edit();	
		preEdt.putString("checksum", checksum);
		preEdt.commit();
	}	
	public String get_login(String email, String pwd,Context context) {
		// name_ay and value_ay are parallel arrays of post fields: p=mmblog, email and pwd.
		String[] name_ay = { "p", "email", "pwd" };
		String[] value_ay = { "mmblog", email, pwd };
		file_set my_file = new file_set();
		String checksum;
		checksum = my_file.getHTMLSourcePost(context.getString(R.string.url_data),
				name_ay, value_ay);
		// The server reply is returned unchanged.
		return checksum;
	}

	public void set_city_town(String city,String city_cname,String town,String town_cname, Context context) {
		// These four keys are also read by get_city_town and get_pref_data and written by
		// save_static_pref.
		SharedPreferences pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = pref.edit();	
		preEdt.putString("city", city);
		preEdt.putString("city_cname",city_cname);
		preEdt.putString("town",town);
		preEdt.putString("town_cname", town_cname);
		preEdt.commit();
	}
		
	public void get_city_town(Context context) {
		SharedPreferences pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Each empty stored value falls back to a string resource (keys) or to "定位中" (display
		// names).
		city = pref.getString("city", "");
		if (city.equals("")) {
			city = context.getString(R.string.city);
		}
		city_cname = pref.getString("city_cname", "");
		if (city_cname.equals("")) {
			city_cname = "定位中";
		}
		town = pref.getString("town", "");
		if (town.equals("")) {
			town = context.getString(R.string.town);
		}
		town_cname = pref.getString("town_cname", "");
		if (town_cname.equals("")) {
			town_cname = "定位中";
		}
		// x and y are read from storage only while still null, so a value already in memory wins
		// over the stored one.
		if (x == null)
			x = pref.getString("x", "");
		if (y == null)
			y = pref.getString("y", "");

	}
	public void get_pref_to_xml(Context context) {
		SharedPreferences pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Reads the stored email into the static field, then loads the place fields and the
		// position.
		email = pref.getString("email", "");

		get_city_town(context);

	}

	public void get_pref_data(Context context) {
		String sdkName = Build.VERSION.RELEASE;
		String sdkVersion = Build.VERSION.SDK;
		String model = Build.MODEL;
		// These locals hide the static email and city/town fields; only static_var.email is
		// updated, explicitly, below.
		String msg, email, versionName="";
		String city, city_cname, town, town_cname;
		try {
			// If the package lookup fails, versionName stays "".
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}

		SharedPreferences pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Unlike get_pref_to_xml, an absent email becomes "未登入" here, and that text is also copied
		// into the static field.
		email = pref.getString("email", "未登入");
		static_var.email = email;

		city = pref.getString("city", "");
		city_cname = pref.getString("city_cname", "");
		town = pref.getString("town", "");
		town_cname = pref.getString("town_cname", "");
		
		msg = "";
		msg += "版本:" + sdkName + "|" + sdkVersion;
		msg += "\n型號:" + model;
		msg += "\n解析度:" + static_var_g.m_width + "*" + static_var_g.m_height;
		msg += "\n會員:" + email;
		msg += "\n縣市:" + city_cname + city;
		msg += "\n鄉鎮:" + town_cname + town;
		msg += "\n經度:" + x;
		msg += "\n緯度:" + y;
		msg += "\n軟體版本:" + versionName; 

		new AlertDialog.Builder(context).setTitle("手機內存資料").setMessage(msg)
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
					}
				}).show();
	}

	public void save_static_pref(Context context) {
		SharedPreferences pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = pref.edit();	
		
		preEdt.putString("city", city);
		preEdt.putString("city_cname", city_cname);
		preEdt.putString("town", town);
		preEdt.putString("town_cname", town_cname);
		// Unlike set_city_town, this also stores the static coordinates, which get_city_town reads
		// back only when the statics are null.
		preEdt.putString("x", x);
		preEdt.putString("y", y);
		preEdt.commit();
	}

	public void put_user_data(Context context) {
		String sdkVersion = Build.VERSION.SDK;
		String model = Build.MODEL;
		String versionName = "";
		String location_type = "0";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		// location_type is "1" only for "gps"; any other value, including the default, sends "0".
		if (gps_type.equals("gps"))
			location_type = "1";

		SharedPreferences pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		String email = pref.getString("email", "");
		String w = static_var_g.m_width + "";
		String h = static_var_g.m_height + "";
		
		String url = context.getString(R.string.url_data);
		//只送出未登入使用者的資料
	
		if (email.length() < 1) 
		{ 
		String[] name_ay = { "p", "ver", "sdk_ver", "model","w","h","location_type","town_code","email","x","y" };
		// Matched by position with name_ay; town_code, x and y are sent as they currently stand in
		// the statics.
		String[] value_ay = { "analytics", versionName, sdkVersion, model,w,h,location_type,town_code,email,x,y };
		
		file_set my_file = new file_set();
		
		my_file.getHTMLSourcePost(url, name_ay, value_ay);
		}
	}

	public String get_city_cname(String city) {
		// Linear search over the English keys; for example "taichung" matches index 5 and returns
		// "台中".
		for (int i = 0; i < city_ename_ay.length; i++) {
			// A null city throws here on each pass; the throw is caught, so null ends with "".
			try {
				if (city.equals(city_ename_ay[i])) {
					return city_cname_ay[i];
				}
			} catch (Exception e) {
			}
		}
		return "";
	}
	
	
	public boolean set_L3_grade(String L3,float Stars,String content,String checksum,Context context)
			{
		String url = context.getString(R.string.url_data);	
		String[] name_ay = { "p", "L3", "star", "content","checksum" };
		// The float becomes text through string concatenation, so 4f is sent as "4.0" and 4.5f as
		// "4.5".
		String[] value_ay = { "set_grade", L3, Stars+"", content,checksum};	
		file_set my_file = new file_set();
		my_file.getHTMLSourcePost(url, name_ay, value_ay);
		// Returns true whatever the server replies.
		return true;
	}

	public String[] get_L3_grade(String L3,String checksum,Context context)
	{
	String url = context.getString(R.string.url_data);	
	
	String[] name_ay = { "p", "L3","checksum" };
	String[] value_ay = { "get_grade", L3,checksum};	
	file_set my_file = new file_set();
	String[] rece_ay;
	String my_html= my_file.getHTMLSourcePost(url, name_ay, value_ay);
	// Replies longer than two characters are split on commas; the number of parts depends on the
	// reply.
	if (my_html.length() > 2){
	 rece_ay = my_html.split(",");
	}
	else{
	// A short reply gives the fixed pair {"-1", " "}.
	rece_ay = new String[2];
	rece_ay[0] = "-1";
	rece_ay[1] = " ";
	}
	return rece_ay;
}
	
	public boolean is_checksum(String checksum,Context context){
		String url = context.getString(R.string.url_data);	
		String[] name_ay = { "p", "checksum" };
		String[] value_ay = { "checksum",checksum};	
		file_set my_file = new file_set();
		String my_html= my_file.getHTMLSourcePost(url, name_ay, value_ay);  
		// True only when the reply is exactly "1".
		return my_html.equals("1");
	}
    public void get_tel_action(Context context,String tel){
    // ACTION_VIEW with a tel: URI opens the dialer with the number filled in; it does not place
    // the call.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + tel));
	context.startActivity(intent);
    }

}
