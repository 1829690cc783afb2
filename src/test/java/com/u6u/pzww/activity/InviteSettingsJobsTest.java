/*
 * Tests the invite tab (PlayActivity) with its reward list, and the settings screen's upgrade
 * check, suggestion form and information rows, under Robolectric against the state TestBackend
 * holds. backendState() reads that state's private "api" field, so a test can inspect stored
 * suggestions or change the forced-upgrade flag. A test that changes the flag puts it back
 * afterwards. Logins and the network are changed through TestBackend helpers, and started screens
 * are read from each activity's shadow or TestBackend.next.
 */
package com.u6u.pzww.activity;

import static com.u6u.pzww.TestBackend.network;
import static com.u6u.pzww.TestBackend.next;
import static com.u6u.pzww.TestBackend.open;
import static com.u6u.pzww.TestBackend.tap;
import static com.u6u.pzww.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.u6u.pzww.MainActivity;
import com.u6u.pzww.PzwwApplication;
import com.u6u.pzww.R;
import com.u6u.pzww.TestBackend;
import com.u6u.pzww.bo.LoginData;
import com.u6u.pzww.service.MyService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The invite tab and rewards, and settings: upgrade check, suggestion, info pages. */
@RunWith(RobolectricTestRunner.class)
public class InviteSettingsJobsTest {
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Object backendState() {
		// Reflects into the object behind TestBackend.get(); its fields, such as cat and
		// suggestions, hold the backend's own data, so changes made here affect later requests.
		return ReflectionHelpers.getField(TestBackend.get(), "api");
	}

	private static AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void inviteTabShowsTheTotalsAndRewardsListTheInvitees() {
		TestBackend.loggedIn();
		// A new number is registered as invited by the logged-in user's uid; the four digits taken
		// from System.nanoTime() vary the number between runs.
		TestBackend.registerInvited(String.format("1370000%04d", System.nanoTime() % 10000), MyService.getSingleton().getLoginInfo(app()).uid);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_play_menu).performClick();
		Activity play = main.getLocalActivityManager().getActivity("PlayActivity");
		// The totals load in the background, so the test waits for the count of 1 before reading
		// the money.
		TestBackend.until(() -> text(play, R.id.total_people).equals("1"));
		// the register gift and the invite reward
		assertTrue(text(play, R.id.total_money).endsWith("30.00"));

