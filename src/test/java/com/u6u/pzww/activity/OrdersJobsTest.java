/*
 * Tests the order screens reached from the mine tab: order lists by kind, a hotel order's detail,
 * paying, reviewing, bills and favourites, under Robolectric against the TestBackend state. Orders
 * are made directly through the services (hotelOrder, ticketOrder, RestaurantService) and marked
 * paid by posting AlipayNotice's payment notice, so no booking screen is involved. Each test then
 * builds or starts a screen and waits with TestBackend.until for its background load. It reads the
 * result through rows() and row(), which look past a list's header and footer. logIn logs a number
 * in again to make the stored login refused, which drives the tests of refused requests.
 */
package com.u6u.pzww.activity;

import static com.u6u.pzww.TestBackend.pick;
import static com.u6u.pzww.TestBackend.tap;
import static com.u6u.pzww.TestBackend.text;
import static com.u6u.pzww.TestBackend.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.u6u.pzww.MainActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.TestBackend;
import com.u6u.pzww.adapter.ConsumeListAdapter;
import com.u6u.pzww.bo.GetHotData;
import com.u6u.pzww.bo.GetMyBillData;
import com.u6u.pzww.bo.GetMyBillMoneyData;
import com.u6u.pzww.bo.GetMyVisitorData;
import com.u6u.pzww.bo.GetPayBillData;
import com.u6u.pzww.bo.LoginData;
import com.u6u.pzww.http.HttpTool;
import com.u6u.pzww.service.BillService;
import com.u6u.pzww.service.FavoriteService;
import com.u6u.pzww.service.MyService;
import com.u6u.pzww.service.RestaurantService;
import com.u6u.pzww.service.SearchService;
import com.u6u.pzww.service.TicketService;
import com.u6u.pzww.service.VisitorService;
import com.u6u.pzww.widget.PageListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** My orders, a pin's detail, paying and reviewing an order, my bills, my favourites. */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobsTest {
	/**
	 * DAY is tomorrow, the date every order here is booked for; CARD is the identity number the
	 * ticket orders carry.
	 */
	private static final String DAY = LocalDate.now().plusDays(1).toString(), CARD = "51010119900101001X";

	/** Alipay's server telling the replacement that a trade was paid in full. */
	private static class AlipayNotice extends HttpTool {
		/**
		 * Reads the order's payMoney from BillService and posts it as total_fee with a success
		 * status, so the notice covers the full amount due.
		 */
		void paid(String payCoder) {
			String money = BillService.getSingleton().getPayInfo(app(), 1, payCoder, "0").data.payMoney;
			doPost("http://api.hotel-app.example/alipay/notify/", Arrays.asList(new BasicNameValuePair("out_trade_no", payCoder),
					new BasicNameValuePair("trade_status", "TRADE_SUCCESS"), new BasicNameValuePair("total_fee", money)));
		}
	}

	/** The device's media scanner, asked for the camera's output file as the camera starts. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers any call with a Bundle whose EXTRA_STREAM is a file URI for the path in arg. The
		 * review test registers it under MediaStore.AUTHORITY before pressing the camera button.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * The remaining provider methods hold no data: queries return null and changes touch no
		 * rows.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void paid(String payCoder) {
		new AlipayNotice().paid(payCoder);
	}

	/** Books one room for tomorrow through BillService.createBill, for a new visitor; returns the payCoder. */
	private static String hotelOrder(int hotelId, int houseId) {
		// A new visitor is created on each call, but the booking uses the first visitor the
		// account lists, whichever that is.
		GetMyVisitorData visitor = new GetMyVisitorData();
		visitor.name = "张三";
		VisitorService.getSingleton().createMyUser(app(), visitor);
		int mid = VisitorService.getSingleton().getMyUsers(app()).data.get(0).mid;
		// The payMoney sent is that house's price for DAY, as quoted for one room.
		int price = SearchService.getSingleton().getPriceByDay(DAY, 1, hotelId, houseId, null).data.get(0).price;
		// The info JSON holds one day entry for one room, with the visitor's mid in myUser.
		String info = "[{\"useDay\":\"" + DAY + "\",\"nums\":1,\"payType\":2,\"myUser\":[" + mid + "],\"payMoney\":" + price + "}]";
		return BillService.getSingleton().createBill(app(), hotelId, houseId, 0, info).data.payCoder;
	}

	private static String ticketOrder(int spotId, int ticketId, int num) {
		return TicketService.getSingleton().submitTicket(app(), spotId, ticketId, num, DAY, "13800000000", "张三", CARD).data.payCoder;
	}

	/** Logs tel in again; unless this login is saved as LoginActivity does, the stored one is refused from then on. */
	private static void logIn(String tel, boolean save) {
		LoginData login = MyService.getSingleton().login(tel, "secret1").data;
		if (save) {
			MyService.getSingleton().saveLoginInfo(app(), login);
		}
	}

	/** The intent of the next started screen of this class, skipping others. */
	private static Intent next(Activity from, Class<?> screen) {
		// Each call consumes intents from the activity's queue, so skipped ones are gone. If none
		// of the wanted class remains, getNextStartedActivity returns null and the test fails on
		// it.
		Intent intent;
		do {
			intent = shadowOf(from).getNextStartedActivity();
		} while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(screen.getName()));
		return intent;
	}

	private static <T extends Activity> T started(Activity from, Class<T> screen) {
		return TestBackend.open(screen, next(from, screen));
	}

	/** A row of the mine tab opens its screen. */
	private static <T extends Activity> T fromSelf(int rowId, Class<T> screen) {
		// Each call builds its own MainActivity, switches to the mine tab and clicks the row on
		// SelfActivity, the screen whose queue then holds the target.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_self_menu).performClick();
		Activity self = main.getLocalActivityManager().getActivity("SelfActivity");
		self.findViewById(rowId).performClick();
		return started(self, screen);
	}

	/** The list's own adapter, without a PageListView's header and footer. */
	private static Adapter rows(ListView list) {
		// PageListView's adapter is wrapped in a HeaderViewListAdapter; unwrapping it makes counts
		// and positions refer to data rows only.
		return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row view from the adapter rather than the one on screen, so its texts and
		// buttons reflect the data at that position.
		return rows(list).getView(position, null, list);
	}

	private static ListView myOrders(Activity pin, int count) {
		ListView list = pin.findViewById(R.id.my_pin_list_id);
		// Waits for exactly count rows, so it also serves to wait for a list to shrink after a
		// reload.
		TestBackend.until(() -> rows(list).getCount() == count);
		return list;
	}

	/** Taps an order card's first bill line, which opens a hotel bill's detail. */
	private static MyPinDetailActivity detail(View card) {
		ListView lines = card.findViewById(R.id.order_detail_list);
		// The click passes the row view, and the detail is read from the card's own context, the
		// activity whose queue next() searches.
		lines.performItemClick(row(lines, 0), 0, 0);
		return started((Activity) card.getContext(), MyPinDetailActivity.class);
	}

	private static int progress(Activity detail) {
		// Returns the drawable resource the progress image was created from; the tests compare it
		// with the order_progressbar stages.
		return shadowOf(((ImageView) detail.findViewById(R.id.status_progress)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void myOrdersOpenFourWaysFromTheMineTabPageOnAndBackLeaves() {
		TestBackend.loggedIn();
		// The data gives 11 appointments (the paid ticket and ten unpaid ones), one hotel order,
		// 11 unpaid orders of all kinds and one order to review.
		hotelOrder(102, 1021);
		paid(ticketOrder(503, 5032, 1));
		for (int i = 0; i < 10; i++) {
			ticketOrder(501, 5011, 1);
		}
		// 我的预约: tickets and dining, newest first, 10 a page
		MyPinActivity appointments = fromSelf(R.id.my_appointment_layout, MyPinActivity.class);
		assertEquals("我的预约", text(appointments, R.id.title));
		ListView list = myOrders(appointments, 10);
		assertEquals("都江堰景区.成人票", text(row(list, 0), R.id.hourse_name));
		// a load more that failed asks for the same page again
		TestBackend.network(false);
		list.findViewById(R.id.footer_content).performClick();
		toast(appointments.getString(R.string.no_network_tip));
		TestBackend.network(true);
		list.findViewById(R.id.footer_content).performClick();
		// The retry loads the 11th and oldest row, the paid ticket waiting for its review, and the
		// footer hides as nothing remains.
		myOrders(appointments, 11);
		assertEquals("待点评", text(row(list, 10), R.id.opt_btn));
		assertEquals(View.GONE, list.findViewById(R.id.footer_content).getVisibility());

		// 我的拼: the hotel order; 待支付 and 待评价 hold every kind
		assertEquals("春熙商务酒店", text(row(myOrders(fromSelf(R.id.my_pin_layout, MyPinActivity.class), 1), 0), R.id.hourse_name));
		MyPinActivity unpaid = fromSelf(R.id.not_pay_layout, MyPinActivity.class);
		// Eleven unpaid orders fill a first page of 10, so this list keeps its load-more footer.
		assertEquals(View.VISIBLE, myOrders(unpaid, 10).findViewById(R.id.footer_content).getVisibility());
		View toReview = row(myOrders(fromSelf(R.id.not_comment_layout, MyPinActivity.class), 1), 0);
		assertEquals("青城山.后山成人票", text(toReview, R.id.hourse_name));

		// back, by the button or the key, closes the screen over the tabs
		appointments.findViewById(R.id.title_btn_left).performClick();
		// The key handler reports the back key as consumed; idling the looper lets both screens
		// reach the finishing state.
		assertTrue(unpaid.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(appointments.isFinishing() && unpaid.isFinishing());
	}

	@Test
	public void aRefusedFirstLoadShowsTheReasonAndTheEmptyTipReloads() {
		String tel = TestBackend.loggedIn();
		hotelOrder(102, 1022);
		// The stored login is now stale, so the first load is refused: the toast, the empty layout
		// and a hidden list.
		logIn(tel, false);
		MyPinActivity pin = Robolectric.buildActivity(MyPinActivity.class).setup().get();
		toast("登录已失效，请重新登录");
		assertEquals(View.VISIBLE, pin.findViewById(R.id.empty_layout).getVisibility());
		assertEquals(View.GONE, pin.findViewById(R.id.my_pin_list_id).getVisibility());
		logIn(tel, true);
		// After a fresh login is saved, the empty tip reloads and the single order appears.
		pin.findViewById(R.id.empty_tip).performClick();
		assertEquals(View.VISIBLE, myOrders(pin, 1).getVisibility());
		assertEquals(View.GONE, pin.findViewById(R.id.empty_layout).getVisibility());
	}

	@Test
	public void pinDetailShowsProgressVisitorsFriendsAndThePayBarOnlyWhilePayable() {
		String first = TestBackend.loggedIn();
		paid(hotelOrder(104, 1041));
		TestBackend.loggedIn();
		hotelOrder(104, 1041);
		// the second booking joins the first one's group of 2 rooms
		MyPinActivity pin = Robolectric.buildActivity(MyPinActivity.class).setup().get();
		// The second account's unpaid booking shows the group as formed, progress stage 1, four
		// status rows, its visitor and the first account as the one friend.
		MyPinDetailActivity detail = detail(row(myOrders(pin, 1), 0));
		assertEquals("成团状态：已成团", text(detail, R.id.status));
		assertTrue(text(detail, R.id.pin_no).startsWith("拼单号：G"));
		assertEquals(R.drawable.order_progressbar_1, progress(detail));
		assertEquals(4, rows(detail.findViewById(R.id.pin_status_list_view)).getCount());
		assertEquals("张三", text(row(detail.findViewById(R.id.pin_visitor_list_view), 0), R.id.visitor_name));
		assertEquals("已有1位小伙伴加入了拼单", text(detail, R.id.friend_info));
		// The friend's number keeps its first three characters and everything from the eighth: for
		// an 11-digit number, 3 digits + **** + 4 digits.
		assertEquals(first.substring(0, 3) + "****" + first.substring(7), text(row(detail.findViewById(R.id.pin_friend_list_view), 0), R.id.friend_tel));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom_bar).getVisibility());
		// The pay bar total is the order's payMoney with two decimals, read from the intent that
		// opened the detail.
		assertTrue(text(detail, R.id.total_money).endsWith(String.format("%.2f", ((GetMyBillData) detail.getIntent().getSerializableExtra("data")).payMoney)));

		// the paid first booking: no pay bar, and the group is done
		logIn(first, true);
		// Logged in again as the first account, its paid booking has no pay bar and shows progress
		// stage 3.
		MyPinDetailActivity paid = detail(row(myOrders(Robolectric.buildActivity(MyPinActivity.class).setup().get(), 1), 0));
		assertEquals(View.GONE, paid.findViewById(R.id.bottom_bar).getVisibility());
		assertEquals(R.drawable.order_progressbar_3, progress(paid));
	}

	@Test
	public void payingAnUnpaidOrderOpensPayForBillsAndPayOrderForTickets() {
		String tel = TestBackend.loggedIn();
		// Three unpaid orders reach the type 1 list, newest first: dining, then the two-ticket
		// order, then the hotel.
		String hotel = hotelOrder(105, 1051), ticket = ticketOrder(501, 5011, 2);
		String dining = RestaurantService.getSingleton().submitRestaurant(app(), 601, 6011, 1, DAY, "13800000000").data.payCoder;
		MyPinActivity pin = Robolectric.buildActivity(MyPinActivity.class, new Intent().putExtra("type", 1)).setup().get();
		ListView list = myOrders(pin, 3);

		// Paying the dining order fetches the pay bill before PayActivity starts, so the test
		// waits for a started intent; the base info names the restaurant.
		row(list, 0).findViewById(R.id.opt_btn).performClick();
		TestBackend.until(() -> shadowOf(pin).peekNextStartedActivity() != null);
		Intent pay = next(pin, PayActivity.class);
		assertEquals(dining, pay.getStringExtra("payCoder"));
		assertEquals("陈麻婆豆腐", ((GetPayBillData.BasicInfo) pay.getSerializableExtra("base")).hotelName);

		row(list, 1).findViewById(R.id.opt_btn).performClick();
		// A ticket order opens PayOrderActivity straight from the row with its name, a count of 2
		// and a unit price of 75, marked as coming from the order list.
		Intent payOrder = next(pin, PayOrderActivity.class);
		assertEquals(ticket, payOrder.getStringExtra("payCoder"));
		assertEquals("都江堰景区【成人票】", payOrder.getStringExtra("name"));
		assertEquals(2, payOrder.getIntExtra("num", 0));
		assertEquals(75d, payOrder.getDoubleExtra("price", 0d), 0.001);
		assertTrue(payOrder.getBooleanExtra("isFromMyPin", false));

		// the hotel order from its detail's pay bar
		MyPinDetailActivity detail = detail(row(list, 2));
		tap(detail.findViewById(R.id.next_btn));
		TestBackend.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
		pay = next(detail, PayActivity.class);
		assertEquals(hotel, pay.getStringExtra("payCoder"));
		// The pay bill of the one-day, one-room hotel order holds a single entry.
		assertEquals(1, ((List<?>) pay.getSerializableExtra("data")).size());

		// a refused pay bill (the login was used elsewhere) shows the reason and opens nothing
		logIn(tel, false);
		tap(detail.findViewById(R.id.next_btn));
		toast("登录已失效，请重新登录");
		// The refused pay bill starts no screen at all.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	/**
	 * Sets the same star count on every named bar.
	 */
	private static void rate(Activity screen, float stars, int... bars) {
		for (int bar : bars) {
			((RatingBar) screen.findViewById(bar)).setRating(stars);
		}
	}

	private static void save(Activity screen, String expectedTip) {
		// Taps save and checks the latest toast, which names the first field still missing.
		tap(screen.findViewById(R.id.title_btn_right));
		assertEquals(expectedTip, ShadowToast.getTextOfLatestToast());
	}

	private static String picture(File file) throws IOException {
		// Writes a 40 by 30 JPEG at the path, creating the parent folders, and returns the
		// absolute path in the form the album and camera results use.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getAbsolutePath();
	}

	/** Taps the grid's add cell (the last one), then a button of the photo popup. */
	private static void addPicture(Activity screen, int buttonId) {
		AdapterView<?> grid = screen.findViewById(R.id.picture_grid_view);
		// The add cell is the grid's last item, at index count minus one; the button is then
		// looked up in the application's latest popup window.
		pick(grid, grid.getAdapter().getCount() - 1);
		tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(buttonId));
	}

	@Test
	public void reviewingAHotelOrderChecksEachFieldUploadsThePicturesAndTheOrderLeavesToReview() throws Exception {
		TestBackend.loggedIn();
		paid(hotelOrder(106, 1061));
		// The type 2 list holds orders to review; the controller is kept so the screen can be
		// paused and resumed once the review is sent.
		ActivityController<MyPinActivity> controller = Robolectric.buildActivity(MyPinActivity.class, new Intent().putExtra("type", 2)).setup();
		MyPinActivity pin = controller.get();
		View card = row(myOrders(pin, 1), 0);
		assertEquals("待点评", text(card, R.id.opt_btn));
		card.findViewById(R.id.opt_btn).performClick();
		SubmitCommnetActivity review = started(pin, SubmitCommnetActivity.class);

		// Save checks the fields in a fixed order, health, service, facility, location and then
		// the content, and each refusal names the next unfilled field; blank content counts as
		// missing.
		save(review, "请选择卫生评分");
		rate(review, 4, R.id.health_score_bar);
		// Four stars on a bar shows its matching word beside it.
		assertEquals("不错", text(review, R.id.health_desc));
		save(review, "请选择服务评分");
		rate(review, 5, R.id.service_score_bar);
		save(review, "请选择设施评分");
		rate(review, 3, R.id.facility_score_bar);
		save(review, "请选择位置评分");
		rate(review, 4, R.id.location_score_bar);
		((TextView) review.findViewById(R.id.content)).setText("   ");
		save(review, "请输入评论内容");

		// two from the album, then one from the camera, which fills the 3 places
		addPicture(review, R.id.choose_from_album_button);
		Intent album = next(review, AlbumActivity.class);
		// With no pictures yet, the album may return up to 3.
		assertEquals(3, album.getIntExtra("pic_number_select", 0));
		File outside = new File(app().getCacheDir(), "album");
		ArrayList<String> chosen = new ArrayList<>(Arrays.asList(picture(new File(outside, "a.jpg")), picture(new File(outside, "b.jpg"))));
		shadowOf(review).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("selectImageList", chosen));
		// The media scanner provider is registered before the camera button, so the call for the
		// output file is answered.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		addPicture(review, R.id.tak_photo_button);
		Intent camera = shadowOf(review).getNextStartedActivityForResult().intent;
		// The photo is written where the camera intent's EXTRA_OUTPUT points, and a RESULT_OK with
		// no data ends the capture.
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(review).receiveResult(camera, Activity.RESULT_OK, null);
		// Three pictures fill the grid: its count is 3 with no add cell left.
		assertEquals(3, ((AdapterView<?>) review.findViewById(R.id.picture_grid_view)).getAdapter().getCount());

		((TextView) review.findViewById(R.id.content)).setText("干净，离锦里很近");
		tap(review.findViewById(R.id.title_btn_right));
		toast("评论成功");
		assertTrue(review.isFinishing());
		// The stored comment carries all 3 pictures and the service score of 5 from the service
		// bar.
		assertTrue(SearchService.getSingleton().getComments(106, 1061, 1, 1, 100).data.list.stream()
				.anyMatch(c -> c.content.equals("干净，离锦里很近") && c.imgs.length == 3 && c.server == 5f));

		// Pausing and resuming reloads the list, which no longer holds the reviewed order; a fresh
		// list without a type shows the order as done, with its button disabled.
		controller.pause().resume();
		myOrders(pin, 0);
		View done = row(myOrders(Robolectric.buildActivity(MyPinActivity.class).setup().get(), 1), 0);
		assertEquals("已完成", text(done, R.id.opt_btn));
		assertFalse(done.findViewById(R.id.opt_btn).isEnabled());
	}

	@Test
	public void aTicketReviewGoesToItsProductAndASecondReviewIsRefused() {
		TestBackend.loggedIn();
		paid(ticketOrder(503, 5032, 1));
		// The proType 3 list holds the paid ticket, and its review intent carries "ticket" as
		// productType.
		MyPinActivity pin = Robolectric.buildActivity(MyPinActivity.class, new Intent().putExtra("proType", 3)).setup().get();
		row(myOrders(pin, 1), 0).findViewById(R.id.opt_btn).performClick();
		Intent intent = next(pin, SubmitCommnetActivity.class);
		assertEquals("ticket", intent.getStringExtra("productType"));
		List<SubmitCommnetActivity> reviews = new ArrayList<>();
		// Two review screens are filled from the same intent before either is sent, so the second
		// send meets an order that is already reviewed.
		for (int i = 0; i < 2; i++) {
			SubmitCommnetActivity review = Robolectric.buildActivity(SubmitCommnetActivity.class, intent).setup().get();
			rate(review, 5, R.id.health_score_bar, R.id.service_score_bar, R.id.facility_score_bar, R.id.location_score_bar);
			((TextView) review.findViewById(R.id.content)).setText("后山人少景美");
			reviews.add(review);
		}
		reviews.get(0).findViewById(R.id.title_btn_right).performClick();
		toast("评论成功");
		assertTrue(TicketService.getSingleton().getComments(503, 5032, 1, 1, 1, 100).data.list.stream().anyMatch(c -> c.content.equals("后山人少景美")));

		reviews.get(1).findViewById(R.id.title_btn_right).performClick();
		toast("您已点评过该订单");
		// The refusal toasts and leaves the second screen open.
		assertFalse(reviews.get(1).isFinishing());
	}

	private static ListView billList(Activity bill, int page) {
		// The pager's child at index page holds that tab's list: index 0 is spending, index 1 the
		// invite rewards.
		return ((ViewPager) bill.findViewById(R.id.bill_view_pager)).getChildAt(page).findViewById(R.id.bill_list_id);
	}

	@Test
	public void billsShowSpendingAndInviteRewardsOnTwoTabsAndLoadMore() {
		TestBackend.loggedIn();
		// Eleven paid tickets of 75 each give a first page of 10 rows shown as -75.00, then the
		// 11th after load more, after which the footer hides.
		for (int i = 0; i < 11; i++) {
			paid(ticketOrder(501, 5011, 1));
		}
		BillActivity bill = fromSelf(R.id.my_account_layout, BillActivity.class);
		ListView spending = billList(bill, 0);
		TestBackend.until(() -> rows(spending).getCount() == 10);
		assertEquals("-75.00", text(row(spending, 0), R.id.money));
		assertEquals("支付都江堰景区 成人票", text(row(spending, 0), R.id.reason));
		spending.findViewById(R.id.footer_content).performClick();
		TestBackend.until(() -> rows(spending).getCount() == 11);
		assertEquals(View.GONE, spending.findViewById(R.id.footer_content).getVisibility());

		bill.findViewById(R.id.invite_btn).performClick();
		ListView rewards = billList(bill, 1);
		TestBackend.until(() -> rows(rewards).getCount() == 1);
		// A new account's rewards tab holds only the registration reward of 20.00.
		assertEquals("+20.00", text(row(rewards, 0), R.id.money));
		assertEquals("新用户注册奖励", text(row(rewards, 0), R.id.reason));
	}

	@Test
	public void aFailedBillRefreshKeepsTheRowsAndClosesThePullHeader() {
		String tel = TestBackend.loggedIn();
		paid(ticketOrder(503, 5032, 1));
		BillActivity bill = Robolectric.buildActivity(BillActivity.class).setup().get();
		PageListView list = (PageListView) billList(bill, 0);
		TestBackend.until(() -> rows(list).getCount() == 1);
		// The stale login makes the refresh fail: the toast shows, the header returns to its idle
		// hint and the row stays.
		logIn(tel, false);
		list.startRefresh();
		toast("登录已失效，请重新登录");
		assertEquals("下拉刷新", text(list, R.id.header_hint));
		assertEquals(1, rows(list).getCount());
		// another login, without spending: the refresh empties the list and shows the empty tip
		TestBackend.loggedIn();
		// A new account has no spending, so the refresh leaves only the header and footer and
		// hides the list.
		list.startRefresh();
		TestBackend.until(() -> list.getVisibility() == View.GONE);
		assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());

		// spending shows a minus, a refund a plus, each with two decimals
		GetMyBillMoneyData refund = new GetMyBillMoneyData();
		// The adapter shows the amount negated, so spending of 75 prints -75.00 and a money of
		// -12.5 prints +12.50.
		refund.money = -12.5;
		assertEquals("+12.50", text(new ConsumeListAdapter(bill, Arrays.asList(refund)).getView(0, null, list), R.id.money));
		// in yuan on any device: a German one would format "12,50 €"
		Locale device = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("+12.50", text(new ConsumeListAdapter(bill, Arrays.asList(refund)).getView(0, null, list), R.id.money));
		} finally {
			// The default locale is restored in finally so that later tests format as before.
			Locale.setDefault(device);
		}
	}

	@Test
	public void favouritesListMineAndARowOpensTheHotel() {
		TestBackend.loggedIn();
		// Two favourites; the second one added is row 1, whose label gives the group price for 2
		// rooms.
		FavoriteService.getSingleton().addMyFavorite(app(), 102, 1021);
		FavoriteService.getSingleton().addMyFavorite(app(), 104, 1041);
		FavouriteActivity favourites = fromSelf(R.id.my_favourite_layout, FavouriteActivity.class);
		ListView list = favourites.findViewById(R.id.favourite_list_id);
		TestBackend.until(() -> list.getAdapter().getCount() == 2);
		View row = row(list, 1);
		assertEquals("2间成团价", text(row, R.id.tuan_num));
		// Clicking the row fetches the hotel before starting the detail, so the test waits for the
		// intent, which carries house 1041.
		list.performItemClick(row, 1, 1);
		TestBackend.until(() -> shadowOf(favourites).peekNextStartedActivity() != null);
		assertEquals(1041, ((GetHotData) next(favourites, HotelDetailActivity.class).getSerializableExtra("hotel")).houseId);

		// A new account has no favourites, so the empty layout replaces the list.
		TestBackend.loggedIn();
		FavouriteActivity none = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
		TestBackend.until(() -> View.VISIBLE == none.findViewById(R.id.empty_layout).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.favourite_list_id).getVisibility());
	}

	@Test
	public void swipingAFavouriteAndTappingDeleteRemovesItHereAndOnTheServer() {
		TestBackend.loggedIn();
		FavoriteService.getSingleton().addMyFavorite(app(), 103, 1031);
		FavoriteService.getSingleton().addMyFavorite(app(), 105, 1051);
		FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
		ListView list = favourites.findViewById(R.id.favourite_list_id);
		// Both adapter rows and both child views must exist before the swipe, since it aims at the
		// first child's position.
		TestBackend.until(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
		View first = list.getChildAt(0), delete = first.findViewById(R.id.holder);
		// a finger drags the row 400 px to the left
		float x = list.getWidth() - 10, y = first.getTop() + first.getHeight() / 2f;
		// Eleven events 16 ms apart: a down, nine moves of 40 px each and an up, ending 400 px
		// left of the start after 160 ms.
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, action, x - i * 40, y, 0));
		}
		// The row has slid open once its scroll equals the delete button's width.
		TestBackend.until(() -> first.getScrollX() > 0 && first.getScrollX() == delete.getWidth());
		delete.performClick();
		toast("删除成功");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, FavoriteService.getSingleton().getMyFavorites(app()).data.size());

		// one already gone on the server: the reason shows and the row stays until the next visit
		FavoriteService.getSingleton().deleteMyFavorite(app(), FavoriteService.getSingleton().getMyFavorites(app()).data.get(0).fid);
		// The remaining favourite was already deleted on the server, so its delete button toasts
		// that it no longer exists and the list keeps the row.
		row(list, 0).findViewById(R.id.holder).performClick();
		toast("收藏不存在");
		assertEquals(1, list.getAdapter().getCount());
	}
}
