/*
 * Each of up to 200 rounds moves the main looper 100 ms on and runs the messages that fall due,
 * checks the condition, then sleeps 50 ms of real time for the background threads; after 200
 * rounds, 20 looper seconds, the test fails.
 */
package tw.belmetor.m;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Lets the app's background threads and their handler messages run, and the main looper's clock
 * move on (the screens poll their threads every half second), until a condition holds.
 */
public class UiWait {
	public static void until(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out waiting for the app");
	}
}
