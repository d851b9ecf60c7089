/*
 * Launches the belmetor activity through Robolectric's full lifecycle with AppServer listening,
 * lets background work finish, then saves the main screen through Shot and prints the PNG's path.
 */
package tw.belmetor.m;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import appserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher does, in Robolectric (its host here), with the server stand-in, and
 * writes what the main screen shows to target/screens/belmetor.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Start {
	@Test
	public void start() throws Exception {
		AppServer.start();
		belmetor activity = Robolectric.buildActivity(belmetor.class).setup().get();
		// the version and banner come from background threads
		for (int i = 0; i < 30; i++) {
			// Each of 30 rounds sleeps 100 ms of real time so the threads can work, then runs what
			// they posted to the main looper: about three seconds in all.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("main screen: " + Shot.png(activity, "belmetor").getAbsolutePath());
	}
}
