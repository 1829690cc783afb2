/*
 * Robolectric tests that drive the ticket and restaurant screens the way a user would. Each test
 * opens a screen with TestBackend's open helper, taps its views, and then checks the text and
 * toasts it shows or the Intent it started next. The next screen is never launched for the test:
 * its Intent is read with next or started and passed to open by hand, and a screen's result is
 * handed back with receiveResult. The tests that get past the order step call TestBackend.loggedIn
 * first, because submitting without it only brings up the login dialog. The helpers at the end
 * build the Intents the app's own buttons send, fill the input dialogs, pick dates and search a
 * view tree for a label.
 */
package com.u6u.pzww.activity;

import static com.u6u.pzww.TestBackend.network;
import static com.u6u.pzww.TestBackend.next;
import static com.u6u.pzww.TestBackend.open;
import static com.u6u.pzww.TestBackend.tap;
import static com.u6u.pzww.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.u6u.pzww.MainActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.TestBackend;
import com.u6u.pzww.bo.GetQuoteByDayData;
import com.u6u.pzww.bo.SearchRestaurantData;
import com.u6u.pzww.bo.SearchTicketData;
import com.u6u.pzww.service.BillService;
import com.u6u.pzww.service.RestaurantService;
import com.u6u.pzww.service.TicketService;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Tickets and restaurants, from the home shortcuts to the order, its pay and the reservation. */
@RunWith(RobolectricTestRunner.class)
public class TicketJobsTest {
	/**
	 * Used wherever a string resource or a service call needs a Context outside any screen.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before every test, so each test reaches TestBackend through get() before its first
		// screen or service call.
		TestBackend.get();
	}

	@Test
	public void homeShortcutListsTicketsAndARowOpensItsDetail() {
		// setup() takes MainActivity through its whole start, so its tab children exist and
		// IndexActivity can be fetched by that tag.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity index = main.getLocalActivityManager().getActivity("IndexActivity");
		tap(index.findViewById(R.id.pin_ticket_btn_layout));
		// The Intent may have been recorded on the tab's parent or on the child itself, so started
		// checks both.
		PinTicketActivity screen = open(PinTicketActivity.class, started(main, index));
		ListView list = screen.findViewById(R.id.ticket_list_id);
		// The list loads in the background. Its adapter counts two positions beyond the data rows,
		// so three tickets make 3 + 2.
		TestBackend.until(() -> list.getAdapter().getCount() == 3 + 2);

		// Adapter position 2, extra positions included, is expected to be the 大熊猫繁育研究基地 ticket.
		list.performItemClick(null, 2, 2);
		SearchTicketData ticket = (SearchTicketData) next(screen, TicketDetailActivity.class).getSerializableExtra("ticket");
		assertEquals("大熊猫繁育研究基地", ticket.scenicSpot);
	}

	@Test
	public void ticketListWithoutNetworkShowsTheTipAndItsEmptyTipRetries() {
		// With the network off before the screen opens, the first load fails: the empty layout
		// shows and a toast gives the no-network tip.
		network(false);
		PinTicketActivity screen = open(PinTicketActivity.class, new Intent());
		View empty = screen.findViewById(R.id.empty_layout);
		TestBackend.until(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(screen.getString(R.string.no_network_tip), ShadowToast.getTextOfLatestToast());

		// Tapping the empty tip after the network is back reloads the list and hides the empty
		// layout again.
		network(true);
		tap(screen.findViewById(R.id.empty_tip));
		ListView list = screen.findViewById(R.id.ticket_list_id);
		TestBackend.until(() -> list.getAdapter().getCount() == 3 + 2);
		assertEquals(View.GONE, empty.getVisibility());
	}

	@Test
	public void detailShowsTheTicketAndBuyingATypeOpensItsOrder() {
		// ticket(0) comes from the same TicketService search that fills the list, so the detail
		// gets exactly what a tapped row would pass.
		TicketDetailActivity screen = open(TicketDetailActivity.class, new Intent().putExtra("ticket", ticket(0)));
		assertEquals("都江堰景区", text(screen, R.id.name));
		ListView types = screen.findViewById(R.id.recommend_list_view);
		assertEquals(2, types.getAdapter().getCount());

		// getView builds the second ticket type's row so its buy button can be clicked without
		// scrolling. The order expects the spot and type joined with 【】, price 40.00, ids 501/5012
		// and productType 1 for tickets.
		types.getAdapter().getView(1, null, types).findViewById(R.id.opt_btn).performClick();
		Intent order = next(screen, SubmitOrderActivity.class);
		assertEquals("都江堰景区【学生票】", order.getStringExtra("name"));
		assertEquals(40d, order.getDoubleExtra("price", 0), 0.001);
		assertEquals(501, order.getIntExtra("productId", 0));
		assertEquals(5012, order.getIntExtra("productDetailId", 0));
		assertEquals(1, order.getIntExtra("productType", 0));
	}

	@Test
	public void commentsHaveTabsAndLoadMoreAgainAndAgain() {
		TicketDetailActivity detail = open(TicketDetailActivity.class, new Intent().putExtra("ticket", ticket(1)));
		tap(detail.findViewById(R.id.comment_layout));
		ProductCommentActivity screen = open(ProductCommentActivity.class, next(detail, ProductCommentActivity.class));
		// The comment lists are private fields, so they are read through reflection.
		ListView all = ReflectionHelpers.getField(screen, "totalListView");
		// The first page holds ten comments, plus the two extra positions.
		TestBackend.until(() -> all.getAdapter().getCount() == 10 + 2);
		// Tab totals: 21 comments in all, of which 14 are recommended and 7 are to improve, and 14
		// + 7 = 21.
		assertEquals("21条", text(screen, R.id.total));
		assertEquals("14条", text(screen, R.id.recommend));
		assertEquals("7条", text(screen, R.id.enhance));
		// a load-more that failed gives back its page: the next one still brings rows 11-20
		network(false);
		tap(all.findViewById(R.id.footer_content));
		TestBackend.toast(app.getString(R.string.no_network_tip));
		network(true);
		// Each footer tap brings one more page. The second page fills rows 11-20, and the third
		// holds only the 21st comment.
		for (int rows : new int[] { 20, 21 }) {
			tap(all.findViewById(R.id.footer_content));
			TestBackend.until(() -> all.getAdapter().getCount() == rows + 2);
		}

		// The 改进 tab fills its own list with the 7 comments to improve.
		tap(screen.findViewById(R.id.enhance_layout));
		ListView enhance = ReflectionHelpers.getField(screen, "enhanceListView");
		TestBackend.until(() -> enhance.getAdapter().getCount() == 7 + 2);
	}

	@Test
	public void orderTicketsThenPay() {
		TestBackend.loggedIn();
		SubmitOrderActivity screen = open(SubmitOrderActivity.class, ticketOrder());
		// One tap raises the count from 1 to 2, so the total becomes 2 × 40.00 = 80.00. endsWith
		// lets the label put any prefix before the amount.
		tap(screen.findViewById(R.id.increase_num));
		assertTrue(text(screen, R.id.total_money).endsWith("80.00"));
		fill(screen, R.id.phone_layout, "13812345678");
		fill(screen, R.id.username_layout, "张三");
		fill(screen, R.id.card_layout, "51010119900101123X");
		tap(screen.findViewById(R.id.submit_btn));
		// Submitting goes to the server in the background, so the test waits until a screen has
		// been started.
		TestBackend.until(() -> shadowOf(screen).peekNextStartedActivity() != null);

		Intent pay = next(screen, PayOrderActivity.class);
		// The pay screen receives the payCoder from the order answer, together with the count and
		// ID number typed here.
		assertNotNull(pay.getStringExtra("payCoder"));
		assertEquals(2, pay.getIntExtra("num", 0));
		assertEquals("51010119900101123X", pay.getStringExtra("cardId"));
	}

	@Test
	public void theIdNumberBoxKeepsItsNumberKeyboardAndTakesAClosingX() {
		SubmitOrderActivity screen = open(SubmitOrderActivity.class, ticketOrder());
		// Tapping the ID row opens the input dialog, and its EditText is taken from the latest
		// dialog.
		tap(screen.findViewById(R.id.card_layout));
		EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.input);
		for (char c : "51010119900101123X".toCharArray()) {
			// Digits map onto consecutive key codes, for example '5' becomes KEYCODE_0 + 5 =
			// KEYCODE_5. The X is sent as KEYCODE_X with shift held, so it arrives upper case.
			int code = c == 'X' ? KeyEvent.KEYCODE_X : KeyEvent.KEYCODE_0 + c - '0';
			input.onKeyDown(code, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, c == 'X' ? KeyEvent.META_SHIFT_ON : 0));
		}
		// The box accepts the final X while its input type still reports TYPE_CLASS_NUMBER.
		assertEquals("51010119900101123X", input.getText().toString());
		assertEquals(InputType.TYPE_CLASS_NUMBER, input.getInputType());
	}

	@Test
	public void orderDialogsAndSubmitRefuseBadOrMissingFieldsAndNeedALogin() {
		SubmitOrderActivity screen = open(SubmitOrderActivity.class, ticketOrder());
		// Without a login, submit shows a dialog instead of a toast, and find looks for its
		// message among the dialog's views.
		tap(screen.findViewById(R.id.submit_btn));
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您还没有登录，请先登录"));

		TestBackend.loggedIn();
		// Each pair is a typed value and the toast it must bring: a 10-digit phone, a 17-character
		// ID number and a name of blanks.
		String[][] refusals = { { "1381234567", "手机号格式有误" }, { "51010119900101123", "身份证格式有误" }, { "  ", "姓名不能为空" } };
		int[] rows = { R.id.phone_layout, R.id.card_layout, R.id.username_layout };
		for (int i = 0; i < rows.length; i++) {
			Dialog dialog = fill(screen, rows[i], refusals[i][0]);
			assertEquals(refusals[i][1], ShadowToast.getTextOfLatestToast());
			// A refused value keeps its dialog open, so each one is dismissed by hand before the
			// next row is tried.
			assertTrue(dialog.isShowing());
			dialog.dismiss();
		}
		// With every field still empty, submit names the first missing one in the order phone,
		// name, ID number, and each pass fills in the field it just named.
		String[] missing = { "手机号不能为空", "姓名不能为空", "身份证不能为空" };
		// 23812345678 has the 11 digits the dialog accepts but does not start with 1. Only the
		// server refuses it, with the toast checked after the last submit.
		String[] values = { "23812345678", "张三", "51010119900101123X" };
		for (int i = 0; i < missing.length; i++) {
			tap(screen.findViewById(R.id.submit_btn));
			assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
			fill(screen, new int[] { R.id.phone_layout, R.id.username_layout, R.id.card_layout }[i], values[i]);
		}
		tap(screen.findViewById(R.id.submit_btn));
		TestBackend.toast("请输入正确的手机号码");
		// getNextStartedActivity also consumes the Intent, and null means the refused order opened
		// no pay screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void pickingADayReturnsItAndTheOrderPriceFollows() {
		SubmitOrderActivity order = open(SubmitOrderActivity.class, ticketOrder());
		// The count is raised to 2 before the date is picked, to check that the total still
		// multiplies after the day's price comes back.
		tap(order.findViewById(R.id.increase_num));
		tap(order.findViewById(R.id.date_layout));
		// The started Intent is kept so that receiveResult can match the quote screen's result to
		// this request.
		Intent request = next(order, TicketQuoteActivity.class);
		TicketQuoteActivity screen = open(TicketQuoteActivity.class, request);
		ListView days = screen.findViewById(R.id.pin_by_date_list_view);
		TestBackend.until(() -> days.getAdapter().getCount() > 0);
		// The first quoted day is today, because the quote list starts from today.
		assertEquals(LocalDate.now().toString(), ((GetQuoteByDayData) days.getItemAtPosition(0)).day);

		String title = text(screen, R.id.operation_bar_title);
		// The quote screen starts at the current month, and 'before' does not go back past it, so
		// the title stays the same.
		tap(screen.findViewById(R.id.before));
		assertEquals(title, text(screen, R.id.operation_bar_title));
		tap(screen.findViewById(R.id.next));
		// After 'next', the first entry is the first day of the following month, and the title
		// shows that month in yyyy-MM form followed by 月报价.
		LocalDate first = LocalDate.now().plusMonths(1).withDayOfMonth(1);
		TestBackend.until(() -> first.toString().equals(((GetQuoteByDayData) days.getItemAtPosition(0)).day));
		assertEquals(first.format(DateTimeFormatter.ofPattern("yyyy-MM")) + "月报价", text(screen, R.id.operation_bar_title));

		days.performItemClick(null, 0, 0);
		assertTrue(screen.isFinishing());
		shadowOf(order).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals(first.toString(), text(order, R.id.date));
		// The chosen day's price is 40.00, and the 2 tickets make 80.00.
		assertTrue(text(order, R.id.single_money).endsWith("40.00"));
		assertTrue(text(order, R.id.total_money).endsWith("80.00"));
	}

	@Test
	public void payIsRefusedUnpaidAndGoesToTheResultWhenPaid() {
		TestBackend.loggedIn();
		// payOrder places a real order first, here 2 tickets at 40.00, so the screen has a
		// payCoder the server knows.
		PayOrderActivity screen = open(PayOrderActivity.class, payOrder(501, 5012, 40, 2));
		// With no paid answer set up, the first pay attempt is answered as failed: the toast says
		// so and nothing opens.
		tap(screen.findViewById(R.id.submit_btn));
		TestBackend.toast("支付失败");
		assertNull(shadowOf(screen).getNextStartedActivity());

		// answerNextPayPaid makes the next PayTask answer a paid trade, so this tap goes on to the
		// result screen.
		PayTask.answerNextPayPaid();
		tap(screen.findViewById(R.id.submit_btn));
		TestBackend.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
		// The result screen is handed the amount paid, 2 × 40.00 = 80.00.
		assertTrue(next(screen, PayResultActivity.class).getStringExtra("money").endsWith("80.00"));
	}

	@Test
	public void payOfAnOrderPaidMeanwhileShowsTheStateMessage() {
		TestBackend.loggedIn();
		Intent intent = payOrder(503, 5032, 18, 1);
		BillService bills = BillService.getSingleton();
		// Asking for 18 of balance on an 18.00 order covers all of it, so voucherAll is yes.
		// sendPayVoucher then pays it from the balance before the screen ever opens.
		assertEquals("yes", bills.getPayInfo(app, 1, intent.getStringExtra("payCoder"), "18").data.voucherAll);
		assertEquals(1, bills.sendPayVoucher(app, intent.getStringExtra("payCoder")).data.status);

		PayOrderActivity screen = open(PayOrderActivity.class, intent);
		tap(screen.findViewById(R.id.submit_btn));
		// The screen's own pay attempt then finds nothing left to pay and shows the state message
		// the server sent.
		TestBackend.toast("订单已支付或已过期，无法支付");
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void homeShortcutListsRestaurantsAndAMealOpensItsDetail() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity index = main.getLocalActivityManager().getActivity("IndexActivity");
		tap(index.findViewById(R.id.pin_restaurant_btn_layout));
		PinRestaurantActivity screen = open(PinRestaurantActivity.class, started(main, index));
		ListView list = screen.findViewById(R.id.restaurant_list_id);
		// Two restaurants, plus the list's two extra positions.
		TestBackend.until(() -> list.getAdapter().getCount() == 2 + 2);

		// Each restaurant row holds its own list of meals. The row at adapter position 2 is built
		// to reach its inner list, and its second meal is clicked.
		ListView meals = list.getAdapter().getView(2, null, list).findViewById(R.id.restaurant_detail_list);
		assertEquals(2, meals.getAdapter().getCount());
		meals.performItemClick(null, 1, 1);
		Intent detail = next(screen, RestaurantDetailActivity.class);
		// Both the restaurant and the chosen meal travel to the detail screen as Serializable
		// extras.
		assertEquals("蜀九香火锅", ((SearchRestaurantData) detail.getSerializableExtra("restaurant")).name);
		assertEquals("火锅双人餐", ((SearchRestaurantData.MealInfo) detail.getSerializableExtra("meal")).mealType);
	}

	@Test
	public void mealDetailOpensPhotosCommentsMapPhoneAndTheReservation() {
		RestaurantDetailActivity screen = open(RestaurantDetailActivity.class, mealDetail());
		assertEquals("蜀九香火锅", text(screen, R.id.name));
		// The phone row shows the restaurant's number after the 餐厅电话 label.
		assertEquals("餐厅电话028-85556677", text(screen, R.id.phone_item));

		tap(screen.findViewById(R.id.picture));
		// Tapping the picture opens the image pager with the restaurant's one image url.
		assertEquals(1, next(screen, ImagePagerActivity.class).getStringArrayListExtra("image_urls").size());
		tap(screen.findViewById(R.id.comment_layout));
		Intent comments = next(screen, ProductCommentActivity.class);
		// Restaurant comments reuse the comment screen, with productType 2 for dining.
		assertEquals(602, comments.getIntExtra("productId", 0));
		assertEquals(2, comments.getIntExtra("productType", 0));
		tap(screen.findViewById(R.id.address_layout));
		assertNotNull(next(screen, LocationActivity.class).getSerializableExtra("locationInfo"));
		tap(screen.findViewById(R.id.phone_layout));
		// The phone row starts a dial Intent whose data is the number as a tel: URI.
		assertEquals("tel:028-85556677", shadowOf(screen).getNextStartedActivity().getDataString());
		tap(screen.findViewById(R.id.pin_right_now_btn));
		Intent order = next(screen, SubmitOrderActivity.class);
		// 立即拼单 orders the 火锅四人餐 (6021) with productType 2, even though the detail was opened from
		// the first meal of the list.
		assertEquals("蜀九香火锅【火锅四人餐】", order.getStringExtra("name"));
		assertEquals(6021, order.getIntExtra("productDetailId", 0));
		assertEquals(2, order.getIntExtra("productType", 0));
	}

	@Test
	public void detailsWithoutLocationOrPhotosSayNoLocationAndOpenNothing() {
		SearchTicketData ticket = ticket(0);
		// A latitude of 0 counts as no location, and null images count as no photos.
		ticket.lat = 0;
		ticket.imgs = null;
		TicketDetailActivity detail = open(TicketDetailActivity.class, new Intent().putExtra("ticket", ticket));
		tap(detail.findViewById(R.id.address_layout));
		assertEquals("景区位置信息不存在", ShadowToast.getTextOfLatestToast());
		tap(detail.findViewById(R.id.picture));
		assertNull(shadowOf(detail).getNextStartedActivity());

		Intent intent = mealDetail();
		SearchRestaurantData restaurant = (SearchRestaurantData) intent.getSerializableExtra("restaurant");
		// For a restaurant, a longitude of 0 is enough to count as no location, and an empty image
		// array counts as no photos.
		restaurant.lng = 0;
		restaurant.imgs = new String[0];
		RestaurantDetailActivity screen = open(RestaurantDetailActivity.class, intent.putExtra("restaurant", restaurant));
		tap(screen.findViewById(R.id.address_layout));
		assertEquals("餐厅位置信息不存在", ShadowToast.getTextOfLatestToast());
		tap(screen.findViewById(R.id.picture));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void reservingAMealSaysSoAndReturnsToTheHomeTab() {
		TestBackend.loggedIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Another tab is selected first, so that landing back on the home tab can be seen.
		main.selectTab(R.id.main_tab_self_menu);
		SubmitOrderActivity screen = open(SubmitOrderActivity.class, reservation());
		// A reservation (productType 2) hides the ID number row and labels the button 提交预约.
		assertEquals(View.GONE, screen.findViewById(R.id.card_layout).getVisibility());
		assertEquals("提交预约", text(screen, R.id.submit_btn));
		// A 6-digit phone is refused in its dialog, just as on the ticket order.
		Dialog dialog = fill(screen, R.id.phone_layout, "138123");
		assertEquals("手机号格式有误", ShadowToast.getTextOfLatestToast());
		dialog.dismiss();
		fill(screen, R.id.phone_layout, "13812345678");
		// pickDate goes through the real DatePickerDialog, and the date row then shows the day in
		// ISO form.
		LocalDate day = pickDate(screen, LocalDate.now().plusDays(3));
		assertEquals(day.toString(), text(screen, R.id.date));

		tap(screen.findViewById(R.id.submit_btn));
		TestBackend.toast("预约成功");
		// Running the main looper's pending work lets the screen finish after the success toast
		// and lets MainActivity switch its tab.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals(R.id.main_tab_index_menu, ((RadioGroup) main.findViewById(R.id.main_tab_radio_group)).getCheckedRadioButtonId());
	}

	@Test
	public void reservationRefusedByTheServerShowsItsMessage() {
		TestBackend.loggedIn();
		SubmitOrderActivity screen = open(SubmitOrderActivity.class, reservation());
		tap(screen.findViewById(R.id.submit_btn));
		// The phone is the only field a reservation checks for being empty before it is sent.
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		fill(screen, R.id.phone_layout, "13812345678");
		// Yesterday passes the screen but is refused by the server, so the screen stays open and
		// shows the server's message.
		pickDate(screen, LocalDate.now().minusDays(1));
		tap(screen.findViewById(R.id.submit_btn));
		TestBackend.toast("请选择正确的日期");
		assertFalse(screen.isFinishing());
	}

	// ---------- helpers ----------

	private static SearchTicketData ticket(int index) {
		// Reads the ticket list straight from the service, without a screen, so tests can build a
		// detail Intent from real data.
		return TicketService.getSingleton().searchTickets().data.get(index);
	}

	/** The intent TicketDetail's buy button sends for 都江堰景区's 学生票 (40.00). */
	private static Intent ticketOrder() {
		return new Intent().putExtra("name", "都江堰景区【学生票】").putExtra("price", 40d).putExtra("productId", 501)
				.putExtra("productDetailId", 5012).putExtra("productType", 1);
	}

