/*
 * Answers place lookups from a bundled SQLite database of city and town rows. The two place
 * lookups return a four-slot array of city name, city cname, town name and town cname. On a match
 * they also copy those four values into the static_var fields. get_town_list flattens every town
 * of one city into a single delimited string. Each query catches its own failures and returns its
 * default, except onCreate, which lets exceptions reach the caller.
 */
package tw.belmetor.m;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the city.db SQLite file. The constructor copies it from the raw resource into the app
 * files directory, and each query method opens a fresh helper on that copy and closes it.
 */
public class db
{
	/**
	 * Together with dir this forms the database path that DatabaseHelper opens, so the constructor
	 * must set both before any query runs.
	 */
	String db_name;
	/**
	 * Handle for the most recent query; each query method reassigns it.
	 */
	SQLiteDatabase db;
	DatabaseHelper dbHelper;
	File dir;

	/**
	 * 初始化，並判斷 db 位置//
	 */
	public db(Context context) 
	{		
		try
		{	
			//指定到 app 位置//
			dir=context.getFilesDir();
			if (!dir.exists())
		    {
				dir.mkdir();
		    }
			
			//指定檔案名稱//
			db_name="city.db";
			
			String fname=dir.getAbsolutePath()+"/"+db_name;
			
			//檢查 db 檔案是否存在//
			File my_file= new File(fname);
			
			//設定 db 檔案//
			if(!my_file.exists())
			{	
			      // The copy happens only when the file is absent, so a changed raw resource is
			      // not copied over an existing file.
			      InputStream is = context.getResources().openRawResource(R.raw.city);  
			      FileOutputStream fos = new FileOutputStream(fname);  
			      byte[] buffer = new byte[8192];  
			      int count = 0;    
			      // read returns -1 at end of stream, which ends the loop; each pass writes only
			      // the count bytes actually read, so a short final chunk is not padded.
			      while ((count = is.read(buffer)) > 0) {  
			          fos.write(buffer, 0, count); 
			      }  
			      fos.close();  
			      is.close();  
			 }
			
		}
		catch(Exception e)
		{
	    
		   
		}
		 

	}
	
	
	/**
	 * dbHelper is set only by a query method, so call this after one. It closes just the most
	 * recent helper, which that method has closed already.
	 */
	public void close() 
	{
		dbHelper.close();
	}
	
	
	/**
	 * 由經緯度找出被包含的行政區與國字名稱//
	 */
	public String[] get_city_town_xy_ay(Context context,String x,String y)
	{
		// Default result when nothing matches or a step throws: slots 0 and 2 come from string
		// resources, and slots 1 and 3 hold a fixed placeholder.
		String [] r={context.getString(R.string.city),"定位中",context.getString(R.string.town),"定位中"};
		
		try
		{
	   		dbHelper=new DatabaseHelper(context);
	   		db=dbHelper.getWritableDatabase();
	   		// The point must lie strictly inside a town's bounding box, west < x < east and south
	   		// < y < north; if several towns match, only the first row is used.
	   		String sql="select city_name,name,cname";
	   		sql+=" from town";
	   		sql+=" where east > ?";
	   		sql+=" and west < ?";
	   		
	   		sql+=" and north > ?";
	   		sql+=" and south < ?";
	   		// x fills the east and west placeholders and y fills north and south, in the order
	   		// they appear in the SQL.
	   		Cursor c=db.rawQuery(sql,new String[]{String.valueOf(x),String.valueOf(x),String.valueOf(y),String.valueOf(y)});
	   		if(c.getCount()>0)
	   		{	 
	   			c.moveToFirst();
	   			
	   			r[0]=c.getString(0);
	   			r[2]=c.getString(1);
	   			r[3]=c.getString(2);
	   			
	   			// The city cname comes from a second lookup keyed by the town's city_name; if no
	   			// city row matches, r[1] keeps its placeholder and that placeholder is also stored
	   			// in static_var.
	   			Cursor c_city=db.rawQuery("select cname from city where name=?",new String[]{String.valueOf(r[0])});
   		  		if(c_city.getCount()>0)
   		  		{
   			  		c_city.moveToFirst();
   			  		r[1]=c_city.getString(0);
   		  		}
   		  		c_city.close();
   		  		
   		  		// static_var changes only when a town matched, so a failed lookup leaves the
   		  		// earlier values in place.
   		  		static_var.city=r[0];
   		  		static_var.city_cname=r[1];
   		  		
   		  		static_var.town=r[2];
   		  		static_var.town_cname=r[3];
   		  		
	   			
	   		}
	   		c.close();
	   		dbHelper.close();
		}
		catch(Exception e)
		{
			
		}
		return r;
	}
	
