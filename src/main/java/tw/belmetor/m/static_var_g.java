/*
 * Holds process-wide static state shared between activities: exit and other flags, the activity to
 * return to, screen size, derived layout sizes, search paging and the current search key. set_size
 * is an instance method that derives sizes from m_width, so m_width must be set before it is
 * called.
 */
package tw.belmetor.m;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;

public class static_var_g{
	public static boolean is_debug = false;
	public static boolean is_exit = false;
	public static boolean is_first = true;
	public static boolean is_city_check = true;

	public static String checksum;

	public static String back_activity = "belmetor";
	public static String back_activity_p = "card";

	public static int jpg_quality = 100;

	public static String town_x = " ", town_y = " ";
	public static int m_width, m_height, fp, wc;
	public static double top_btn_width, top_btn_height, top_height;
	public static double pic_h, pic_w;
	public static int cor_bg;
	public static double btn_map_width;
	public static double btn_map_height;
	public static int map_zoom_size;

	public static boolean[] map_type_is_ay;
	public static int page_size = 15;
	public static String search_key = "";

	public static int ver_code = 0;
	public static String ver_name = "";
	public static String ver_msg = "";
	public static boolean ver_check_flag = false;

	public static boolean ad1_sw = false;
	public static String ad_pic = "";
	public static String ad_link = "";
	public static String msg = "";

	public static String this_activity;

	/**
	 * At width 480 this gives top_height 70, a button 50 high by 80 wide, pic_w 360, pic_h 270 and
	 * map buttons 65 square.
	 */
	public void set_size(Context context){

		fp = LayoutParams.FILL_PARENT;
		wc= LayoutParams.WRAP_CONTENT;
		top_height = m_width / 480.0 * 70;
		top_btn_height = 5 * top_height / 7;
		top_btn_width = 8 * top_btn_height / 5;


		pic_w = m_width/4.0*3;
		pic_h = pic_w * 3/4;

		cor_bg = context.getResources().getColor(R.color.cor_bg);

		btn_map_width = m_width / 480.0 * 65;
		btn_map_height = btn_map_width;

		map_type_is_ay = new boolean[2];
		map_type_is_ay[0] = false;
		map_type_is_ay[1] = false;

		// parseInt throws NumberFormatException if zoom_size is not an integer.
		map_zoom_size = Integer.parseInt(context.getString(R.string.zoom_size));

	}
}