	/** Orders tickets for tomorrow through the app's service; the intent SubmitOrder then sends to PayOrder. */
	private Intent payOrder(int productId, int productDetailId, double price, int num) {
		// Tomorrow is used so that the order day is neither in the past nor today.
		String date = LocalDate.now().plusDays(1).toString();
		String payCoder = TicketService.getSingleton().submitTicket(app, productId, productDetailId, num, date, "13812345678", "张三",
				"51010119900101123X").data.payCoder;
		// The extras are the ones the pay screen reads. name is only a label here and need not
		// match the product.
		return new Intent().putExtra("payCoder", payCoder).putExtra("productId", productId).putExtra("productDetailId", productDetailId)
				.putExtra("name", "门票").putExtra("num", num).putExtra("price", price).putExtra("date", date)
				.putExtra("phone", "13812345678").putExtra("username", "张三").putExtra("cardId", "51010119900101123X");
	}

	/** The intent a 蜀九香火锅 meal row sends to RestaurantDetail. */
	private static Intent mealDetail() {
		// Restaurant index 1 is 蜀九香火锅. Its first meal is passed as the chosen one.
		SearchRestaurantData restaurant = RestaurantService.getSingleton().searchRestaurants().data.get(1);
		return new Intent().putExtra("restaurant", restaurant).putExtra("meal", restaurant.items.get(0));
	}

