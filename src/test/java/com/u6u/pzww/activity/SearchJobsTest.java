/*
 * Robolectric tests that drive MainActivity, PinActivity, SearchActivity and LocationService
 * against TestBackend, which each test sets up first with TestBackend.get(). A device position is
 * given through the pzww.lat and pzww.lng system properties before a LocationService is created;
 * with them unset, locating is expected to fail. Checks that depend on loads finishing go through
 * TestBackend.until. The rows and row helpers translate data indexes into adapter positions by
 * skipping header views, so assertions read data rows only.
 */
package com.u6u.pzww.activity;

import static com.u6u.pzww.TestBackend.network;
import static com.u6u.pzww.TestBackend.next;
import static com.u6u.pzww.TestBackend.pick;
import static com.u6u.pzww.TestBackend.popup;
import static com.u6u.pzww.TestBackend.tap;
import static com.u6u.pzww.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.u6u.pzww.MainActivity;
import com.u6u.pzww.PzwwApplication;
import com.u6u.pzww.R;
import com.u6u.pzww.TestBackend;
import com.u6u.pzww.bo.GetHotData;
import com.u6u.pzww.bo.GetSearchHotData;
import com.u6u.pzww.bo.LocationInfo;
import com.u6u.pzww.service.LocationService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Locate, hotel search with filters, relocate, keyword search with history, clear history. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	/**
	 * Runs after every test, so a position set by one test cannot leak into a later one that
	 * expects locating to fail.
	 */
	@After
	public void forgetPosition() {
		System.clearProperty("pzww.lat");
		System.clearProperty("pzww.lng");
	}

	@Test
	public void theStartLocatesAndThePinTabShowsTheAddressAndDistances() {
		TestBackend.get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity starts a service during setup. Resolving the captured intent through the
		// package manager checks which service it targets without depending on how the intent
		// names it.
		Intent locate = shadowOf(main).getNextStartedService();
		assertEquals(LocationService.class.getName(), main.getPackageManager().resolveService(locate, 0).serviceInfo.name);
		main.findViewById(R.id.main_tab_pin_menu).performClick();
		// The pin tab runs as an embedded activity that LocalActivityManager registers under the
		// id "PinActivity".
		PinActivity pin = (PinActivity) main.getLocalActivityManager().getActivity("PinActivity");
		TextView address = pin.findViewById(R.id.current_location);
		ListView list = pin.findViewById(R.id.hotel_list_id);
		assertEquals("获取当前位置失败", address.getText().toString());
		// The first page loads before any location is known, so distances can only show the
		// unknown placeholder.
		TestBackend.until(() -> rows(list) == 10);
		assertEquals("未知", text(row(list, 2), R.id.distance));

		System.setProperty("pzww.lat", "30.6555");
		System.setProperty("pzww.lng", "104.0806");
		// Creating the service from the same intent after the properties are set makes it locate
		// now, and the tab then reloads with the new address.
		Robolectric.buildService(LocationService.class, locate).create();
		TestBackend.until(() -> "四川省成都市锦江区春熙路".equals(address.getText().toString()));
		LocationInfo here = ((PzwwApplication) main.getApplication()).getCurrentLocation();
		assertEquals(104.0806, here.getLon(), 1e-9);
		// the fix reloads the list with distances from it: 春熙商务酒店 is 33 m away, 锦江宾馆 1.2 km
		TestBackend.until(() -> "33m".equals(text(row(list, 2), R.id.distance)));
		assertEquals("1.2km", text(row(list, 0), R.id.distance));
	}

	@Test
	public void tappingTheLocationBarRelocatesOnceAndAFailureShowsTheTipOrThePreviousAddress() {
		TestBackend.get();
		PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
		ViewGroup bar = pin.findViewById(R.id.location_layout);
		TextView address = pin.findViewById(R.id.current_location);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		tap(bar);
		assertEquals("正在定位...", address.getText().toString());
		assertEquals(View.INVISIBLE, bar.getChildAt(1).getVisibility());
		Intent locate = app.getNextStartedService();
		tap(bar);
		// A second tap while a locate is still running must not start another service.
		assertNull(app.getNextStartedService());

		// no position set: the device reports an error
		Robolectric.buildService(LocationService.class, locate).create();
		TestBackend.until(() -> "获取当前位置失败".equals(address.getText().toString()));
		assertEquals(View.VISIBLE, bar.getChildAt(1).getVisibility());

		((PzwwApplication) pin.getApplication()).setCurrentLocation(new LocationInfo(null, "四川省成都市青羊区宽窄巷子", 30.6697, 104.0556));
		tap(bar);
		Robolectric.buildService(LocationService.class, app.getNextStartedService()).create();
		TestBackend.until(() -> "四川省成都市青羊区宽窄巷子".equals(address.getText().toString()));
	}

	@Test
	public void theListPagesByTenRefreshesOnPullOpensTheDetailAndFiltersFromTheLoadedParams() {
		TestBackend.get();
		PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
		ListView list = pin.findViewById(R.id.hotel_list_id);
		TestBackend.until(() -> rows(list) == 10);
		// 成都 has 11 room types: load more fetches the 11th, and a short page ends the paging
		View more = list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.footer_content);
		more.performClick();
		TestBackend.until(() -> rows(list) == 11);
		assertEquals(View.GONE, more.getVisibility());
		// A drag from y 10 to y 800 simulates a pull. Dropping back to 10 rows shows that the
		// refresh reloads only the first page.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 800, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 800, 0));
		TestBackend.until(() -> rows(list) == 10);

		// With one header before the data, data row 3 sits at position 4, so getItemAtPosition(4)
		// is the hotel the detail intent must carry.
		list.performItemClick(row(list, 3), 4, 4);
		Intent detail = next(pin, HotelDetailActivity.class);
		assertEquals(((GetHotData) list.getItemAtPosition(4)).houseId, ((GetHotData) detail.getSerializableExtra("hotel")).houseId);

		// the first filter tap loads the params; the star list offers 不限, 经济型, 三星级, ...
		tap(pin.findViewById(R.id.filter_by_level));
		TestBackend.until(() -> popup() != null);
		// Index 2 picks the third star entry, 三星级, which then becomes the label of the filter
		// button.
		pick(popup(), 2);
		TestBackend.until(() -> rows(list) == 3);
		assertEquals("三星级", text(pin, R.id.filter_by_level));
		for (int i = 0; i < 3; i++) {
			// i + 1 skips the header, so this checks data rows 0 to 2.
			assertEquals("三星级", ((GetHotData) list.getItemAtPosition(i + 1)).hotelStar);
		}
		// later taps reuse the params at once; no three-star room costs under 150, so the empty tip shows
		tap(pin.findViewById(R.id.filter_by_price));
		pick(popup(), 1);
		TestBackend.until(() -> pin.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void aLoadMoreThatFailedAsksForTheSamePageAgain() {
		TestBackend.get();
		PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
		ListView list = pin.findViewById(R.id.hotel_list_id);
		TestBackend.until(() -> rows(list) == 10);
		View more = list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.footer_content);
		// Offline, the load more shows the network tip. The retry must ask for page 2 again,
		// because asking for page 3 would never produce the 11th row.
		network(false);
		more.performClick();
		TestBackend.toast(pin.getString(R.string.no_network_tip));
		network(true);
		more.performClick();
		// page 2 holds 成都's 11th room type
		TestBackend.until(() -> rows(list) == 11);
	}

	@Test
	public void aSearchWithoutNetworkOrForAClosedDestinationShowsTheTipAndTheEmptyLayout() {
		TestBackend.get();
		network(false);
		PinActivity offline = Robolectric.buildActivity(PinActivity.class).setup().get();
		TestBackend.toast(offline.getString(R.string.no_network_tip));
		assertEquals(View.VISIBLE, offline.findViewById(R.id.empty_layout).getVisibility());
		// The filter stays enabled after an offline search, so the user can still open the
		// filters.
		assertTrue(offline.findViewById(R.id.filter_by_level).isEnabled());

		network(true);
		((PzwwApplication) RuntimeEnvironment.getApplication()).setDepotId(99);
		PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
		TestBackend.until(() -> pin.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		assertEquals("该目的地暂未开通", ShadowToast.getTextOfLatestToast());
		// a refused params request opens no popup, and the next tap asks again
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			tap(pin.findViewById(R.id.sort_by_field));
			TestBackend.toast("该目的地暂未开通");
			assertNull(popup());
		}
	}

	@Test
	public void aTypedKeywordIsSavedAndOpensTheResultsAHotWordIsNotAndTheHistoryKeepsTheNewestTen() {
		TestBackend.get();
		PinActivity tab = Robolectric.buildActivity(PinActivity.class).setup().get();
		tap(tab.findViewById(R.id.title_btn_right));
		// The title bar's right button starts SearchActivity, and the test builds that activity
		// from the captured intent.
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, shadowOf(tab).getNextStartedActivity()).setup();
		SearchActivity search = controller.get();
		TextView sixth = search.findViewById(R.id.six_keywords);
		TestBackend.until(() -> sixth.getText().length() > 0);
		ListView history = search.findViewById(R.id.search_history_list_view);
		assertEquals(View.VISIBLE, search.findViewById(R.id.empty_search_text_view).getVisibility());

		EditText input = search.findViewById(R.id.search_input);
		input.setText(" 春熙 ");
		assertEquals("搜索", ((Button) search.findViewById(R.id.cancel_search_btn)).getText().toString());
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent results = shadowOf(search).getNextStartedActivity();
		assertEquals("春熙", results.getStringExtra("keyWords"));
		PinActivity found = Robolectric.buildActivity(PinActivity.class, results).setup().get();
		assertEquals("搜索结果", text(found, R.id.title));
		// Opened with keyWords, PinActivity shows search results: it sets its own title, hides the
		// location bar and lists 4 hits.
		assertEquals(View.GONE, found.findViewById(R.id.location_layout).getVisibility());
		TestBackend.until(() -> rows(found.findViewById(R.id.hotel_list_id)) == 4);
		// a locate that ends while the results are open leaves them alone
		System.setProperty("pzww.lat", "30.6555");
		System.setProperty("pzww.lng", "104.0806");
		Robolectric.buildService(LocationService.class).create();
		TestBackend.until(() -> ((PzwwApplication) found.getApplication()).getCurrentLocation() != null);

		// The history list is read again on resume, so each pause and resume makes the stored
		// history visible.
		controller.pause().resume();
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals("春熙", text(row(history, 0), R.id.key_words));
		// The saved time has the form yyyy-MM-dd HH:mm, for example 2020-01-02 03:04.
		assertTrue(text(row(history, 0), R.id.search_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		tap(sixth);
		assertEquals(sixth.getText().toString(), shadowOf(search).getNextStartedActivity().getStringExtra("keyWords"));
		history.performItemClick(row(history, 0), 0, 0);
		assertEquals("春熙", shadowOf(search).getNextStartedActivity().getStringExtra("keyWords"));
		controller.pause().resume();
		// The history adapter has one footer, the clear row, hence the minus 1. The count stays 1:
		// tapping a hot word saved nothing, and searching 春熙 again from history added no
		// duplicate.
		assertEquals(1, history.getCount() - 1);

		// Ten more keywords make 11 saved searches. Only the newest 10 are kept, newest first, so
		// 春熙 drops out and 词1 ends up last.
		for (int i = 1; i <= 10; i++) {
			input.setText("词" + i);
			input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		}
		controller.pause().resume();
		assertEquals(10, history.getCount() - 1);
		assertEquals("词10", text(row(history, 0), R.id.key_words));
		assertEquals("词1", text(row(history, 9), R.id.key_words));

		// a seventh hot word has no cell and is left out
		List<GetSearchHotData> words = new ArrayList<>();
		for (int i = 1; i <= 7; i++) {
			words.add(new GetSearchHotData());
			words.get(i - 1).title = "热" + i;
		}
		// The private initSearchHotWords is called by reflection with seven words. Only six cells
		// exist, so 热7 is dropped and the sixth cell shows 热6.
		ReflectionHelpers.callInstanceMethod(search, "initSearchHotWords", ClassParameter.from(List.class, words));
		assertEquals("热6", sixth.getText().toString());
	}

	@Test
	public void aBlankKeywordClearsTheFieldAndTheButtonThenCancels() {
		TestBackend.get();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText input = search.findViewById(R.id.search_input);
		Button button = search.findViewById(R.id.cancel_search_btn);
		input.setText("   ");
		assertEquals("取消", button.getText().toString());
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A blank keyword is cleared from the field rather than searched.
		assertEquals("", input.getText().toString());
		tap(button);
		// With the field empty, the button cancels: the activity finishes and nothing is started.
		assertNull(shadowOf(search).getNextStartedActivity());
		assertTrue(search.isFinishing());
	}

	@Test
	public void clearingTheHistoryShowsTheEmptyTextAndItStaysEmpty() {
		TestBackend.get();
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity search = controller.get();
		EditText input = search.findViewById(R.id.search_input);
		input.setText("宽窄巷子");
		// With text in the field, the button searches, which saves 宽窄巷子 so the history is no
		// longer empty.
		tap(search.findViewById(R.id.cancel_search_btn));
		controller.pause().resume();
		ListView history = search.findViewById(R.id.search_history_list_view);
		assertEquals(View.VISIBLE, history.getVisibility());

		// The clear control sits in the footer, the last adapter position.
		tap(history.getAdapter().getView(history.getCount() - 1, null, history).findViewById(R.id.clear_search_history));
		assertEquals(View.GONE, history.getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.empty_search_text_view).getVisibility());
		controller.pause().resume();
		// The history stays hidden after resume, which shows that clearing removed the stored
		// entries and did not just hide the view.
		assertEquals(View.GONE, history.getVisibility());
	}

	/** Rows of a list, not counting its header and footer views. */
	private static int rows(ListView list) {
		// For example, a count of 12 with one header and one footer gives 10 data rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int index) {
		// Passing no convertView builds a fresh row view from the data, not the one on screen,
		// which is enough for reading texts and for item clicks.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}
}
