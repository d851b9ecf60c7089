// Stand-in for the Facebook SDK's Facebook (the sign-in service can't be had here). authorize()
// reports a completed sign-in at once; the Graph calls go to the app's server stand-in, found
// from the app's own url_data string (the setting), and the signed-in user is the one that the
// system property fb.user names (the server's first Facebook user when it is not set).
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class Facebook {
	String graphUrl, accessToken;

	public Facebook(String appId) {}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/**
	 * Reports success through onComplete straight away, with no dialog, unlike the SDK, which
	 * first shows a sign-in dialog or app.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		try {
			String urlData = activity.getString(activity.getResources().getIdentifier("url_data", "string", activity.getPackageName()));
			graphUrl = new URL(new URL(urlData), "/graph/").toString();
		} catch (MalformedURLException e) {
			listener.onError(new DialogError(e.toString()));
			return;
		}
		accessToken = System.getProperty("fb.user", "");
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {}

	public String logout(Context context) throws MalformedURLException, IOException {
		accessToken = null;
		return "true";
	}
}