		play.findViewById(R.id.reward_button).performClick();
		Activity reward = open(RewardActivity.class, next(play, RewardActivity.class));
		assertEquals("你共成功邀请小伙伴1人", text(reward, R.id.total_people));
		ListView list = reward.findViewById(R.id.reward_list_id);
		TestBackend.until(() -> list.getAdapter().getCount() == 1);
		// The row shows the invitee's number masked and the 10.00 reward; with the 20.00
		// registration reward seen in the bills test, this gives the 30.00 total.
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(text(row, R.id.reward_tel).contains("****"));
		assertEquals("+￥10.00", text(row, R.id.reward_money));
		assertEquals(View.GONE, reward.findViewById(R.id.empty_tip).getVisibility());
	}

	@Test
	public void inviteTabLoggedOutShowsZeroWithoutARequestAndSharingAsksToLogIn() {
		// Logged out, the tab shows zeros and no progress dialog was ever shown.
		TestBackend.get();
		Activity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
		assertEquals("￥0.00", text(play, R.id.total_money));
		assertEquals("0", text(play, R.id.total_people));
		assertNull(ShadowDialog.getLatestDialog());

		// Sharing while logged out asks to log in, and confirming the alert opens LoginActivity.
		play.findViewById(R.id.share_button).performClick();
		latestAlert().findViewById(R.id.alert_confirm_button).performClick();
		next(play, LoginActivity.class);
	}

	@Test
	public void shareSendsTheInviteLinkWithTheUid() {
		TestBackend.loggedIn();
		Activity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
		play.findViewById(R.id.share_button).performClick();
		// The share is an ACTION_CHOOSER wrapping the send intent, and the text it carries ends
		// with the user's uid as the query value.
		Intent chooser = shadowOf(play).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared.endsWith("?uid=" + MyService.getSingleton().getLoginInfo(app()).uid));
	}

	@Test
	public void rewardsShowTheEmptyTipWithNoInviteesARefusalOrNoNetwork() {
		TestBackend.loggedIn();
		// A fresh account has no invitees: after the load the empty tip shows in place of the
		// list.
		Activity none = Robolectric.buildActivity(RewardActivity.class).setup().get();
		assertEquals("你共成功邀请小伙伴0人", text(none, R.id.total_people));
		TestBackend.until(() -> none.findViewById(R.id.empty_tip).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.reward_list_id).getVisibility());

		LoginData stale = MyService.getSingleton().getLoginInfo(app());
		// Saving a changed token makes the next request refused, which shows the expired-login
		// toast and the same empty tip.
		stale.token = "stale";
		MyService.getSingleton().saveLoginInfo(app(), stale);
		Activity refused = Robolectric.buildActivity(RewardActivity.class).setup().get();
		TestBackend.until(() -> refused.findViewById(R.id.empty_tip).getVisibility() == View.VISIBLE);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());

		network(false);
		// Offline, the load fails with the no-network toast and again ends on the empty tip.
		Activity offline = Robolectric.buildActivity(RewardActivity.class).setup().get();
		TestBackend.until(() -> offline.findViewById(R.id.empty_tip).getVisibility() == View.VISIBLE);
		assertEquals(app().getString(R.string.no_network_tip), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionRowOffersTheNewerVersionAndStartsTheUpgrade() {
		TestBackend.get();
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The check offers version 1.1 in a dismissable prompt with two buttons. Confirming closes
		// it, starts AppUpgradeService and leaves the apk's download URL on the application.
		tap(setting.findViewById(R.id.upgrade_layout));
		TestBackend.until(() -> latestAlert() != null && latestAlert().isShowing());
		AlertDialog dialog = latestAlert();
		assertEquals("1.1更新提示", ((TextView) dialog.findViewById(R.id.alert_dialog_title)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.alert_dialog_two_button_layout).getVisibility());
		dialog.findViewById(R.id.alert_confirm_button).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("com.u6u.pzww.service.AppUpgradeService", shadowOf(setting).getNextStartedService().getAction());
		assertTrue(((PzwwApplication) app()).getDownloadUrl().endsWith("/download/Pzww-1.1.apk"));
	}

	@Test
	public void versionRowForcedUpgradeCannotBeDismissedLatestVersionAndNoNetworkShowTips() {
		Object version = ReflectionHelpers.getField(ReflectionHelpers.getField(backendState(), "cat"), "version");
		// Setting enforce to 1 in the backend's version data makes the prompt forced; the finally
		// puts 0 back even if an assertion fails, so later tests see the normal prompt.
		ReflectionHelpers.setField(version, "enforce", 1);
		try {
			Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
			tap(setting.findViewById(R.id.upgrade_layout));
			TestBackend.until(() -> latestAlert() != null && latestAlert().isShowing());
			AlertDialog dialog = latestAlert();
			// A forced prompt has a single OK button and cannot be cancelled. It stays open after
			// OK while the upgrade service still starts.
			assertEquals(View.GONE, dialog.findViewById(R.id.alert_dialog_two_button_layout).getVisibility());
			assertFalse(shadowOf(dialog).isCancelable());
			dialog.findViewById(R.id.alert_ok_button).performClick();
			assertTrue(dialog.isShowing());
			assertEquals("com.u6u.pzww.service.AppUpgradeService", shadowOf(setting).getNextStartedService().getAction());

			// Raising the installed versionCode to 2 makes the check report the latest version;
			// with the network off the same row gives the no-network toast instead.
			shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
			tap(setting.findViewById(R.id.upgrade_layout));
			TestBackend.toast("当前已为最新版本");

			network(false);
			tap(setting.findViewById(R.id.upgrade_layout));
			TestBackend.toast(app().getString(R.string.no_network_tip));
		} finally {
			ReflectionHelpers.setField(version, "enforce", 0);
		}
	}

	@Test
	public void suggestionCountsTheTextSendsOnlyNonBlankTextAndThanks() {
		TestBackend.get();
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		tap(setting.findViewById(R.id.suggestion_layout));
		Activity suggestion = open(SuggestionActivity.class, shadowOf(setting).getNextStartedActivity());
		EditText content = suggestion.findViewById(R.id.content);
		View send = suggestion.findViewById(R.id.title_btn_right);
		// Blank text keeps send disabled and counts 0; both the counter and the button use the
		// trimmed text, so the padded words count as words.length().
		content.setText("   ");
		assertFalse(send.isEnabled());
		assertEquals("0/500", text(suggestion, R.id.characters_tip));
		// The nanoTime suffix makes the text unique, so the stored list can be searched for it.
		String words = "希望增加更多城市 " + System.nanoTime();
		content.setText(" " + words + " ");
		assertTrue(send.isEnabled());
		assertEquals(words.length() + "/500", text(suggestion, R.id.characters_tip));

		network(false);
		// Offline the send toasts and the screen stays open. Online it thanks the user and
		// finishes, and the backend keeps the trimmed text after a "|".
		tap(send);
		TestBackend.toast(app().getString(R.string.no_network_tip));
		assertFalse(suggestion.isFinishing());

		network(true);
		tap(send);
		TestBackend.until(suggestion::isFinishing);
		assertEquals("谢谢您的宝贵意见！", ShadowToast.getTextOfLatestToast());
		List<String> stored = ReflectionHelpers.getField(backendState(), "suggestions");
		assertTrue(stored.contains("|" + words));
	}

	@Test
	public void infoRowsOpenWelcomeFaqAboutTheDialerAndShowTheVersion() {
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The version row shows the installed version name; each information row starts its own
		// screen, and the contact row dials.
		assertEquals("当前版本：1.0", text(setting, R.id.version_info));
		tap(setting.findViewById(R.id.welcome_layout));
		Intent welcome = next(setting, WelcomeActivity.class);
		assertTrue(welcome.getBooleanExtra("hide", false));

		tap(setting.findViewById(R.id.question_layout));
		Activity question = open(QuestionActivity.class, shadowOf(setting).getNextStartedActivity());
		assertEquals("常见问题", text(question, R.id.title));
		tap(setting.findViewById(R.id.about_us_layout));
		Activity about = open(AboutUsActivity.class, shadowOf(setting).getNextStartedActivity());
		assertEquals("关于我们", text(about, R.id.title));
		about.findViewById(R.id.title_btn_left).performClick();
		assertTrue(about.isFinishing());

		tap(setting.findViewById(R.id.contact_layout));
		Intent dial = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}
}
