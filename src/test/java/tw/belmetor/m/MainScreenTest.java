package tw.belmetor.m;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import appserver.AppServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@BeforeClass
	public static void server() throws Exception {
		AppServer.start();
	}

	static List<Button> buttons(View view, List<Button> found) {
		if (view instanceof Button) found.add((Button) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) buttons(((ViewGroup) view).getChildAt(i), found);
		return found;
	}

	@Test
	public void showsTwelveButtonsAndNearOpensTheNearbyList() {
		belmetor activity = Robolectric.buildActivity(belmetor.class).setup().get();
		List<String> words = new ArrayList<String>();
		Button near = null;
		for (Button b : buttons(activity.getWindow().getDecorView(), new ArrayList<Button>())) {
			if (b.getText().length() == 0) continue;
			words.add(b.getText().toString());
			if (b.getText().toString().equals("週邊")) near = b;
		}
		assertEquals("[週邊, 地圖, 景點, 哈啦, 精選店家, 電子會員卡, facebook, 優惠, 活動, 新聞, 店家分類, 收藏]", words.toString());

		near.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(near_list.class.getName(), next.getComponent().getClassName());
		assertEquals("near", next.getStringExtra("p"));
	}
}
