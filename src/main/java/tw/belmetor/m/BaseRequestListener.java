/*
 * Gives Graph request listeners empty handlers for IO errors and Facebook errors, so subclasses of
 * it drop those failures without handling them.
 */
package tw.belmetor.m;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.IOException;

/**
 * A Graph request listener that ignores the errors; subclasses handle onComplete.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
	public void onIOException(IOException e, Object state) {
	}

	public void onFacebookError(FacebookError e, Object state) {
	}
}