	/** The intent RestaurantDetail's 立即拼单 sends for 蜀九香火锅's 火锅四人餐 (298.00). */
	private static Intent reservation() {
		return new Intent().putExtra("name", "蜀九香火锅【火锅四人餐】").putExtra("price", 298d).putExtra("productId", 602)
				.putExtra("productDetailId", 6021).putExtra("productType", 2);
	}

	/** The screen a tab child started: ActivityGroup children start screens through their parent. */
	private static Intent started(Activity main, Activity child) {
		// The parent is checked first. If it has no started Intent, the child may have started the
		// screen itself.
		Intent intent = shadowOf(main).getNextStartedActivity();
		return intent != null ? intent : shadowOf(child).getNextStartedActivity();
	}

	/** Opens a row's input dialog, types the text and confirms; returns the dialog. */
	private Dialog fill(Activity screen, int row, String value) {
		// Tapping the row opens its input dialog. The text is set, and 确定 is found by its label
		// because the button has no id the test uses.
		tap(screen.findViewById(row));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input)).setText(value);
		find(dialog.getWindow().getDecorView(), "确定").performClick();
		// The dialog is returned so the caller can check it is still showing after a refused
		// value, and dismiss it.
		return dialog;
	}

	private LocalDate pickDate(Activity screen, LocalDate day) {
		tap(screen.findViewById(R.id.date_layout));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so the month value is lowered by one. For example, March
		// (3) goes in as 2.
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The date listener's work is posted to the main looper, so it is run before the row is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return day;
	}

	/**
	 * Searches depth first in child order and returns the first TextView whose text equals the
	 * given one exactly, or null when none does.
	 */
	private static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
