// Stand-in for the Facebook SDK's DialogError (the sign-in service can't be had here).
package com.facebook.android;

public class DialogError extends Exception {
	public DialogError(String message) { super(message); }
}
