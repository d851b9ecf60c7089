// Stand-in for the Facebook SDK's Util (the sign-in service can't be had here): parses a Graph reply.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	/**
	 * Only an "error" object throws here; the SDK also checks error codes and bare true/false
	 * replies.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) throw new FacebookError(json.getJSONObject("error").optString("message"));
		return json;
	}
}
