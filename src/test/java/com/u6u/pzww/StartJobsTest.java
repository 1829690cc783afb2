/*
 * Drives the app's start, the welcome pages and the main tab host under Robolectric, against the
 * backend replacement that TestBackend starts. The first test launches twice through Start.launch:
 * a first launch should reach WelcomeActivity and clear a stored login, and a later launch should
 * reach MainActivity. The second test drives WelcomeActivity's pager and dot row directly. The
 * third clicks MainActivity's tab buttons, fetches each hosted screen from its
 * LocalActivityManager by class simple name, and relies on TestBackend.loggedIn and
 * TestBackend.until for the login and the asynchronous refresh.
 */
package com.u6u.pzww;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.u6u.pzww.activity.IndexActivity;
import com.u6u.pzww.activity.PinActivity;
import com.u6u.pzww.activity.PlayActivity;
import com.u6u.pzww.activity.SelfActivity;
import com.u6u.pzww.activity.WelcomeActivity;
import com.u6u.pzww.service.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start, the welcome pages and the four tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Test
	public void firstLaunchShowsWelcomeAndClearsTheLoginLaterLaunchShowsMain() throws Exception {
		// A login is stored before the first launch so the next assertions can show that the
		// welcome path removes it.
		TestBackend.loggedIn();
		Activity first = Start.launch();
		assertTrue(first instanceof WelcomeActivity);
		assertNull(MyService.getSingleton().getLoginInfo(first));
		PzwwApplication app = (PzwwApplication) first.getApplication();
		// the replacement offers a newer version, which the splash keeps for the home tab's prompt
		assertTrue(app.isSplashChecked());
		// Together with isSplashChecked, an ".apk" download url shows that the splash's version
		// check finished and kept the offered url on the application object.
		assertTrue(app.getDownloadUrl().endsWith(".apk"));

		// A second launch within the same test must skip the welcome pages and land directly on
		// MainActivity.
		assertTrue(Start.launch() instanceof MainActivity);
	}

	@Test
	public void welcomeDotsFollowThePagesAndStartOpensMainUnlessHidden() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = welcome.findViewById(R.id.welcome_view_pager);
		ViewGroup dots = welcome.findViewById(R.id.dot_layout);
		// The dot for the current page is marked by being disabled: after moving to page 2, dot 2
		// is disabled and dot 0 stays enabled.
		pager.setCurrentItem(2);
		assertFalse(dots.getChildAt(2).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());
		// Clicking a dot moves the pager to that dot's index, here 3, and the disabled marker
		// follows it.
		dots.getChildAt(3).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertFalse(dots.getChildAt(3).isEnabled());
		// Runs what the page change posted to the main looper before the start button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		welcome.findViewById(R.id.start_btn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// With the "hide" extra, the start button only finishes the screen and starts no activity.
		WelcomeActivity fromSettings = Robolectric.buildActivity(WelcomeActivity.class,
				new Intent().putExtra("hide", true)).setup().get();
		((ViewPager) fromSettings.findViewById(R.id.welcome_view_pager)).setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		fromSettings.findViewById(R.id.start_btn).performClick();
		assertNull(shadowOf(fromSettings).getNextStartedActivity());
		assertTrue(fromSettings.isFinishing());
	}

	@Test
	public void eachTabShowsItsScreenALaterVisitRefreshesAndBackShowsTheExitTip() {
		// TestBackend.get also switches off the SDK-sandbox flag that LocalActivityManager meets,
		// so it must run before MainActivity is built.
		TestBackend.get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The two arrays are parallel: tab i must open screens[i], whose simple name is the key
		// used to look the child up.
		int[] tabs = { R.id.main_tab_pin_menu, R.id.main_tab_play_menu, R.id.main_tab_self_menu, R.id.main_tab_index_menu };
		Class<?>[] screens = { PinActivity.class, PlayActivity.class, SelfActivity.class, IndexActivity.class };
		ViewGroup container = main.findViewById(R.id.activity_container);
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			Activity child = main.getLocalActivityManager().getActivity(screens[i].getSimpleName());
			assertTrue(screens[i].isInstance(child));
			// The child's decor view being the container's first child shows that the tab replaced
			// the container's content.
			assertEquals(child.getWindow().getDecorView(), container.getChildAt(0));
		}
		// the mine tab, visited again after a login, shows the user
		String tel = TestBackend.loggedIn();
		// Clicking the mine tab again after the login must refresh it; the phone arrives from a
		// background request, hence the polling.
		main.findViewById(R.id.main_tab_self_menu).performClick();
		Activity self = main.getLocalActivityManager().getActivity("SelfActivity");
		TestBackend.until(() -> tel.equals(((TextView) self.findViewById(R.id.user_phone)).getText().toString()));

		// Back on the main screen shows the exit tip as a toast, and the next service the activity
		// started must belong to the app's own package.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出拼着玩", ShadowToast.getTextOfLatestToast());
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), shadowOf(main).getNextStartedService().getPackage());
	}
}
