/*
 * Drives the hotel booking screens under Robolectric against TestBackend's in-process services:
 * picking a date by month, setting rooms and visitors on SurePin, managing visitors, paying with
 * balance or Alipay, and the pay-result screen. Helpers seed data through the same service
 * singletons the screens call (visitors, bills, invited friends). Each test opens an activity,
 * taps views and waits with TestBackend.until for asynchronous loads. A flow between screens is
 * checked by reading the intent one activity started, building the next activity from it, and
 * feeding its result back with receiveResult.
 */
package com.u6u.pzww.activity;

import static com.u6u.pzww.TestBackend.network;
import static com.u6u.pzww.TestBackend.next;
import static com.u6u.pzww.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alipay.sdk.app.PayTask;
import com.u6u.pzww.R;
import com.u6u.pzww.TestBackend;
import com.u6u.pzww.bo.GetHotData;
import com.u6u.pzww.bo.GetMyVisitorData;
import com.u6u.pzww.bo.GetPayBillData;
import com.u6u.pzww.bo.GetPriceByDayData;
import com.u6u.pzww.service.BillService;
import com.u6u.pzww.service.MyService;
import com.u6u.pzww.service.SearchService;
import com.u6u.pzww.service.VisitorService;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A hotel pin's dates, rooms, visitors, bill, payment and result. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {
	/**
	 * The hotel id and house id are always passed as a pair to getHotelById, getPriceByDay and
	 * createBill, so every fixture refers to the same room type.
	 */
	private static final int HOTEL = 104, HOUSE = 1041;

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Taps a second or more after the previous tap, as the screens' guard needs (it reads real time). */
	private static void tap(View view) {
		// Zeroing the activity's lastClickTime makes this click look long after the previous one.
		// Without it, a second tap within the same test would fall inside the guard's interval.
		// ReflectionHelpers throws if the context has no such field.
		ReflectionHelpers.setField(view.getContext(), "lastClickTime", 0L);
		view.performClick();
	}

	private static boolean back(Activity activity) {
		// Calls onKeyDown directly rather than dispatching the event, so the boolean returned is
		// the activity's own answer: true means it consumed Back.
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		// Checks that the intent names the expected activity before opening it. A screen that
		// started the wrong target fails here instead of building this class from the wrong
		// extras.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return TestBackend.open(type, intent);
	}

	/** Taps a list row as the user does, once the list has laid it out. */
	private static void tapRow(ListView list, int position) {
		// performItemClick needs a laid-out child at that position. Lists filled asynchronously
		// have no children until their data arrives and a layout pass runs.
		TestBackend.until(() -> list.getChildCount() > position && list.getItemAtPosition(position) != null);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private static GetHotData hotel() {
		return SearchService.getSingleton().getHotelById(HOTEL, HOUSE).data;
	}

	/** The bookable days of the month `plus` months from now. */
	private static List<GetPriceByDayData> bookable(int plus) {
		// removeIf edits the returned list in place, leaving only the days isAvailable accepts.
		// Callers index into it, so a month with too few bookable days fails with an index error.
		List<GetPriceByDayData> days = SearchService.getSingleton().getPriceByDay("", 0, HOTEL, HOUSE, month(plus)).data;
		days.removeIf(day -> !day.isAvailable());
		return days;
	}

	private static String month(int plus) {
		// LocalDate.toString gives the ISO form yyyy-MM-dd, so the first seven characters are
		// yyyy-MM. This is the same prefix the day strings start with in showing.
		return LocalDate.now().plusMonths(plus).toString().substring(0, 7);
	}

	/** Waits for the price list to show the month `plus` months from now. */
	private static void showing(ListView list, int plus) {
		// Checks that row 0 belongs to the target month, not just that rows exist. Right after a
		// month change the adapter can still hold the previous month, and a count check alone
		// would pass too early.
		TestBackend.until(() -> list.getAdapter().getCount() > 0 && ((GetPriceByDayData) list.getAdapter().getItem(0)).day.startsWith(month(plus)));
	}

	private static int position(ListView list, String day) {
		// Searches the adapter rather than the children, so days scrolled off screen are found
		// too. A missing day fails with the day as the message.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((GetPriceByDayData) list.getAdapter().getItem(i)).day.equals(day)) {
				return i;
			}
		}
		throw new AssertionError(day);
	}

	private static GetMyVisitorData visitor(String name, int isDefault) {
		GetMyVisitorData visitor = new GetMyVisitorData();
		visitor.name = name;
		visitor.iDefault = isDefault;
		// The new visitor is taken as the last entry of getMyUsers rather than from createMyUser's
		// return. This relies on the backend appending new visitors at the end.
		VisitorService.getSingleton().createMyUser(app(), visitor);
		List<GetMyVisitorData> all = VisitorService.getSingleton().getMyUsers(app()).data;
		return all.get(all.size() - 1);
	}

	private static SurePinActivity surePin(GetPriceByDayData day) {
		SurePinActivity pin = TestBackend.open(SurePinActivity.class, new Intent().putExtra("hotel", hotel()).putExtra("getPriceByDayData", day));
		ListView rows = pin.findViewById(R.id.pin_list_view);
		// SurePin starts with exactly one date row, for the day passed in. Waiting for it means
		// the row's views exist before a test reads them.
		TestBackend.until(() -> rows.getChildCount() == 1);
		return pin;
	}

	/** A one-room bill made as SurePin makes it, and the intent SurePin then sends. */
	private static Intent bill(GetPriceByDayData day, int mid) {
		// info is a JSON array with one entry: the day, one room, payType 2, the single visitor id
		// and payMoney equal to the day's price. For example, a price of 300 gives "payMoney":300.
		// createBill returns the payCoder, and getPayBill then supplies the base and per-day data
		// that PayActivity expects as extras.
		String info = "[{\"useDay\":\"" + day.day + "\",\"nums\":1,\"payType\":2,\"myUser\":[" + mid + "],\"payMoney\":" + day.price + "}]";
		String payCoder = BillService.getSingleton().createBill(app(), HOTEL, HOUSE, 0, info).data.payCoder;
		GetPayBillData data = BillService.getSingleton().getPayBill(app(), payCoder).data;
		return new Intent(app(), PayActivity.class).putExtra("payCoder", payCoder).putExtra("base", data.base)
				.putExtra("data", (Serializable) data.data);
	}

	/** Ten friends register through the user's invite link: a balance of 20 (gift) + 10 x 10 (rewards). */
	private static void invitesTenFriends() {
		int uid = MyService.getSingleton().getLoginInfo(app()).uid;
		for (int i = 0; i < 10; i++) {
			// Each number is "136" plus nanoTime modulo 10^8, zero-padded to eight digits, so the
			// ten registrations get distinct numbers while nanoTime advances between calls.
			TestBackend.registerInvited("136" + String.format("%08d", System.nanoTime() % 100000000), uid);
		}
	}

	private static int receipt(String payCoder) {
		// Reads the backend's api.orders list by reflection and returns the receipt field of the
		// order with this payCoder. If none matches, it throws with the payCoder.
		for (Object order : (List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(TestBackend.get(), "api"), "orders")) {
			if (payCoder.equals(ReflectionHelpers.getField(order, "payCoder"))) {
				return ReflectionHelpers.getField(order, "receipt");
			}
		}
		throw new AssertionError(payCoder);
	}

	@Test
	public void choosePinByMonthMovesByMonthNeverBeforeNowAndNeedsALogin() {
		// Starts the backend without logging in, so the first date tap below meets a logged-out
		// user.
		TestBackend.get();
		ChoosePinByDateActivity choose = build(ChoosePinByDateActivity.class,
				new Intent(app(), ChoosePinByDateActivity.class).putExtra("hotel", hotel()));
		ListView list = choose.findViewById(R.id.pin_by_date_list_view);
		showing(list, 0);
		// The first page lists every day of the current month, so its count equals lengthOfMonth.
		assertEquals(LocalDate.now().lengthOfMonth(), list.getAdapter().getCount());
		assertEquals(month(0) + "月拼单", text(choose, R.id.operation_bar_title));
		View previous = choose.findViewById(R.id.before);
		// On the current month the previous button is disabled. The tap that follows must leave
		// the title unchanged.
		assertFalse(previous.isEnabled());
		tap(previous);
		assertEquals(month(0) + "月拼单", text(choose, R.id.operation_bar_title));
		tap(choose.findViewById(R.id.next));
		assertEquals(month(1) + "月拼单", text(choose, R.id.operation_bar_title));
		showing(list, 1);
		assertTrue(previous.isEnabled());
		tap(previous);
		showing(list, 0);
		assertFalse(previous.isEnabled());

		// logged out, a bookable date asks for a login
		GetPriceByDayData day = bookable(0).get(0);
		// Only the position matters to the list's click handling here, so a null view is passed.
		list.performItemClick(null, position(list, day.day), 0);
		assertEquals("您还没有登录，请先登录", TestBackend.alertText());
		// After logging in, the same row starts SurePin, carrying the picked day as the
		// getPriceByDayData extra.
		TestBackend.loggedIn();
		list.performItemClick(null, position(list, day.day), 0);
		Intent sure = next(choose, SurePinActivity.class);
		assertEquals(day.day, ((GetPriceByDayData) sure.getSerializableExtra("getPriceByDayData")).day);

		// three months on, the month's last days are past the quote horizon: unbookable, the status shows
		for (int i = 1; i <= 3; i++) {
			tap(choose.findViewById(R.id.next));
			showing(list, i);
		}
		// The last row is the month's last day, which the test expects to carry no quote.
		int last = list.getAdapter().getCount() - 1;
		list.performItemClick(null, last, last);
		assertEquals("选中日期的拼单无报价", toast());
		assertEquals("无报价", text(list.getAdapter().getView(last, null, list), R.id.tuan_status));
	}

	@Test
	public void surePinSetsRoomsAndInvoiceCreatesTheBillAndOpensPay() {
		TestBackend.loggedIn();
		// A default visitor (isDefault 1) is filled into the new date row without being picked.
		visitor("张三", 1);
		GetPriceByDayData day = bookable(1).get(0);
		SurePinActivity pin = surePin(day);
		View row = ((ListView) pin.findViewById(R.id.pin_list_view)).getChildAt(0);
		assertEquals("张三", text(row, R.id.visitor));
		View plus = row.findViewById(R.id.increase_num), minus = row.findViewById(R.id.decrease_num);
		assertFalse(minus.isEnabled());
		// plus turns disabled once the count reaches day.leaveMax. After that the remaining-rooms
		// tip reads zero.
		while (plus.isEnabled()) {
			plus.performClick();
		}
		assertEquals(String.valueOf(day.leaveMax), text(row, R.id.num));
		assertEquals("剩余0间", text(row, R.id.num_tip));
		// The total is rooms times price with two decimals; for example, 3 rooms at 200 end in
		// "600.00".
		assertTrue(text(pin, R.id.total_money).endsWith(day.leaveMax * day.price + ".00"));
		// minus enables plus again, and the plus tap that follows restores leaveMax rooms for the
		// bill.
		minus.performClick();
		assertTrue(plus.isEnabled());
		plus.performClick();

		RadioGroup invoice = pin.findViewById(R.id.bill_radio_group);
		// Child 1 of the invoice group asks for an invoice. receipt returns 1 for the created
		// order, showing that the choice reached the bill.
		invoice.getChildAt(1).performClick();
		tap(pin.findViewById(R.id.next_btn));
		// The bill is created asynchronously, so PayActivity starts only after the backend
		// answers.
		TestBackend.until(() -> shadowOf(pin).peekNextStartedActivity() != null);
		Intent pay = shadowOf(pin).getNextStartedActivity();
		List<GetPayBillData.HourseInfo> bills = (List<GetPayBillData.HourseInfo>) pay.getSerializableExtra("data");
		assertEquals(day.day, bills.get(0).useDay);
		assertEquals(day.leaveMax, bills.get(0).number);
		assertEquals(1, receipt(pay.getStringExtra("payCoder")));
	}

	@Test
	public void surePinNeedsAVisitorPerDateAddsDatesOnceAndDeletesWhileMoreThanOne() {
		TestBackend.loggedIn();
		List<GetPriceByDayData> days = bookable(1);
		SurePinActivity pin = surePin(days.get(0));
		ListView rows = pin.findViewById(R.id.pin_list_view);
		// With one date row the delete button is hidden, so the last date cannot be removed.
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.delete_btn).getVisibility());
		tap(pin.findViewById(R.id.next_btn));
		assertEquals("请完善入住人信息", toast());

		tap(pin.findViewById(R.id.add_btn));
		// The add button opens ChoosePinByDate for a result, flagged with isFromPin so the picker
		// returns a date instead of opening SurePin.
		IntentForResult add = shadowOf(pin).getNextStartedActivityForResult();
		assertTrue(add.intent.getBooleanExtra("isFromPin", false));
		ChoosePinByDateActivity choose = build(ChoosePinByDateActivity.class, add.intent);
		ListView list = choose.findViewById(R.id.pin_by_date_list_view);
		// The picker opens on the current month, while the days come from next month, so it must
		// move forward first.
		showing(list, 0);
		tap(choose.findViewById(R.id.next));
		showing(list, 1);
		// A date already on SurePin is refused with a toast, and the picker stays open; a new date
		// finishes it with a result.
		list.performItemClick(null, position(list, days.get(0).day), 0);
		assertEquals("已添加该入住日期", toast());
		assertFalse(choose.isFinishing());
		list.performItemClick(null, position(list, days.get(1).day), 0);
		assertTrue(choose.isFinishing());
		shadowOf(pin).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		TestBackend.until(() -> rows.getChildCount() == 2);
		assertEquals(days.get(1).day, text(rows.getChildAt(1), R.id.date));
		// The tip counts rows against a maximum of 10.
		assertEquals("最多可添加10个，已添加2个", text(pin, R.id.add_tip));

		// Deleting row 0 leaves the added date as the only row, and the delete button hides again.
		rows.getChildAt(0).findViewById(R.id.delete_btn).performClick();
		TestBackend.until(() -> rows.getChildCount() == 1);
		assertEquals(days.get(1).day, text(rows.getChildAt(0), R.id.date));
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.delete_btn).getVisibility());
		assertEquals("最多可添加10个，已添加1个", text(pin, R.id.add_tip));
	}

	@Test
	public void selectedVisitorsShowOnTheirDateRow() {
		TestBackend.loggedIn();
		// Both visitors are non-default, so the row starts with an empty visitor field.
		visitor("李四", 0);
		GetMyVisitorData wang = visitor("王五", 0);
		SurePinActivity pin = surePin(bookable(1).get(0));
		View row = ((ListView) pin.findViewById(R.id.pin_list_view)).getChildAt(0);
		assertEquals("", text(row, R.id.visitor));
		row.findViewById(R.id.visitor_layout).performClick();
		IntentForResult choose = shadowOf(pin).getNextStartedActivityForResult();
		SelectVisitorActivity select = build(SelectVisitorActivity.class, choose.intent);
		ListView list = select.findViewById(R.id.visitor_list_id);
		// Each tapRow toggles that visitor's checkbox. The chosen names come back joined by a
		// comma in list order.
		tapRow(list, 0);
		tapRow(list, 1);
		assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.check_visitor)).isChecked());
		tap(select.findViewById(R.id.select_btn));
		assertTrue(select.isFinishing());
		shadowOf(pin).receiveResult(choose.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		TestBackend.until(() -> text(row, R.id.visitor).equals("李四,王五"));

		// one of them removed elsewhere: the order's refusal shows
		VisitorService.getSingleton().delMyUser(app(), wang.mid);
		// The visitor was deleted behind the screen's back, so the order request is refused and
		// its message is shown as a toast.
		tap(pin.findViewById(R.id.next_btn));
		TestBackend.toast("入住人不存在，请重新选择");
	}

	@Test
	public void manageListsVisitorsAndASwipedRowDeletes() {
		TestBackend.loggedIn();
		// 赵六 is added first and 钱七 second as the default, so rows 0 and 1 follow that order and
		// only row 1 shows default_flag.
		visitor("赵六", 0);
		visitor("钱七", 1);
		VisitorManageActivity manage = build(VisitorManageActivity.class, new Intent(app(), VisitorManageActivity.class));
		ListView list = manage.findViewById(R.id.visitor_list_id);
		TestBackend.until(() -> list.getChildCount() == 2);
		assertEquals("住客姓名：赵六", text(list.getChildAt(0), R.id.name_item));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.default_flag).getVisibility());
		// holder is the row's delete control revealed by a swipe; clicking it deletes through the
		// service, then the list reloads.
		list.getChildAt(0).findViewById(R.id.holder).performClick();
		TestBackend.until(() -> "删除成功".equals(toast()) && list.getChildCount() == 1);
		assertEquals("住客姓名：钱七", text(list.getChildAt(0), R.id.name_item));

		// Back is consumed and the activity returns RESULT_OK with the remaining visitors as
		// visitorList.
		assertTrue(back(manage));
		assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
		assertEquals(1, ((List<?>) shadowOf(manage).getResultIntent().getSerializableExtra("visitorList")).size());
	}

	@Test
	public void addedVisitorNeedsANameAndComesBackAsDefault() {
		TestBackend.loggedIn();
		VisitorManageActivity manage = build(VisitorManageActivity.class, new Intent(app(), VisitorManageActivity.class));
		tap(manage.findViewById(R.id.title_btn_right));
		IntentForResult add = shadowOf(manage).getNextStartedActivityForResult();
		EditVisitorActivity edit = build(EditVisitorActivity.class, add.intent);
		// Saving with an empty name is refused with a toast, and the screen stays open.
		tap(edit.findViewById(R.id.title_btn_right));
		assertEquals("请输入住客姓名", toast());
		((EditText) edit.findViewById(R.id.visitor_name)).setText("孙八");
		((CheckBox) edit.findViewById(R.id.set_default)).setChecked(true);
		tap(edit.findViewById(R.id.title_btn_right));
		// The save is asynchronous, so the screen finishes only after the backend answers.
		TestBackend.until(edit::isFinishing);
		assertEquals("添加成功", toast());
		// An empty result intent is passed, so the list on the manage screen must come from its
		// own reload.
		shadowOf(manage).receiveResult(add.intent, shadowOf(edit).getResultCode(), new Intent());
		ListView list = manage.findViewById(R.id.visitor_list_id);
		TestBackend.until(() -> list.getChildCount() == 1);
		// No phone was entered, so the row shows the unknown placeholder.
		assertEquals("联系方式：未知", text(list.getChildAt(0), R.id.phone_item));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.default_flag).getVisibility());
	}

	@Test
	public void editedVisitorIsSavedAndTheListReloads() {
		TestBackend.loggedIn();
		visitor("孙九", 1);
		VisitorManageActivity manage = build(VisitorManageActivity.class, new Intent(app(), VisitorManageActivity.class));
		ListView list = manage.findViewById(R.id.visitor_list_id);
		// Tapping a row opens the edit screen prefilled with that visitor's name and default flag.
		tapRow(list, 0);
		IntentForResult open = shadowOf(manage).getNextStartedActivityForResult();
		EditVisitorActivity edit = build(EditVisitorActivity.class, open.intent);
		assertEquals("孙九", text(edit, R.id.visitor_name));
		assertTrue(((CheckBox) edit.findViewById(R.id.set_default)).isChecked());
		((EditText) edit.findViewById(R.id.visitor_name)).setText("孙十");
		((CheckBox) edit.findViewById(R.id.set_default)).setChecked(false);
		tap(edit.findViewById(R.id.title_btn_right));
		TestBackend.until(edit::isFinishing);
		assertEquals("修改成功", toast());
		// The edit result makes the manage screen reload. The renamed visitor is no longer
		// default, so default_flag hides.
		shadowOf(manage).receiveResult(open.intent, shadowOf(edit).getResultCode(), new Intent());
		TestBackend.until(() -> text(list.getChildAt(0), R.id.name_item).equals("住客姓名：孙十"));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.default_flag).getVisibility());
	}

	@Test
	public void alipayAnswersUnpaidUnlessTheTestSetsItPaidBalanceIsClamped() {
		TestBackend.loggedIn();
		// Day index 2 of next month keeps this bill apart from the ones other tests create.
		GetPriceByDayData day = bookable(1).get(2);
		PayActivity pay = build(PayActivity.class, bill(day, visitor("吴一", 0).mid));
		// With no invites, the test expects a balance of 20.
		assertTrue(text(pay, R.id.total_balance).contains("20.00"));
		((CheckBox) pay.findViewById(R.id.balance_switch)).setChecked(true);
		((EditText) pay.findViewById(R.id.use_balance)).setText(".");
		assertTrue(text(pay, R.id.total_money).endsWith(day.price + ".00"));
		((EditText) pay.findViewById(R.id.use_balance)).setText("50");
		assertEquals("20.0", text(pay, R.id.use_balance));
		assertTrue(text(pay, R.id.total_money).endsWith((day.price - 20) + ".00"));

		// Without answerNextPayPaid the Alipay call answers unpaid, so a failure toast shows and
		// no result screen starts.
		tap(pay.findViewById(R.id.pay_btn));
		TestBackend.toast("支付失败");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PayActivity");
		// the order went to Alipay signed with the key the replacement generated
		assertTrue(logs.get(logs.size() - 1).msg.matches(".*&total_fee=\"" + (day.price - 20) + ".00\".*&sign=\"[^\"]{100,}\".*"));
		assertEquals(null, shadowOf(pay).getNextStartedActivity());
		// Once the next answer is paid, the result screen's money extra holds the full bill price,
		// not the amount paid through Alipay.
		PayTask.answerNextPayPaid();
		tap(pay.findViewById(R.id.pay_btn));
		TestBackend.until(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent result = next(pay, PayResultActivity.class);
		assertTrue(result.getStringExtra("money").endsWith(day.price + ".00"));
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void aGermanPhoneShowsTheBillInYuanAndTakesTheBalance() {
		TestBackend.loggedIn();
		GetPriceByDayData day = bookable(1).get(2);
		PayActivity pay = build(PayActivity.class, bill(day, visitor("周四", 0).mid));
		assertEquals("¥" + day.price + ".00", text(pay, R.id.total_money));
		((CheckBox) pay.findViewById(R.id.balance_switch)).setChecked(true);
		((EditText) pay.findViewById(R.id.use_balance)).setText("5");
		assertEquals("¥" + (day.price - 5) + ".00", text(pay, R.id.total_money));
	}

	@Test
	public void balanceCoveringTheBillPaysItAndAChangedBillShowsTheDialog() {
		TestBackend.loggedIn();
		// The invites raise the balance to 120, above the bill.
		invitesTenFriends();
		GetPriceByDayData day = bookable(1).get(3);
		PayActivity pay = build(PayActivity.class, bill(day, visitor("郑二", 0).mid));
		assertTrue(text(pay, R.id.total_balance).contains("120.00"));
		((CheckBox) pay.findViewById(R.id.balance_switch)).setChecked(true);
		((EditText) pay.findViewById(R.id.use_balance)).setText("500");
		assertEquals(day.price + ".0", text(pay, R.id.use_balance));
		assertTrue(text(pay, R.id.total_money).endsWith("0.00"));
		// A zero remainder is paid from the balance alone, and the result screen opens directly.
		tap(pay.findViewById(R.id.pay_btn));
		TestBackend.until(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent result = shadowOf(pay).getNextStartedActivity();
		PayResultActivity payResult = build(PayResultActivity.class, result);
		assertTrue(text(payResult, R.id.pay_money_tip).startsWith("本次支付总金额："));
		assertTrue(text(payResult, R.id.pay_money_tip).endsWith(day.price + ".00"));
		GetPayBillData paid = BillService.getSingleton().getPayBill(app(), pay.getIntent().getStringExtra("payCoder")).data;
		assertEquals("已支付", paid.data.get(0).errorStr);
		// The voucher left is 120 minus the price, for example 20 after a bill of 100.
		assertEquals(120 - day.price, paid.base.voucher, 0.001);

		// The bill is already paid, so a second attempt is refused with an alert.
		tap(pay.findViewById(R.id.pay_btn));
		assertEquals("支付失败，拼单状态已发生变化", TestBackend.alertText());
	}

	@Test
	public void payResultSwallowsBackAndEitherButtonClosesIt() {
		TestBackend.get();
		// The money extra is shown verbatim after the tip's prefix.
		Intent intent = new Intent(app(), PayResultActivity.class).putExtra("money", "￥99.00");
		PayResultActivity result = build(PayResultActivity.class, intent);
		assertEquals("本次支付总金额：￥99.00", text(result, R.id.pay_money_tip));
		// Back is consumed and the screen stays open; only its buttons close it.
		assertTrue(back(result));
		assertFalse(result.isFinishing());
		tap(result.findViewById(R.id.go_on_btn));
		// The main looper must run before the broadcast is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.u6u.pzww.FORWARD_TO_PIN_ACTION", shadowOf(app()).getBroadcastIntents().get(0).getAction());
		assertTrue(result.isFinishing());

		PayResultActivity again = build(PayResultActivity.class, intent);
		// The view-pin button opens MyPinActivity and finishes the result screen.
		tap(again.findViewById(R.id.view_pin_btn));
		next(again, MyPinActivity.class);
		assertTrue(again.isFinishing());
	}

	@Test
	public void selectVisitorSurvivesAManageResultWithoutAList() {
		TestBackend.loggedIn();
		visitor("冯三", 0);
		SelectVisitorActivity select = build(SelectVisitorActivity.class, new Intent(app(), SelectVisitorActivity.class));
		ListView list = select.findViewById(R.id.visitor_list_id);
		// Row 0 is checked, so the list holds a selection before the Enter key below.
		tapRow(list, 0);
		// the hint row below the visitors is no visitor: a keyboard's Enter on it picks nothing
		list.requestFocus();
		list.setSelection(1);
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// The title's right button opens the manage screen for a result.
		tap(select.findViewById(R.id.title_btn_right));
		IntentForResult open = shadowOf(select).getNextStartedActivityForResult();
		// With the network off, the manage screen's first load fails and shows the no-network
		// toast.
		network(false);
		VisitorManageActivity manage = build(VisitorManageActivity.class, open.intent);
		TestBackend.toast(app().getString(R.string.no_network_tip));
		// an add succeeded, the reload did not
		tap(manage.findViewById(R.id.title_btn_right));
		// The add reports RESULT_OK, so manage reloads, and that reload fails while still offline.
		shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		back(manage);
		network(true);
		// The manage result may carry no visitorList. Select must cope with that and show its
		// empty layout rather than fail.
		shadowOf(select).receiveResult(open.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
		assertEquals(View.VISIBLE, select.findViewById(R.id.empty_layout).getVisibility());
	}
}
