package com.u6u.pzww;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here (README: mvn -q test -Dtest=Start). Starts the
 * backend replacement, launches SplashActivity as the launcher would, lets the splash pass, follows
 * the screen it starts and prints it. Launched twice: a first launch, then a later one.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		for (String launch : new String[] { "first launch", "later launch" }) {
			Activity screen = launch();
			StringBuilder texts = new StringBuilder();
			collect(screen.getWindow().getDecorView(), texts);
			System.out.println(launch + ": " + screen.getClass().getSimpleName() + texts);
		}
	}

	/** Launches the app and returns the screen the splash leads to, once its first requests are answered. */
	public static Activity launch() throws Exception {
		TestBackend.get();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		Intent next = null;
		// Idles up to 100 rounds, about 10 s of wall clock. It stops once the splash has started a
		// screen and is finishing.
		for (int i = 0; i < 100 && (next == null || !splash.isFinishing()); i++) {
			idle();
			if (next == null) {
				// getNextStartedActivity consumes the intent, so the first non-null one is kept.
				next = shadowOf(splash).getNextStartedActivity();
			}
		}
		// If the splash started nothing within the bound, next is still null and this line throws.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		// Twenty rounds, about 2 s, give the new screen's first requests time to be answered.
		for (int i = 0; i < 20; i++) {
			idle();
		}
		return screen;
	}

	/** Lets background work finish and runs what it posted to the main looper. */
	public static void idle() throws InterruptedException {
		// The sleep lets real background threads progress. Idling then runs what they posted and
		// advances the looper clock 100 ms.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
	}

	private static void collect(View view, StringBuilder texts) {
		// isShown is false when the view or any ancestor is hidden, so a hidden subtree adds
		// nothing.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof ViewPager) {
			texts.append("\n  [").append(((ViewPager) view).getAdapter().getCount()).append(" pages]");
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
