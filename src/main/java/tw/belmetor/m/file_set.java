/*
 * Groups stateless helpers for network and file I/O. They fetch text by GET or by form POST,
 * download a bitmap, save a bitmap as JPEG, and read, write or append text files. None of them
 * declares a checked exception. Failures come back as an empty string, null or false, some after
 * the exception is printed.
 */
package tw.belmetor.m;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class file_set {
	  public String getHTMLSource(String url_str)
	  {
	    String HTMLSource = "";
	    URL source;
	    String linesep = System.getProperty("line.separator");
	    try
	    {
	      source = new URL(url_str);
	      // URL.openStream performs a plain GET with default connection settings.
	      InputStream in = new BufferedInputStream(source.openStream());
	      BufferedReader br = new BufferedReader(new InputStreamReader(in));
	      while (true)
	      {
	        String htmlLine = br.readLine();
	        if (htmlLine == null)
	          break;
	        HTMLSource += htmlLine + linesep;
	      }
	      // Cutting one character removes the separator added after the final line. For an empty
	      // body the string is empty, substring(0, -1) throws, and the catch returns the empty
	      // string.
	      br.close();
	      //將最後一個欄位的回車刪除//
	      HTMLSource=HTMLSource.substring(0, HTMLSource.length()-1);
        }
	    catch (Exception e)
	    {
	      System.out.println(e);
	    }
	    return HTMLSource;
	  }
	  
	  
	  /**
	   * Unlike getHTMLSource, every line keeps its trailing separator, the last one included; a
	   * missing file prints the error and returns an empty string.
	   */
	  public String txtRead(String FileName)
	  {
	    String txtData = "";
	    String linesep = System.getProperty("line.separator");
	
	    FileReader fReader = null;
	    try
	    {
	      fReader = new FileReader(FileName); // 開啟一個檔案
	      BufferedReader br = new BufferedReader(fReader);
	      while (true)
	      {
	        String line = br.readLine(); // 讀取檔案中的一行字串
	        if (line == null)
	          break; // 讀到檔案結尾，則離開迴圈
	        txtData += line + linesep;
	      }
	      fReader.close(); // 關閉檔案
	    }
	    catch (IOException e)
	    {
	      System.out.println(e);
	      try { if (fReader != null) fReader.close(); } catch (IOException x) { }
	    }
	    return txtData;
	  }
	  
	  /**
	   * Returns null when the URL or connection fails, and also when BitmapFactory.decodeStream
	   * cannot decode the data.
	   */
	  public Bitmap getImgSource(String url_str) {
		    URL imageUrl = null;
		    Bitmap bm = null;
		    try 
		    {
		    	imageUrl = new URL(url_str);
		    
		    	HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
		    	conn.connect();
		    	InputStream is = conn.getInputStream();
		    	bm = BitmapFactory.decodeStream(is);
		    	is.close();
		    	conn.disconnect();
		    }
		    catch (Exception e) 
		    {
		      
		    }
		    
		    return bm;
	 }
	 
	 
	 /**
	  * Dir and FileName are joined by plain concatenation, so Dir must end with a separator; for
	  * example /a/b/ and c.jpg give /a/b/c.jpg. quality is the 0 to 100 JPEG quality passed to
	  * compress.
	  */
	 public boolean jpeg_save(Bitmap bm,int quality,String Dir,String FileName) 
	 {
	     boolean isTrue = false;
	     String DFileName=Dir+FileName;
	     
	     if (!isFileExists(Dir))
	     {
	        File dir = new File(Dir);
	        dir.mkdirs();
	     }
	     
	     File my_file = new File(DFileName);
	     BufferedOutputStream bos = null;
	     try 
	     {
	       bos = new BufferedOutputStream(new FileOutputStream(my_file));
	       bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
	       bos.flush();
	       bos.close();
	       isTrue = true;
	     }
	     catch (Exception e) 
	     {
	       try { if (bos != null) bos.close(); } catch (IOException x) { }
	     }
	     return isTrue;
	  }
	 
	 
	 /**
	  * Names and values pair by index, so value_ay must be at least as long as name_ay; this loop
	  * runs before the try, so a shorter value_ay throws to the caller.
	  */
	 public String getHTMLSourcePost(String url_str,String[] name_ay,String[] value_ay)
     {
         HttpPost Auth = new HttpPost(url_str);
         List<NameValuePair> allNameValuePairs= new ArrayList<NameValuePair>();
         
         //放資料的方法//
         for(int i=0;i<name_ay.length; i++)
         {
		     allNameValuePairs.add(new BasicNameValuePair(name_ay[i], value_ay[i]));
		 }
         
         try
         {
             // The pairs are sent as a form body encoded in UTF-8.
             Auth.setEntity(new UrlEncodedFormEntity(allNameValuePairs, HTTP.UTF_8));
             HttpClient http = new DefaultHttpClient();
             
             HttpResponse response = http.execute(Auth);
             
             // Only status 200 returns the body; any other status, and any exception, gives an
             // empty string.
             if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
             {
                 return EntityUtils.toString(response.getEntity());
             }
             else
             {
                 return "";
             }
         }
         catch(Exception e)
         {
         }
         
         return "";
     }
     
	 public boolean txtWrite(String txtData, String FileName, boolean append) 
	  {
	    // Returns true only when open, write and close all succeed; on failure the writer is
	    // closed if it was opened.
	    boolean isTrue = false;
	    FileWriter fWriter = null;
	    try
	    {
	      // append true adds to the end of the file; false overwrites it.
	      fWriter = new FileWriter(FileName, append);
	      fWriter.write(txtData);
	      fWriter.close();
	      isTrue = true;
	    }
	    catch (IOException e)
	    {
	      System.out.println(e);
	      isTrue = false;
	      try { if (fWriter != null) fWriter.close(); } catch (IOException x) { }
	    }
	    return isTrue; 
	  }
	  
	  //存檔特定目錄
	  public boolean txtDirWrite(String txtData, String Dir, String FileName, boolean append) 
	  {
	    boolean isTrue = false;
	    // Missing directories, parents included, are created first; Dir is then joined to FileName
	    // by concatenation, so it must end with a separator.
	    boolean my_flag = isFileExists(Dir);
	    if (!my_flag)
	    {
	      File dir = new File(Dir);
	      dir.mkdirs();
	    }
	    
	    String my_file = Dir + FileName;
	    FileWriter fWriter = null;
	    try
	    {
	      fWriter = new FileWriter(my_file, append);
	      fWriter.write(txtData);
	      fWriter.close();
	      isTrue = true;
	    }
	    catch (IOException e)
	    {
	      System.out.println(e);
	      isTrue = false;
	      try { if (fWriter != null) fWriter.close(); } catch (IOException x) { }
	    }
	    return isTrue;
	  }
	  
	  //判斷檔案與目錄是否存在
	  public boolean isFileExists(String fileName)
	  {
	    boolean isYN = true;
	    File my_file = new File(fileName);
	    // File.exists is true for directories as well as files, so this also checks directories.
	    isYN = my_file.exists();
	    return isYN;
	  } 
	  
	  
}
