/*
 * Keeps a list of map markers and, when one is tapped, shows a three-choice dialog built from that
 * marker's title and snippet. Its first choice opens the marker's details in L3_content, or
 * location options for the user's own marker. Its second sends the name and coordinates to login
 * to save a favorite, and its third opens L3_content for a route to non-user markers.
 */
package tw.belmetor.m;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class MapOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context mContext;
String x;
String y;
String my_html;
file_set my_file;
public MapOverlay(Drawable defaultMarker) {
  super(boundCenterBottom(defaultMarker));
  }
  
/**
 * Only this constructor sets mContext, which onTap needs to build the dialog and start activities.
 */
public MapOverlay(Drawable defaultMarker, Context context) {
    super(boundCenterBottom(defaultMarker));
    mContext = context;
    }

@Override
protected OverlayItem createItem(int i) {
  return mOverlays.get(i);
  }
@Override
public int size() {
  return mOverlays.size();
  }
public void addOverlay(OverlayItem overlay) {
  mOverlays.add(overlay);
  // populate() makes ItemizedOverlay re-read size() and createItem(), so a newly added marker is
  // drawn.
  populate();
  }
@Override
protected boolean onTap(int index) {
 final String[] menu_ay = new String[3];

 OverlayItem item = mOverlays.get(index);
  // snippet layout: "L3_id,x,y"; an id of "0" marks the user's own position
  String[] item_ay = item.getSnippet().split(",");
  // The id is the text before the first comma, so the snippet "12,121.5,25.0" gives "12", with x
  // "121.5" and y "25.0".
  final int pos = item.getSnippet().indexOf(",", 0);
  final String L3_id = item.getSnippet().substring(0, pos);
  
  if(L3_id.equals("0")){
	  menu_ay[0] = "關於我";
  }else{
	  menu_ay[0] = "看介紹";
  }
  
  menu_ay[1] = "加入最愛";

  if(L3_id.equals("0")){
	  menu_ay[2] = "我目前位置";
  }else{
	  menu_ay[2] = "路徑規劃";
  }

  // The tapped id goes into shared static state before the user picks any option.
  static_var.L3 = L3_id;
  final String cname = item.getTitle();
  final String x = item_ay[1];
  final String y = item_ay[2];

  AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

  dialog.setTitle(item.getTitle());

  dialog.setItems(menu_ay, new DialogInterface.OnClickListener() {
    // which is the position in menu_ay, so each case keeps the same meaning whichever labels were
    // shown.
    public void onClick(DialogInterface dialog, int which) {
    	switch (which) {
    	case 0:
    		if(L3_id.equals("0")){
    			static_var my_var = new static_var();
    			
    			my_var.myLocationOpenOptionsDialog(mContext);
    			
    		}else{
	    		Intent intent = new Intent();
	    		Bundle bundle = new Bundle();
	    		bundle.putString("p", "L3");
	    		bundle.putString("L3", L3_id);
	    		intent.putExtras(bundle);
	    		intent.setClass(mContext, L3_content.class);
	    		mContext.startActivity(intent);
    		}
    		break;
    	case 1:
    		Intent intent2 = new Intent();
    		intent2.setClass(mContext, login.class);
    		Bundle bundle2 = new Bundle();
    		bundle2.putString("p", "favority_set");
    		bundle2.putString("cname", cname);
    		bundle2.putString("x", x);
    		bundle2.putString("y", y);
    		intent2.putExtras(bundle2);
    		mContext.startActivity(intent2);
    		break;
    	
    	case 2:
    		// For the user's own marker, this choice does nothing.
    		if(!L3_id.equals("0")){
    			Intent intentmap = new Intent();
    			intentmap.setClass(mContext, L3_content.class);
	    		Bundle bundlemap = new Bundle();
	    		bundlemap.putString("p", "map");
	    		bundlemap.putString("L3", L3_id);
	    		intentmap.putExtras(bundlemap);
	    		mContext.startActivity(intentmap);
    		}
	    		break;
    	default:
    		  
    		 break;
    		 }
      }
    });

  dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialogInterface, int i) {
	    }
	  });

  dialog.show();
  
  // Returning true marks the tap as handled.
  return true;
  }
}
