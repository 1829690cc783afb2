/*
 * Drives the hotel detail screen and the screens it starts, under Robolectric, against the backend
 * that TestBackend.get() prepares before each test. Most tests fetch a hotel with hotel() and may
 * alter its fields. They then open the detail with detail(), press buttons with tap() and read the
 * started intent with next(). Screens whose work runs in a background task are followed by
 * settled(), which watches the latest progress dialog. Login, the network and toasts are switched
 * or read through TestBackend helpers.
 */
package com.u6u.pzww.activity;

import static com.u6u.pzww.TestBackend.network;
import static com.u6u.pzww.TestBackend.open;
import static com.u6u.pzww.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.u6u.pzww.MainActivity;
import com.u6u.pzww.PzwwApplication;
import com.u6u.pzww.R;
import com.u6u.pzww.TestBackend;
import com.u6u.pzww.bo.GetCommentData;
import com.u6u.pzww.bo.GetHotData;
import com.u6u.pzww.bo.GetPriceByDayData;
import com.u6u.pzww.bo.LocationInfo;
import com.u6u.pzww.service.FavoriteService;
import com.u6u.pzww.service.SearchService;
import com.u6u.pzww.widget.PageListView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The hotel detail and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class HotelDetailJobsTest {

	/**
	 * Runs before every test, so each test starts from the backend TestBackend.get() hands back
	 * and does not call it itself.
	 */
	@Before
	public void backend() {
		TestBackend.get();
	}

	/** The hotel as search/getHotelById answers it, which is what GetHotelDetailTask hands on. */
	private static GetHotData hotel(int hotelId, int houseId) {
		// Reads the hotel straight from SearchService, so a test can change fields such as imgs,
		// lat or description before passing the object to detail().
		return SearchService.getSingleton().getHotelById(hotelId, houseId).data;
	}

	private static HotelDetailActivity detail(GetHotData hotel) {
		// The hotel travels as the "hotel" extra, the key the later assertions also read from the
		// detail's and SurePinActivity's intents. settled() then waits out the task the screen
		// starts on open.
		HotelDetailActivity detail = open(HotelDetailActivity.class, new Intent().putExtra("hotel", hotel));
		settled();
		return detail;
	}

	/** Waits for the task behind the latest progress dialog. */
	private static void settled() {
		// Only the most recent dialog is checked, so this must follow the step whose task showed a
		// progress dialog; an earlier dialog that is already dismissed would end the wait at once.
		TestBackend.until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** A tap past the screen's guard against taps within 1 s (it reads the real clock). */
	private static void tap(Activity activity, int id) {
		// Zeroing lastClickTime makes the time since the last click far more than 1 s whatever the
		// real clock reads, so back-to-back taps in one test are all accepted.
		ReflectionHelpers.setField(activity, "lastClickTime", 0L);
		activity.findViewById(id).performClick();
	}

	private static Intent next() {
		// Takes the intent off the application's queue of started activities, so a second call
		// sees the next one, or null once none is left; the assertNull(next()) checks rely on
		// that.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String day(ListView list, int row) {
		// Each row's item is a GetPriceByDayData whose day string is compared with
		// LocalDate.toString().
		return ((GetPriceByDayData) list.getItemAtPosition(row)).day;
	}

	@Test
	public void hotListRowOpensSixDayPricesThatPageAndBook() {
		// Reaches the detail as a user would, from the first row of the hot list on the
		// IndexActivity tab, which the test waits to fill before clicking.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity index = main.getLocalActivityManager().getActivity("IndexActivity");
		ListView hot = (ListView) index.findViewById(R.id.hotel_list_id);
		TestBackend.until(() -> hot.getAdapter().getCount() > 0);
		hot.performItemClick(null, 0, 0);
		// The started intent is opened by hand, since Robolectric only records started activities
		// and does not launch them.
		HotelDetailActivity detail = open(HotelDetailActivity.class, next());
		settled();
		ListView list = (ListView) detail.findViewById(R.id.pin_by_date_list_view);
		View before = detail.findViewById(R.id.before);
		LocalDate today = LocalDate.now();
		// The price list shows a window of six days, today to today plus 5, and the backward
		// button is disabled on the first window.
		assertEquals(6, list.getCount());
		assertEquals(today.toString(), day(list, 0));
		assertEquals(today.plusDays(5).toString(), day(list, 5));
		assertFalse(before.isEnabled());

		tap(detail, R.id.next);
		settled();
		// One forward step moves the window by six days, so row 0 goes from today to today plus 6;
		// one step back returns it and disables the button again.
		assertEquals(today.plusDays(6).toString(), day(list, 0));
		assertTrue(before.isEnabled());
		tap(detail, R.id.before);
		settled();
		assertEquals(today.toString(), day(list, 0));
		assertFalse(before.isEnabled());

		// Booking a day needs a login: logged out, the tap only shows the alert and starts
		// nothing.
		list.performItemClick(null, 0, 0);
		assertEquals("您还没有登录，请先登录", TestBackend.alertText());
		assertNull(next());

		TestBackend.loggedIn();
		list.performItemClick(null, 0, 0);
		// Logged in, the first row opens SurePinActivity with that day's price and the same house
		// as the detail's hotel.
		Intent surePin = next();
		assertEquals(SurePinActivity.class.getName(), surePin.getComponent().getClassName());
		assertEquals(today.toString(), ((GetPriceByDayData) surePin.getSerializableExtra("getPriceByDayData")).day);
		assertEquals(((GetHotData) detail.getIntent().getSerializableExtra("hotel")).houseId, ((GetHotData) surePin.getSerializableExtra("hotel")).houseId);

		// prices are quoted 60 days ahead: ten windows on, the 61st day has none
		for (int i = 0; i < 10; i++) {
			tap(detail, R.id.next);
			settled();
		}
		// Ten steps of six days put row 0 on today plus 60; row 1, today plus 61, is past the
		// quoted range, so tapping it only toasts.
		assertEquals(today.plusDays(60).toString(), day(list, 0));
		list.performItemClick(null, 1, 1);
		assertEquals("选中日期的拼单无报价", toast());
		assertNull(next());
	}

	@Test
	public void emptyTipRetriesThePricesAfterAFailure() {
		// With the network off the first price load fails: a toast, and the empty layout shown in
		// place of the list.
		network(false);
		HotelDetailActivity detail = detail(hotel(102, 1021));
		assertEquals(detail.getString(R.string.no_network_tip), toast());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.empty_layout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.pin_by_date_list_view).getVisibility());

		network(true);
		// The empty tip is the retry: once the network is back, one tap reloads and the six-row
		// list replaces it.
		tap(detail, R.id.empty_tip);
		settled();
		assertEquals(View.GONE, detail.findViewById(R.id.empty_layout).getVisibility());
		assertEquals(6, ((ListView) detail.findViewById(R.id.pin_by_date_list_view)).getCount());
	}

	@Test
	public void favouriteNeedsLoginAndIsAddedOnce() {
		HotelDetailActivity detail = detail(hotel(102, 1022));
		// Logged out the favourite button only alerts; after login the first add succeeds and a
		// second add of the same room is refused with its own toast.
		tap(detail, R.id.add_favourite_btn);
		assertEquals("您还没有登录，请先登录", TestBackend.alertText());

		TestBackend.loggedIn();
		tap(detail, R.id.add_favourite_btn);
		settled();
		assertEquals("加入收藏成功", toast());
		tap(detail, R.id.add_favourite_btn);
		settled();
		assertEquals("您已收藏过该房型", toast());
	}

	@Test
	public void shareOffersTheSaving() {
		GetHotData hotel = hotel(101, 1011);
		HotelDetailActivity detail = detail(hotel);
		tap(detail, R.id.share_btn);
		Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
		// The share starts a chooser whose wrapped EXTRA_INTENT carries the text; the saving in
		// it, sale minus price, is computed here from the same hotel object.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("和小伙伴一起拼锦江宾馆,至少可省" + (hotel.sale - hotel.price) + "元"));

		// With an empty image array the share still starts a chooser with a wrapped intent.
		hotel.imgs = new String[0];
		tap(detail(hotel), R.id.share_btn);
		assertTrue(next().getParcelableExtra(Intent.EXTRA_INTENT) != null);
	}

	@Test
	public void photosOpenFullScreenUnlessThereAreNone() {
		HotelDetailActivity detail = detail(hotel(101, 1011));
		// The counter shows the two image URLs of hotel 101, and a picture tap passes all of them
		// as "image_urls".
		assertEquals("共2张", text(detail, R.id.hotel_img_num));
		tap(detail, R.id.hotel_pic);
		Intent intent = next();
		assertEquals(Arrays.asList(hotel(101, 1011).imgs), intent.getStringArrayListExtra("image_urls"));
		ImagePagerActivity pager = open(ImagePagerActivity.class, intent);
		// The pager title is the position plus one over the count: item 0 gives 1/2, and
		// setCurrentItem(1) gives 2/2.
		assertEquals("1/2", text(pager, R.id.title));
		((ViewPager) pager.findViewById(R.id.image_view_pager)).setCurrentItem(1);
		assertEquals("2/2", text(pager, R.id.title));

		GetHotData bare = hotel(101, 1011);
		// A null image array hides the counter, and the picture tap then opens nothing.
		bare.imgs = null;
		detail = detail(bare);
		assertEquals(View.GONE, detail.findViewById(R.id.hotel_img_num).getVisibility());
		tap(detail, R.id.hotel_pic);
		assertNull(next());
	}

	@Test
	public void descriptionShowsTextThatExpandsAndFacilitiesTwoARow() {
		HotelDetailActivity detail = detail(hotel(105, 1051));
		// Facilities are laid out two to a row with a divider after the rows; hotel 105's four
		// facilities give two full rows, and the second cell of row 1 holds the fourth facility.
		tap(detail, R.id.desc_layout);
		HotelDescActivity desc = open(HotelDescActivity.class, next());
		assertEquals("名称\t\t高新假日酒店", text(desc, R.id.name));
		assertEquals("地址\t\t成都市高新区天府大道中段666号", text(desc, R.id.addr));
		ViewGroup facilities = (ViewGroup) desc.findViewById(R.id.facilities_layout);
		assertEquals(3, facilities.getChildCount()); // two rows and the divider
		for (int row = 0; row < 2; row++) {
			assertEquals(2, ((ViewGroup) facilities.getChildAt(row)).getChildCount());
		}
		assertEquals("会议室", ((TextView) ((ViewGroup) facilities.getChildAt(1)).getChildAt(1)).getText().toString());

		GetHotData hotel = hotel(101, 1011);
		// Seven lines separated by <br /> exceed the five shown while collapsed; the breaks arrive
		// in the text as newlines.
		hotel.description = "一<br />二<br />三<br />四<br />五<br />六<br />七";
		desc = open(HotelDescActivity.class, new Intent().putExtra("hotel", hotel));
		// The looper is idled so that work the screen posts has run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		TextView text = (TextView) desc.findViewById(R.id.desc_tv), opt = (TextView) desc.findViewById(R.id.desc_op_tv);
		assertTrue(text.getText().toString().startsWith("简介\t\t一\n二\n"));
		assertEquals("展开", opt.getText().toString());
		// Collapsed, the text is capped at five lines; tapping the toggle lifts the cap to
		// Integer.MAX_VALUE and changes its label.
		assertEquals(5, text.getMaxLines());
		opt.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("收拢", opt.getText().toString());
		assertEquals(Integer.MAX_VALUE, text.getMaxLines());
		assertEquals(4, ((ViewGroup) desc.findViewById(R.id.facilities_layout)).getChildCount()); // 5 facilities: rows of 2, 2, 1 and the divider
	}

	@Test
	public void phoneRowsDialTheHotel() {
		HotelDetailActivity detail = detail(hotel(101, 1011));
		// Both the detail's phone row and the description screen's right title button start
		// ACTION_DIAL with a tel: URI of the hotel's number, which opens the dialer without
		// placing a call.
		tap(detail, R.id.phone_layout);
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:028-85506666", dial.getDataString());

		HotelDescActivity desc = open(HotelDescActivity.class, new Intent().putExtra("hotel", hotel(101, 1011)));
		tap(desc, R.id.title_btn_right);
		assertEquals("tel:028-85506666", next().getDataString());
	}

	@Test
	public void commentsShowScoresTabsAndLoadMore() {
		HotelDetailActivity detail = detail(hotel(103, 1031));
		// Hotel 103 has 12 comments, 8 recommended and 4 to improve, so the tab counters add up as
		// 8 + 4 = 12.
		assertEquals("12人已评价", text(detail, R.id.comment_num));
		tap(detail, R.id.comment_layout);
		HotelCommentActivity comments = open(HotelCommentActivity.class, next());
		settled();
		assertEquals("4.2分", text(comments, R.id.score));
		assertEquals("12人已评价", text(comments, R.id.comment_num));
		assertEquals(Arrays.asList("12条", "8条", "4条"), Arrays.asList(text(comments, R.id.total), text(comments, R.id.recommend), text(comments, R.id.enhance)));

		// The list views are private fields read by reflection; the first page holds 10 of the 12
		// comments.
		PageListView all = ReflectionHelpers.getField(comments, "totalListView");
		assertEquals(10, rows(all).size());
		assertEquals("环境好，服务好", rows(all).get(0).content);
		// The footer is the view at the last position, and its footer_content is the load-more
		// control.
		View footer = all.getAdapter().getView(all.getCount() - 1, null, all);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.footer_content).getVisibility());
		// a load more that failed asks for the same page again
		network(false);
		footer.findViewById(R.id.footer_content).performClick();
		TestBackend.toast(comments.getString(R.string.no_network_tip));
		network(true);
		footer.findViewById(R.id.footer_content).performClick();
		// The retry brings the remaining 2 rows, making 12; with nothing left, the load-more
		// control is hidden.
		TestBackend.until(() -> rows(all).size() == 12);
		assertEquals("院子很有味道，早餐丰富", rows(all).get(11).content);
		assertEquals("查看更多", text(footer, R.id.footer_hint));
		assertEquals(View.GONE, footer.findViewById(R.id.footer_content).getVisibility());

		tap(comments, R.id.recommend_layout);
		settled();
		// Each tab loads its own list when selected: the recommended tab holds only comments of 4
		// points or more, the other only those below 4.
		List<GetCommentData.VisitorCommentInfo> good = rows(ReflectionHelpers.getField(comments, "recommendListView"));
		tap(comments, R.id.enhance_layout);
		settled();
		List<GetCommentData.VisitorCommentInfo> weak = rows(ReflectionHelpers.getField(comments, "enhanceListView"));
		assertEquals(8, good.size());
		assertEquals(4, weak.size());
		for (GetCommentData.VisitorCommentInfo row : good) {
			assertTrue(row.points >= 4);
		}
		for (GetCommentData.VisitorCommentInfo row : weak) {
			assertTrue(row.points < 4);
		}
	}

	/**
	 * Skips positions whose item is null, so the list contains only comment rows and not the
	 * list's extra views.
	 */
	private static List<GetCommentData.VisitorCommentInfo> rows(ListView list) {
		List<GetCommentData.VisitorCommentInfo> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) != null) {
				rows.add((GetCommentData.VisitorCommentInfo) list.getItemAtPosition(i));
			}
		}
		return rows;
	}

	/** The texts the map draws. */
	private static List<String> drawn(View map) {
		// Draws the map onto a 480 by 800 bitmap through a Canvas that records each string passed
		// to drawText(String, float, float, Paint) instead of drawing it. Text drawn through the
		// other drawText overloads is not recorded.
		List<String> texts = new ArrayList<>();
		map.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	@Test
	public void mapShowsThePlaceRouteAndStreetView() {
		HotelDetailActivity detail = detail(hotel(101, 1011));
		// The address row starts LocationActivity, built through a controller so the test can
		// recreate it later; at first the map draws only the hotel name.
		tap(detail, R.id.address_layout);
		ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class, next()).setup();
		LocationActivity location = controller.get();
		View map = location.findViewById(R.id.map_view);
		assertEquals(Arrays.asList("锦江宾馆"), drawn(map));

		View route = location.findViewById(R.id.route_btn);
		// Without a current location the route button only toasts and leaves the map as it was.
		tap(location, R.id.route_btn);
		assertEquals("获取位置信息失败", toast());
		assertEquals(Arrays.asList("锦江宾馆"), drawn(map));

		((PzwwApplication) location.getApplication()).setCurrentLocation(new LocationInfo("", "", 30.6570, 104.0660));
		// Once the application holds a current location, the route is fetched and its length drawn
		// in kilometres with one decimal; a second tap clears it and only the hotel name is drawn
		// again.
		tap(location, R.id.route_btn);
		TestBackend.until(() -> !drawn(map).isEmpty());
		assertTrue(drawn(map).get(0).matches("全程约\\d+\\.\\d公里"));
		tap(location, R.id.route_btn);
		assertEquals(Arrays.asList("锦江宾馆"), drawn(map));

		Button street = (Button) location.findViewById(R.id.switch_btn);
		// The switch button swaps to the street view: its label changes, the route button is
		// disabled and the panorama replaces the map. A second tap restores both.
		tap(location, R.id.switch_btn);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("普通", street.getText().toString());
		assertFalse(route.isEnabled());
		assertTrue(location.findViewById(R.id.panorama_view).isShown());
		assertFalse(map.isShown());
		tap(location, R.id.switch_btn);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("街景", street.getText().toString());
		assertTrue(route.isEnabled() && map.isShown());

		// a rotation keeps the two views, and the street view on top
		tap(location, R.id.switch_btn);
		shadowOf(Looper.getMainLooper()).idle();
		// The idles before and after let the switch and the rebuilt screen's posted work finish
		// before the checks.
		LocationActivity rotated = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((ViewGroup) rotated.findViewById(R.id.map_container)).getChildCount());
		assertEquals("普通", text(rotated, R.id.switch_btn));
		assertTrue(rotated.findViewById(R.id.panorama_view).isShown());
	}

	@Test
	public void placeWithoutPositionOpensNoMap() {
		GetHotData hotel = hotel(101, 1011);
		// A latitude of 0 counts as no position: the address tap toasts and starts no map.
		hotel.lat = 0;
		HotelDetailActivity detail = detail(hotel);
		tap(detail, R.id.address_layout);
		assertEquals("酒店位置信息不存在", toast());
		assertNull(next());
	}

	@Test
	public void favouriteAndRecommendedRoomOpenTheirDetail() {
		TestBackend.loggedIn();
		Context context = RuntimeEnvironment.getApplication();
		// The favourite is added through the service for the logged-in user, so the list has a row
		// to wait for.
		FavoriteService.getSingleton().addMyFavorite(context, 103, 1032);
		FavouriteActivity favourites = open(FavouriteActivity.class, new Intent());
		ListView list = (ListView) favourites.findViewById(R.id.favourite_list_id);
		TestBackend.until(() -> list.getCount() > 0);
		list.performItemClick(null, 0, 0);
		// settled() waits for the task that fetches the full hotel before the detail is started.
		settled();
		Intent intent = next();
		GetHotData hotel = (GetHotData) intent.getSerializableExtra("hotel");
		assertEquals(HotelDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("家庭套房", hotel.houseName);

		HotelDetailActivity detail = detail(hotel);
		ListView recommended = (ListView) detail.findViewById(R.id.house_recommend_list_view);
		// The first recommended house opens 1031, and the hotel it passes lists 1032, the house
		// whose detail was open, first among its items.
		recommended.performItemClick(null, 0, 0);
		settled();
		hotel = (GetHotData) next().getSerializableExtra("hotel");
		assertEquals(1031, hotel.houseId);
		assertEquals(1032, hotel.items.get(0).houseId);

		network(false);
		// Offline, the recommended row's fetch fails with the no-network toast and no screen
		// starts.
		recommended.performItemClick(null, 0, 0);
		settled();
		assertEquals(detail.getString(R.string.no_network_tip), toast());
		assertNull(next());
	}
}
