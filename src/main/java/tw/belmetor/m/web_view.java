/*
 * Builds a server address from the extras p, L3 and id and loads it into a WebView with JavaScript
 * on. The back key is turned into a return to the screen named by static_var_g.back_activity.
 * onCreate needs an Intent that carries extras. A missing p or L3 is concatenated as the text
 * "null" in the address.
 */
package tw.belmetor.m;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the server's page for p (grade, hotel, food, vipdis, dis, act, tra, news, card, vip) with
 * L3 and/or id: pages of a place come from url_data_L3, pages of an item (id) from url_data_L3_d.
 */
public class web_view extends Activity {

	private WebView webview;

	String p;
	String L3;
	String id;
	String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);

		Bundle bundle = this.getIntent().getExtras();
		p = bundle.getString("p");
		L3 = bundle.getString("L3");
		id = bundle.getString("id");

		// Without id, the place page is asked for: p=grade with L3=4 gives url_data_L3 followed by
		// "p=grade&L3=4". With id=12 and p=vip, it is url_data_L3_d followed by "p=vip&id=12&L3="
		// and the L3 value.
		if (id == null) {
			url = getString(R.string.url_data_L3) + "p=" + p + "&L3=" + L3;
		} else {
			url = getString(R.string.url_data_L3_d) + "p=" + p + "&id=" + id + "&L3=" + L3;
		}

		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// links of the page open here, not in a browser
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// back_activity names the list that opened this page: card_list comes back with the
			// same p, vip_card comes back as it is, and any other screen is still below this one.
			if (static_var_g.back_activity.equals("card_list")) {
				Intent intent = new Intent();
				intent.setClass(this, card_list.class);
				Bundle bundle = new Bundle();
				bundle.putString("p", static_var_g.back_activity_p);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (static_var_g.back_activity.equals("vip_card")) {
				Intent intent = new Intent();
				intent.setClass(this, vip_card.class);
				startActivity(intent);
			}
			// This runs on every branch, so the page never stays under the list it reopens.
			// Returning true keeps the default back handling from also running.
			this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
