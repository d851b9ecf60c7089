/*
 * Walks a view tree depth first, parent before children, collecting every view of a class,
 * subclasses included; button() runs this over the window's decor view and returns the first
 * Button whose text equals the given string.
 */
package tw.belmetor.m;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/** Finds the views that a screen shows. */
public class Views {
	public static <V extends View> List<V> views(View view, Class<V> kind, List<V> found) {
		if (kind.isInstance(view)) found.add(kind.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), kind, found);
		return found;
	}

	/** The screen's button with that text, or null. */
	public static Button button(Activity activity, String text) {
		for (Button b : views(activity.getWindow().getDecorView(), Button.class, new ArrayList<Button>()))
			if (b.getText().toString().equals(text)) return b;
		return null;
	}
}
