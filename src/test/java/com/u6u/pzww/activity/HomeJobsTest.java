/*
 * Exercises the main tab host and its home tab, IndexActivity, together with the pin tab and the
 * destination picker, with TestBackend serving banners, hot hotels and depots. The home tab is
 * fetched from MainActivity's LocalActivityManager, so tests build MainActivity, take the embedded
 * activity and read its views. Flags and the depot id on PzwwApplication steer what the tabs do:
 * the upgrade prompt, which hot hotels load, and which titles show. Network failure is simulated
 * with network(false), and recovery is driven through the empty tips' retry.
 */
package com.u6u.pzww.activity;

import static com.u6u.pzww.TestBackend.network;
import static com.u6u.pzww.TestBackend.next;
import static com.u6u.pzww.TestBackend.pick;
import static com.u6u.pzww.TestBackend.tap;
import static com.u6u.pzww.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.u6u.pzww.MainActivity;
import com.u6u.pzww.PzwwApplication;
import com.u6u.pzww.R;
import com.u6u.pzww.Start;
import com.u6u.pzww.TestBackend;
import com.u6u.pzww.bo.GetDepotData;
import com.u6u.pzww.bo.GetHotData;
import com.u6u.pzww.service.IndexService;
import com.u6u.pzww.widget.CustomProgressDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tab's upgrade prompt, banners, hot hotels, shortcuts and the change of destination. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * The shared application object; tests set its depot id, enforce and splash flags, which the
	 * tabs read on their next load.
	 */
	private final PzwwApplication app = (PzwwApplication) RuntimeEnvironment.getApplication();

	private static IndexActivity index(MainActivity main) {
		// The tab host registers the home tab under this id; getActivity returns null if that tab
		// was never created.
		return (IndexActivity) main.getLocalActivityManager().getActivity("IndexActivity");
	}

	/** The hotels of a list's GetHotData rows (from its adapter: a list off screen counts its rows at the next layout). */
	private static List<Integer> hotelIds(ListView list) {
		// Items that are not GetHotData, such as headers or hint rows, are skipped, so the ids
		// line up with the service's hot list.
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof GetHotData) {
				ids.add(((GetHotData) list.getAdapter().getItem(i)).hotelId);
			}
		}
		return ids;
	}

	/** The upgrade prompts shown so far (the dialogs with the alert layout). */
	private static List<Dialog> prompts() {
		List<Dialog> prompts = new ArrayList<>();
		// getShownDialogs keeps dialogs after they are dismissed, so the count only grows during a
		// test. The forced prompt is therefore at index 1, after the first one.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(R.id.alert_dialog_title) != null) {
				prompts.add(dialog);
			}
		}
		return prompts;
	}

	private String lastStartedService() {
		List<Intent> services = shadowOf(app).getAllStartedServices();
		// Returns the action of the most recently started service intent; it fails if none was
		// started.
		return services.get(services.size() - 1).getAction();
	}

	@Test
	public void aLaunchThatFoundANewerVersionAsksOnceToUpgradeAForcedOneCannotBeCancelled() throws Exception {
		// a first launch, then a later one, which opens the tabs
		Start.launch();
		// Only the second launch opens the tabs and returns MainActivity, and it shows the upgrade
		// prompt.
		MainActivity main = (MainActivity) Start.launch();
		Dialog prompt = prompts().get(0);
		assertEquals("1.1更新提示", ((TextView) prompt.findViewById(R.id.alert_dialog_title)).getText().toString());
		assertEquals(View.VISIBLE, prompt.findViewById(R.id.alert_dialog_two_button_layout).getVisibility());
		// Confirming dismisses the prompt and starts AppUpgradeService.
		prompt.findViewById(R.id.alert_confirm_button).performClick();
		assertFalse(prompt.isShowing());
		assertEquals("com.u6u.pzww.service.AppUpgradeService", lastStartedService());
		// Another home tab tap does not ask again, so the count stays at one.
		main.findViewById(R.id.main_tab_index_menu).performClick();
		assertEquals(1, prompts().size());

		// a version answer with enforce=1
		app.setEnforce(1);
		app.setSplashChecked(true);
		main.findViewById(R.id.main_tab_index_menu).performClick();
		Dialog forced = prompts().get(1);
		assertEquals(View.GONE, forced.findViewById(R.id.alert_dialog_two_button_layout).getVisibility());
		assertFalse(shadowOf(forced).isCancelable());
		int started = shadowOf(app).getAllStartedServices().size();
		// Its button starts another service but leaves the prompt showing.
		forced.findViewById(R.id.alert_ok_button).performClick();
		assertTrue(forced.isShowing());
		assertEquals(started + 1, shadowOf(app).getAllStartedServices().size());
		// the tab taps' hot-hotel reloads end here, not in the next test, whose looper would dismiss their dialogs
		TestBackend.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof CustomProgressDialog && d.isShowing()));
	}

	@Test
	public void bannersTurnByThemselvesAndTheirDotsFollowAndPickAPage() {
		TestBackend.get();
		// setup runs create, start and resume, so the tab host has created the home tab.
		IndexActivity index = index(Robolectric.buildActivity(MainActivity.class).setup().get());
		ViewPager pager = index.findViewById(R.id.banner_view_pager);
		ViewGroup dots = index.findViewById(R.id.dot_layout);
		// The dots are built once the banners arrive, one per page. The current page's dot is
		// disabled and the others are enabled.
		TestBackend.until(() -> dots.getChildCount() > 0);
		assertEquals(IndexService.getSingleton().getBanner().data.size(), pager.getAdapter().getCount());
		assertEquals(pager.getAdapter().getCount(), dots.getChildCount());
		assertEquals(View.GONE, index.findViewById(R.id.empty_banner).getVisibility());
		assertFalse(dots.getChildAt(0).isEnabled());

		// Five seconds of looper time turn the pager by one page, and the disabled dot moves with
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, pager.getCurrentItem());
		assertFalse(dots.getChildAt(1).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());
		// Clicking the last dot jumps to the last page. The next five seconds wrap back to page 0.
		dots.getChildAt(dots.getChildCount() - 1).performClick();
		assertEquals(dots.getChildCount() - 1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, pager.getCurrentItem());
		assertFalse(dots.getChildAt(0).isEnabled());
	}

	@Test
	public void hotHotelsOfTheDestinationOpenTheirDetail() {
		TestBackend.get();
		IndexActivity index = index(Robolectric.buildActivity(MainActivity.class).setup().get());
		ListView list = index.findViewById(R.id.hotel_list_id);
		// The hot list for the current depot id is the list the tab should show.
		List<GetHotData> hot = IndexService.getSingleton().getHot(app.getDepotId()).data;
		TestBackend.until(() -> hotelIds(list).size() == hot.size());
		assertEquals(hot.get(0).hotelId, (int) hotelIds(list).get(0));
		// The detail screen gets hot.get(1) for row 1, so no header row sits before the hotels.
		list.performItemClick(null, 1, 1);
		Intent detail = next(index, HotelDetailActivity.class);
		GetHotData hotel = (GetHotData) detail.getSerializableExtra("hotel");
		assertEquals(hot.get(1).hotelId, hotel.hotelId);
		assertEquals(hot.get(1).houseId, hotel.houseId);
	}

	@Test
	public void withNoNetworkTheEmptyTipsRetryAndARefusalKeepsTheHotHotels() {
		TestBackend.get();
		// The network is off before MainActivity is built, so the first loads fail and the empty
		// tip shows.
		network(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		IndexActivity index = index(main);
		View empty = index.findViewById(R.id.empty_layout);
		ListView list = index.findViewById(R.id.hotel_list_id);
		TestBackend.until(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.no_network_tip), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, list.getVisibility());

		network(true);
		// The tip's tap reloads the hot hotels, and the list returns once they arrive.
		tap(index.findViewById(R.id.empty_tip));
		TestBackend.until(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
		assertEquals(View.GONE, empty.getVisibility());
		// the tip's refresh also retries the failed banner load
		TestBackend.until(() -> index.findViewById(R.id.empty_banner).getVisibility() == View.GONE);

		// Depot 99 is refused with a toast, and the hotels already loaded stay visible.
		app.setDepotId(99);
		main.findViewById(R.id.main_tab_index_menu).performClick();
		TestBackend.toast("该目的地暂未开通");
		assertEquals(View.VISIBLE, list.getVisibility());

		network(false);
		// The picker handles failure the same way: offline it shows its empty tip, and a tap on
		// the tip reloads more than two rows.
		ChangeDepotActivity depots = Robolectric.buildActivity(ChangeDepotActivity.class).setup().get();
		ListView depotList = depots.findViewById(R.id.depot_list_id);
		View depotsEmpty = depots.findViewById(R.id.empty_layout);
		TestBackend.until(() -> depotsEmpty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, depotList.getVisibility());
		network(true);
		tap(depots.findViewById(R.id.empty_tip));
		TestBackend.until(() -> depotList.getVisibility() == View.VISIBLE && depotList.getAdapter().getCount() > 2);
	}

	@Test
	public void shortcutsOpenThePinTabTicketsAndRestaurants() {
		TestBackend.get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		IndexActivity index = index(main);
		// The ticket and restaurant shortcuts start their own activities. The pin shortcut
		// switches tabs and checks the pin tab's radio button.
		tap(index.findViewById(R.id.pin_ticket_btn_layout));
		next(index, PinTicketActivity.class);
		tap(index.findViewById(R.id.pin_restaurant_btn_layout));
		next(index, PinRestaurantActivity.class);
		tap(index.findViewById(R.id.pin_btn_layout));
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof PinActivity);
		assertEquals(R.id.main_tab_pin_menu, ((RadioGroup) main.findViewById(R.id.main_tab_radio_group)).getCheckedRadioButtonId());
	}

	@Test
	public void aNewDestinationShowsInTheTitleReloadsThePinTabAndTheHotHotels() {
		TestBackend.get();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// Visiting the pin tab first makes the host create PinActivity, so it exists to be
		// reloaded after the depot changes.
		main.findViewById(R.id.main_tab_pin_menu).performClick();
		main.findViewById(R.id.main_tab_index_menu).performClick();
		IndexActivity index = index(main);
		index.findViewById(R.id.title_btn_left).performClick();
		Intent request = shadowOf(index).getNextStartedActivity();
		// Pausing and stopping mimics the picker covering the main screen. Restart and resume
		// below are when the tabs read the new depot.
		controller.pause().stop();

		ChangeDepotActivity depots = Robolectric.buildActivity(ChangeDepotActivity.class, request).setup().get();
		ListView list = depots.findViewById(R.id.depot_list_id);
		TestBackend.until(() -> list.getAdapter().getCount() > 2);
		// row 0 is the header: row 2 is the second destination
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		assertEquals(Activity.RESULT_OK, shadowOf(depots).getResultCode());
		assertTrue(depots.isFinishing());
		GetDepotData second = IndexService.getSingleton().getDepot().data.get(1);
		assertEquals(second.depotId, app.getDepotId());

		// the tab group hands the result to the home tab that asked for it
		shadowOf(index).receiveResult(request, Activity.RESULT_OK, null);
		controller.restart().start().resume();
		String name = second.title;
		assertEquals(name, text(index, R.id.title_btn_left));
		Activity pin = main.getLocalActivityManager().getActivity("PinActivity");
		TestBackend.until(() -> name.equals(text(pin, R.id.title_btn_left)));
		List<Integer> hot = new ArrayList<>();
		for (GetHotData hotel : IndexService.getSingleton().getHot(app.getDepotId()).data) {
			hot.add(hotel.hotelId);
		}
		// The pin tab's list may hold more than the hot hotels, so only containment is required
		// there.
		TestBackend.until(() -> hot.equals(hotelIds(index.findViewById(R.id.hotel_list_id)))
				&& hotelIds(pin.findViewById(R.id.hotel_list_id)).containsAll(hot));
	}

	@Test
	public void aNewDestinationOnThePinTabDropsTheAreaChosenInTheOldOne() {
		TestBackend.get();
		PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
		TextView area = pin.findViewById(R.id.filter_by_location);
		// The location filter opens a popup of the current destination's areas.
		tap(area);
		TestBackend.until(() -> TestBackend.popup() != null);
		// row 1 is 春熙路, an area of 成都
		pick(TestBackend.popup(), 1);
		assertEquals("春熙路", area.getText().toString());

		tap(pin.findViewById(R.id.title_btn_left));
		Intent request = shadowOf(pin).getNextStartedActivity();
		GetDepotData chongqing = IndexService.getSingleton().getDepot().data.get(1);
		// The depot is set on the application directly, as the picker would, before the result is
		// delivered.
		app.setDepotId(chongqing.depotId);
		app.setDepotName(chongqing.title);
		shadowOf(pin).receiveResult(request, Activity.RESULT_OK, null);
		ListView list = pin.findViewById(R.id.hotel_list_id);
		// The test waits until every listed hotel id is above 200, so the list comes from the new
		// depot. The area filter resets to its default label.
		TestBackend.until(() -> !hotelIds(list).isEmpty() && hotelIds(list).stream().allMatch(id -> id > 200));
		assertEquals("位置", area.getText().toString());
	}
}
