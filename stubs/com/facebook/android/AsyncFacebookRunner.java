// Stand-in for the Facebook SDK's AsyncFacebookRunner (the sign-in service can't be had here):
// reads a Graph path from the app's server stand-in on a background thread.
package com.facebook.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

public class AsyncFacebookRunner {
	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) { this.facebook = facebook; }

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				if (facebook.accessToken == null) {
					listener.onFacebookError(new FacebookError("not signed in"), null);
					return;
				}
				try (InputStream in = new URL(facebook.graphUrl + graphPath + "?access_token="
						+ URLEncoder.encode(facebook.accessToken, "UTF-8")).openStream()) {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					in.transferTo(body);
					listener.onComplete(body.toString("UTF-8"), null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				}
			}
		}.start();
	}
}