	/**
	 * 由行政區代碼找出地區現況（縣市與鄉鎮市區）
	 */
	public String[] get_city_town_code_ay(Context context,String town_code)
	{
		String [] r={context.getString(R.string.city),"定位中",context.getString(R.string.town),"定位中"};
		try
		{
	   		dbHelper=new DatabaseHelper(context);
	   		db=dbHelper.getWritableDatabase();
	   		// Same steps as the coordinate lookup, but the town is chosen by its town_code.
	   		Cursor c=db.rawQuery("select city_name,name,cname from town where town_code=?",new String[]{String.valueOf(town_code)});
	   		if(c.getCount()>0)
	   		{	 
	   			c.moveToFirst();
	   			
	   			
	   			r[0]=c.getString(0);
	   			r[2]=c.getString(1);
	   			r[3]=c.getString(2);
	   			
				Cursor c_city=db.rawQuery("select cname from city where name=?",new String[]{String.valueOf(r[0])});
   		  		if(c_city.getCount()>0)
   		  		{
   			  		c_city.moveToFirst();
   			  		r[1]=c_city.getString(0);
   		  		}
   		  		c_city.close();
	   			
   		  		static_var.city=r[0];
   		  		static_var.city_cname=r[1];
   		  		
   		  		static_var.town=r[2];
   		  		static_var.town_cname=r[3];
	   		}
	   		c.close();
	   		dbHelper.close();
		}
		catch(Exception e)
		{
			
		}
		
		return r;
		
		
		
		
	}
	
	
	/**
	 * 取得縣市內的鄉鎮列表，各欄以逗號串接，欄與欄以 @ 分隔//
	 */
	public String get_town_list(Context context,String city)
	{
		String r="",town_name_str="",town_cname_str="",x_str="",y_str="";
		
		List<String> town_name_ay= new ArrayList<String>();
		List<String> town_cname_ay= new ArrayList<String>();
		List<String> x_ay= new ArrayList<String>();
		List<String> y_ay= new ArrayList<String>();
		
		try
		{
	   		dbHelper=new DatabaseHelper(context);
	   		db=dbHelper.getWritableDatabase();
	   		
	   		Cursor c=db.rawQuery("select name,cname,x,y from town where city_name=?",new String[]{String.valueOf(city)});
	   		// The loop is bounded by the row count, so with zero rows nothing is read.
	   		c.moveToFirst();
	   		for(int i=0; i<c.getCount(); i++) 
	   		{
	   			 town_name_ay.add(c.getString(0));
	   			 town_cname_ay.add(c.getString(1));
	   			 x_ay.add(c.getString(2));
	   			 y_ay.add(c.getString(3));
	    		                                   		                                   		
	    		 c.moveToNext();
	    	}
	   		c.close();
	   		dbHelper.close();
	   		
	   		for (int i=0; i < town_name_ay.size(); i++)
	   		{	
	   			town_name_str+=town_name_ay.get(i)+",";
	   			town_cname_str+=town_cname_ay.get(i)+",";
	   			x_str+=x_ay.get(i)+",";
	   			y_str+=y_ay.get(i)+",";
	    	}
	   		 
	   		// Each substring drops the trailing comma. With no rows the strings are empty,
	   		// substring(0, -1) throws, the catch swallows it, and the method returns an empty
	   		// string.
	   		town_name_str=town_name_str.substring(0, town_name_str.length()-1);
	   		town_cname_str=town_cname_str.substring(0, town_cname_str.length()-1);
	   		x_str=x_str.substring(0, x_str.length()-1);
	   		y_str=y_str.substring(0, y_str.length()-1);
	   		
	   		// Example: towns A and B give A,B@cA,cB@xA,xB@yA,yB, with each list in row order.
	   		r=town_name_str+"@"+town_cname_str+"@"+x_str+"@"+y_str;
	   		
		}
		catch(Exception e)
		{
			
		}
		
		return r;
	}
	
	/**
	 * 讀取 city 資料表，串接名稱//
	 */
	public String onCreate(Context context) 
	{
  		// Unlike the other queries, nothing is caught here, so a missing file or table throws to
  		// the caller; name and cname are appended with no separator, so rows run together.
  		dbHelper=new DatabaseHelper(context);
  		db=dbHelper.getWritableDatabase();
  		
  		///查詢資料//
  		Cursor c=db.rawQuery("select name,cname from city",null);
  		String msg="";
  		//移動第一筆資料//
  		c.moveToFirst();
    	for(int i=0; i<c.getCount(); i++) 
    	{
    		
    		msg+= c.getString(0);
    		msg+= c.getString(1);
    		 
    		                                   		                                   		
    		 c.moveToNext();
    	}
    	c.close();
    	dbHelper.close();
    	
  		return msg;
	}
	
	 /**
   * 開啟 app 目錄下的 db 檔案//
   */
  class DatabaseHelper extends SQLiteOpenHelper
  {
    public DatabaseHelper(Context context) 
    {
    	// Version 1 with empty onCreate and onUpgrade: the helper opens the copied file as it is
    	// and never builds or migrates tables.
    	super(context, dir.getAbsolutePath()+"/"+db_name, null,1);
    }
 
    @Override
    public void onCreate(SQLiteDatabase db) 
    {
        
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
    }
  }
}
