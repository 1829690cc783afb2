/*
 * Lets a user set quantity, date and phone, plus ID card and name for tickets, then submits either
 * a ticket order or a reservation. The intent extras read in onCreate fix the name, price, product
 * ids and type before either init method runs. productType 1 sends date choice to
 * TicketQuoteActivity and submission to TicketService; any other value uses a local date picker
 * and RestaurantService, and only type 2 hides the card and name rows. numView's text is the only
 * store of the quantity, and price can be replaced by a chosen day's discount price. Submissions
 * run in AsyncTasks that show a progress dialog, check the network, call the service, then report
 * an error, open PayOrderActivity or broadcast a return to the index.
 */
package com.u6u.pzww.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.bo.GetQuoteByDayData;
import com.u6u.pzww.service.MyService;
import com.u6u.pzww.service.RestaurantService;
import com.u6u.pzww.service.TicketService;
import com.u6u.pzww.service.response.SubmitTicketResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.CustomDialog;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.TopMenuBar;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 提交订单页面
 */
public class SubmitOrderActivity extends BaseActivity {
	//响应前往选择日期的请求码  
	private static final int FORWARD_TO_CHOOSE_DATE_REQUEST_CODE = 1;

	//产品名称
	private String name;
	//价格
	private double price;
	//产品类型
	private int productType;
	//产品ID
	private int productId;
	//产品详情ID
	private int productDetailId;
	
	/**
	 * Starts at 0 so the first click always passes the one-second check in onClick; only views
	 * using this activity as listener are throttled, not the count buttons.
	 */
	private long lastClickTime = 0; //上一次点击的时间
	private NumberFormat currency = null; //货币输出格式
	
	//名称
	private TextView nameView;
	//单价
	private TextView singleMoneyView;
	//减
	private Button decreaseBtn;
	//数量
	private TextView numView;
	//加
	private Button increaseBtn;
	//合计
	private TextView totalMoneyView;
	//日期
	private TextView dateView;
	//手机号码
	private TextView phoneView;
	//身份证号码
	private TextView cardView;
	//姓名
	private TextView usernameView;
	//对话框
	private Dialog inputDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag = "SubmitOrderActivity";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_order);
		
		// Prices are always shown in yuan with exactly two decimals, whatever the device locale,
		// e.g. 12.5 becomes ¥12.50.
		currency = NumberFormat.getCurrencyInstance(Locale.CHINA);  
		currency.setMinimumFractionDigits(2);
		currency.setMaximumFractionDigits(2);

		name = getIntent().getStringExtra("name");
		// A missing price defaults to 0, so the unit price and total would both show ¥0.00.
		price = getIntent().getDoubleExtra("price", 0D);
		productId = getIntent().getIntExtra("productId", 0);
		productDetailId = getIntent().getIntExtra("productDetailId", 0);
		// A missing type reads as 0, which matches neither 1 nor 2: title "提交预约", card and name
		// rows shown, and submission goes through the reservation path.
		productType = getIntent().getIntExtra("productType", 0);
		
		// Both init methods read productType and the other extras, so the extras must be read
		// first.
		initTitleBar();
		initPageContent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "提交订单");
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "提交订单");
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed date choice is handled; a cancelled quote screen leaves the date and
		// price unchanged.
		if (requestCode == FORWARD_TO_CHOOSE_DATE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			GetQuoteByDayData item = (GetQuoteByDayData) data.getSerializableExtra("item"); //日期报价
			// Replacing price means later totals in updateCount and the price sent to
			// PayOrderActivity use the day's discount price; e.g. discountPrice 45 with a quantity
			// of 3 shows a total of ¥135.00.
			price = item.discountPrice;
			singleMoneyView.setText(currency.format(price));
			totalMoneyView.setText(currency.format(price * Integer.valueOf(numView.getText().toString())));
			dateView.setText(item.day);
		}
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle(productType == 1 ? "提交订单" : "提交预约");

		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		// setCompoundDrawables draws nothing unless the drawable already has bounds, so its
		// intrinsic size is set first.
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);

		topMenuBar.hideRightButton();
	}

	/**
	 * 初始化页面内容
	 */
	private void initPageContent() {
		nameView = (TextView) findViewById(R.id.name);
		nameView.setText(name);
		singleMoneyView = (TextView) findViewById(R.id.single_money);
		singleMoneyView.setText(currency.format(price));
		decreaseBtn = (Button) findViewById(R.id.decrease_num);
		// The count buttons use their own listener, so they bypass the click throttle in onClick.
		decreaseBtn.setOnClickListener(updateCountListener);
		numView = (TextView) findViewById(R.id.num);
		increaseBtn = (Button) findViewById(R.id.increase_num);
		increaseBtn.setOnClickListener(updateCountListener);
		totalMoneyView = (TextView) findViewById(R.id.total_money);
		// The total starts at one unit's price, matching a quantity of one.
		totalMoneyView.setText(currency.format(price));
		
		// Today's date is written as yyyy-MM-dd, the form showDatePickerDialog parses back with
		// its regex.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		dateView = (TextView) findViewById(R.id.date);
		dateView.setText(sdf.format(new Date()));
		findViewById(R.id.date_layout).setOnClickListener(this);
		
		phoneView = (TextView) findViewById(R.id.phone);
		findViewById(R.id.phone_layout).setOnClickListener(this);

		LinearLayout cardLayout = (LinearLayout) findViewById(R.id.card_layout);
		cardView = (TextView) findViewById(R.id.card);
		LinearLayout usernameLayout = (LinearLayout) findViewById(R.id.username_layout);
		usernameView = (TextView) findViewById(R.id.username);
		Button submitBtn = (Button) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
		if (productType == 2) { //预约
			cardLayout.setVisibility(View.GONE);
			usernameLayout.setVisibility(View.GONE);
			submitBtn.setText("提交预约");
		} else {
			cardLayout.setVisibility(View.VISIBLE);
			// Card and name rows get a click handler only when visible.
			cardLayout.setOnClickListener(this);
			usernameLayout.setVisibility(View.VISIBLE);
			usernameLayout.setOnClickListener(this);
			submitBtn.setText("提交订单");
		}
	}
	
	private View.OnClickListener updateCountListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.increase_num) {
				updateCount(true);
			} else {
				updateCount(false);
			}
		}
	};

	/**
	 * 更新数量
	 * @param isIncrease
	 */
	private void updateCount(boolean isIncrease) {
		// The quantity is read back from the displayed text on every click rather than kept in a
		// field.
		int count = Integer.parseInt(numView.getText().toString());
		if (isIncrease) {
			// Any increase takes the count to at least 2, so decreasing is allowed again.
			decreaseBtn.setEnabled(true);
			
			numView.setText(String.valueOf(++count));
			totalMoneyView.setText(currency.format(price * count));
		} else {
			numView.setText(String.valueOf(--count));
			totalMoneyView.setText(currency.format(price * count));
			// Disabling at 1 stops the count going below one via the buttons; e.g. 2 becomes 1,
			// the total equals price, and the button greys out.
			if (count <= 1) {
				decreaseBtn.setEnabled(false);
			}
		}
	}
	
	/**
	 * 弹出输入对话框
	 * @param type 类型
	 */
	private void showInputDialog(final int type) {
		// type 0 edits the phone, 1 the ID card, and any other value the name.
		final CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(context);
		View contentView = LayoutInflater.from(context).inflate(R.layout.view_input_dialog, null);
		
		final EditText inputView = (EditText) contentView.findViewById(R.id.input);
		if (type == 0) {
			inputView.setHint("请输入手机号");
			// Length filters cap typing at 11, 18 or 20 characters; the confirm handler then
			// requires exactly 11 or 18 for phone and card.
			inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
			inputView.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if (type == 1) {
			inputView.setHint("请输入身份证号码");
			inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
			// The key listener limits the card to digits and X/x; setRawInputType then asks for a
			// numeric keyboard without replacing that key listener, as setInputType would.
			inputView.setKeyListener(DigitsKeyListener.getInstance("0123456789Xx"));
			inputView.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			inputView.setHint("请输入姓名");
			inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			inputView.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable edit) {
				// Keeps the confirm button enabled only while the field is non-empty.
				if (edit.toString().length() > 0) {
					dialogBuilder.getPositiveButton().setEnabled(true);
				} else {
					dialogBuilder.getPositiveButton().setEnabled(false);
				}
			}
		});
		
		String title = "手机号";
		if (type == 1) {
			title = "身份证";
		} else if (type == 2) {
			title = "姓名";
		}

		inputDialog = dialogBuilder.setTitle(title).setContentView(contentView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Text is trimmed first, so a name of only spaces fails the empty check.
				String text = inputView.getText().toString().trim();
				if (type == 0) {
					// On invalid input the handler returns before dismiss, so only a stored value
					// closes the dialog; e.g. a 10-digit phone shows the format tip.
					if (text.length() != 11) {
						showTipMsg("手机号格式有误");
						return;
					}
					phoneView.setText(text);
				} else if (type == 1) {
					if (text.length() != 18) {
						showTipMsg("身份证格式有误");
						return;
					}
					cardView.setText(text);
				} else {
					if (text.length() == 0) {
						showTipMsg("姓名不能为空");
						return;
					}
					usernameView.setText(text);
				}
				inputDialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				inputDialog.dismiss();
			}
		}).create();
		
		// Prefills the field with the current value for the chosen type; setText fires the
		// watcher, and the explicit setEnabled below also covers the empty case, where the watcher
		// never runs.
		String text = phoneView.getText().toString().trim();
		if (type == 1) {
			text = cardView.getText().toString().trim();
		} else if (type == 2) {
			text = usernameView.getText().toString().trim();
		}
		boolean sureButtonStatus = false;
		if (text != null && !text.equals("")) {
			inputView.setText(text); //输入内容
			sureButtonStatus = true;
		}
		dialogBuilder.getPositiveButton().setEnabled(sureButtonStatus); //确定按钮状态
		inputDialog.show();
	}
	
	/**
	 * 日期选择弹窗
	 */
	private void showDatePickerDialog() {
		// Matches the yyyy-MM-dd text; if it fails, the picker opens on the fixed fallback of year
		// 1990, month 0, day 1.
		Pattern pattern = Pattern.compile("^(\\d+)-(\\d+)-(\\d+)$"); //日期格式
		Matcher match = pattern.matcher(dateView.getText().toString());

		int year = 1990;
		int month = 0;
		int day = 1;
		if (match.find()) { //匹配
			year = Integer.valueOf(match.group(1));
			// DatePicker months run 0 to 11, so a middle group of 3 becomes 2.
			month = Integer.valueOf(match.group(2)) - 1;
			day = Integer.valueOf(match.group(3));
		}

		DatePickerDialog dialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is 0-based, so 1 is added back before writing the text.
				dateView.setText(year + "-" + CommonUtils.formatNum(monthOfYear + 1) + "-" + CommonUtils.formatNum(dayOfMonth));
			}
		}, year, month, day);
		dialog.show();
	}
	
	/**
	 * 提交票订单
	 */
	private void submitTicket() {
		// Checks run phone, name, then card, and the first empty one shows a tip and stops;
		// formats were already checked in the input dialog.
		String phone = phoneView.getText().toString().trim();
		if (phone.equals("")) {
			showTipMsg("手机号不能为空");
			return;
		}
		String username = usernameView.getText().toString().trim();
		if (username.equals("")) {
			showTipMsg("姓名不能为空");
			return;
		}
		String cardId = cardView.getText().toString().trim();
		if (cardId.equals("")) {
			showTipMsg("身份证不能为空");
			return;
		}
		new SubmitTicketTask(Integer.valueOf(numView.getText().toString()), dateView.getText().toString(), phone, username, cardId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * 提交预约
	 */
	private void submitRestaurant() {
		String phone = phoneView.getText().toString().trim();
		if (phone.equals("")) {
			showTipMsg("手机号不能为空");
			return;
		}
		// A reservation needs only the phone; quantity and date are taken as displayed.
		new SubmitRestaurantTask(Integer.valueOf(numView.getText().toString()), dateView.getText().toString(), phone).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void onClick(View v) {
		long currentTime = System.currentTimeMillis();
		// Clicks within 1000 ms of the last accepted click are ignored, and lastClickTime moves
		// only on an accepted click, so repeated taps cannot send duplicate submissions.
		if (currentTime - lastClickTime >= 1000) { //是否快速点击事件
			lastClickTime = currentTime;
			
			switch (v.getId()) {
			case R.id.title_btn_left:
				back();
				break;
			case R.id.phone_layout:
				showInputDialog(0);
				break;
			case R.id.date_layout:
				// Ticket dates come from the quote screen, which can change price; other types
				// pick a date locally and keep the price.
				if (productType == 1) {
					Intent intent = new Intent(context, TicketQuoteActivity.class);
		        	intent.putExtra("productId", productId);
		        	intent.putExtra("productDetailId", productDetailId);
		        	intent.putExtra("productType", productType);
		        	startActivityForResult(intent, FORWARD_TO_CHOOSE_DATE_REQUEST_CODE);
				} else {
					showDatePickerDialog();
				}
				break;
			case R.id.username_layout:
				showInputDialog(2);
				break;
			case R.id.card_layout:
				showInputDialog(1);
				break;
			case R.id.submit_btn:
				// Submission requires stored login info; otherwise the login tip is shown and
				// nothing is sent.
				if (MyService.getSingleton().getLoginInfo(context) != null) {
					if (productType == 1) {
						submitTicket();
					} else {
						submitRestaurant();
					}
				} else {
					CommonUtils.showLoginTip(this);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 提交票订单
	 */
	class SubmitTicketTask extends AsyncTask<Void, Void, SubmitTicketResult> {

		/**
		 * Written in doInBackground and read in onPostExecute to tell "offline" apart from
		 * "request failed".
		 */
		private boolean isNetworkAvailable = false;

		private int num;
		private String date;
		private String phone;
		private String username;
		private String cardId;

		private CustomProgressDialog dialog = null;

		public SubmitTicketTask(int num, String date, String phone, String username, String cardId) {
			this.num = num;
			this.date = date;
			this.phone = phone;
			this.username = username;
			this.cardId = cardId;
		}

		@Override
		protected void onCancelled() {
			// Also called from onPostExecute to close the progress dialog; setting it to null
			// makes a second call do nothing.
			if (dialog != null && isValidContext(context) && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			if (isValidContext(context)) {
				// No progress dialog is created if the context is no longer valid, and the null
				// check in onCancelled covers that case.
				dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
				dialog.setCancelable(true);
			}
		}

		@Override
		protected SubmitTicketResult doInBackground(Void... params) {
			SubmitTicketResult result = null;
			// The network check runs on the background thread; when offline, result stays null
			// without calling the service.
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				result = TicketService.getSingleton().submitTicket(context, productId, productDetailId, num, date, phone, username, cardId);
			}
			return result;
		}

		@Override
		protected void onPostExecute(SubmitTicketResult result) {
			onCancelled();

			// Failure is reported in order: no network, null result, outer status not 1, then
			// inner data status not 1; only when both statuses equal 1 does the order proceed.
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
			} else if (result.status != 1) {
				showTipMsg(result.msg);
			} else {
				if (result.data.status != 1) {
					showTipMsg(result.data.msg);
				} else {
					// The payment screen gets the server's payCoder plus every submitted field and
					// the current price; this activity stays on the back stack.
					Intent intent = new Intent(context, PayOrderActivity.class);
					intent.putExtra("payCoder", result.data.payCoder);
					intent.putExtra("productId", productId);
					intent.putExtra("productDetailId", productDetailId);
					intent.putExtra("name", name);
					intent.putExtra("num", num);
					intent.putExtra("price", price);
					intent.putExtra("date", date);
					intent.putExtra("phone", phone);
					intent.putExtra("username", username);
					intent.putExtra("cardId", cardId);
					context.startActivity(intent);
				}
			}
		}
	}

	/**
	 * 提交预约
	 */
	class SubmitRestaurantTask extends AsyncTask<Void, Void, SubmitTicketResult> {

		private boolean isNetworkAvailable = false;

		private int num;
		private String date;
		private String phone;

		private CustomProgressDialog dialog = null;

		public SubmitRestaurantTask(int num, String date, String phone) {
			this.num = num;
			this.date = date;
			this.phone = phone;
		}

		@Override
		protected void onCancelled() {
			if (dialog != null && isValidContext(context) && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			if (isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
				dialog.setCancelable(true);
			}
		}

		@Override
		protected SubmitTicketResult doInBackground(Void... params) {
			SubmitTicketResult result = null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				// Same flow as the ticket task but through RestaurantService, without name or
				// card.
				result = RestaurantService.getSingleton().submitRestaurant(context, productId, productDetailId, num, date, phone);
			}
			return result;
		}

		@Override
		protected void onPostExecute(SubmitTicketResult result) {
			onCancelled();

			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
			} else if (result.status != 1) {
				showTipMsg(result.msg);
			} else {
				if (result.data.status != 1) {
					showTipMsg(result.data.msg);
				} else {
					// On success a tip is shown and a broadcast with the index action is sent
					// instead of opening a screen directly.
					showTipMsg("预约成功");
					//通知跳转首页
                	Intent intent = new Intent();
                	intent.setAction("com.u6u.pzww.FORWARD_TO_INDEX_ACTION");
                	sendBroadcast(intent);
				}
			}
		}
	}
}
