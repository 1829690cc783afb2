/*
 * Shows an order summary built from intent extras and runs a two-step payment when the submit
 * button is pressed. GetPayInfoTask fetches payment parameters for payCoder from BillService
 * behind a progress dialog, and on a fully successful response starts PayBillTask with the
 * returned data. PayBillTask calls alipay on a background thread, which builds a quoted key=value
 * order string, signs it with the RSA key from the server and passes it to the Alipay PayTask. A
 * result code of 0 opens PayResultActivity with the formatted total of price*num, while any other
 * outcome only shows a tip. The currency formatter set up in onCreate is used both for the summary
 * and for that result screen.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.alipay.Result;
import com.u6u.pzww.alipay.SignUtils;
import com.u6u.pzww.bo.GetPayInfoData;
import com.u6u.pzww.service.BillService;
import com.u6u.pzww.service.response.GetPayInfoResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.LogUtils;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.TopMenuBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 订单支付界面
 */
public class PayOrderActivity extends BaseActivity {
	
	/**
	 * Time in ms of the last accepted click; onClick drops any click that comes within 1000 ms of
	 * it.
	 */
	private long lastClickTime = 0;
	private int productId;
	private int productDetailId;
	private int num;
	/**
	 * Unit price, multiplied by num for the displayed total and for the amount passed to
	 * PayResultActivity. Both default to 0 when the extras are missing, which gives a total of 0.
	 */
	private double price;
	private String name;
	private String date;
	private String phone;
	private String username;
	private String cardId;
	private TextView nameView;
	private TextView singleView;
	private TextView numView;
	private TextView totalView;
	private TextView dateView;
	private TextView phoneView;
	private TextView usernameView;
	private TextView cardIdView;
	/**
	 * Created in onCreate for Locale.CHINA with exactly two fraction digits, so a price of 12.5
	 * and a num of 3 give 37.5, shown as 37.50 with the currency sign.
	 */
	private NumberFormat currency = null;
	/**
	 * Order code from the intent; it is the only order value sent to the server when payment info
	 * is fetched.
	 */
	private String payCoder;
	/**
	 * When true, the title bar's right button is hidden instead of being wired to the broadcast in
	 * onClick.
	 */
	private boolean isFromMyPin = false; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag = "PayOrderActivity";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order);
		currency = NumberFormat.getCurrencyInstance(Locale.CHINA);
		currency.setMinimumFractionDigits(2);
		currency.setMaximumFractionDigits(2);
		payCoder = getIntent().getStringExtra("payCoder");
		name = getIntent().getStringExtra("name");
		date = getIntent().getStringExtra("date");
		phone = getIntent().getStringExtra("phone");
		username = getIntent().getStringExtra("username");
		cardId = getIntent().getStringExtra("cardId");
		price = getIntent().getDoubleExtra("price", 0d);
		productId = getIntent().getIntExtra("productId", 0);
		productDetailId = getIntent().getIntExtra("productDetailId", 0);
		num = getIntent().getIntExtra("num", 0);
		// All extras must be read before initTitleBar and initPageContent, because both depend on
		// these fields.
		isFromMyPin = getIntent().getBooleanExtra("isFromMyPin", false);
		initTitleBar();
		initPageContent();
	}
	
	@Override
	protected void onResume() {
		// Page start and end calls are paired in onResume and onPause so the stats library can
		// time this screen.
		StatService.onPageStart(this, "订单支付");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "订单支付");
		super.onPause();
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("支付");
		Button titleLeftButton = topMenuBar.getLeftButton();
		// 设置titleLeftButton的drawableLeft属性
		Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		// A drawable set through setCompoundDrawables needs explicit bounds, so its intrinsic size
		// is used.
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		if (isFromMyPin) {
			topMenuBar.hideRightButton();
		} else {
			Drawable rightDrawable = getResources().getDrawable(R.drawable.selector_icon_top_my_btn);
			rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
			topMenuBar.getRightButton().setCompoundDrawables(null, null, rightDrawable, null);
			topMenuBar.getRightButton().setOnClickListener(this);
		}
	}
	
	private void initPageContent() {
		nameView = (TextView) findViewById(R.id.name);
		nameView.setText(name);
		singleView = (TextView) findViewById(R.id.single_money);
		singleView.setText(currency.format(price));
		numView = (TextView) findViewById(R.id.num);
		numView.setText(String.valueOf(num));
		totalView = (TextView) findViewById(R.id.total_money);
		// The total is computed in double and formatted; the same expression is computed again
		// after payment for the result screen.
		totalView.setText(currency.format(price*num));
		dateView = (TextView) findViewById(R.id.date);
		dateView.setText(date);
		phoneView = (TextView) findViewById(R.id.phone);
		phoneView.setText(phone);
		usernameView = (TextView) findViewById(R.id.username);
		usernameView.setText(username);
		cardIdView = (TextView) findViewById(R.id.card_id);
		cardIdView.setText(cardId);
		findViewById(R.id.submit_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Debounce: a click less than 1000 ms after the last accepted one is ignored and does not
		// update lastClickTime. For example, a click accepted at 5000 means one at 5600 is ignored
		// and one at 6100 is accepted.
		if (System.currentTimeMillis() - lastClickTime < 1000) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
			case R.id.title_btn_left: {
				back();
				break;
			}
			case R.id.submit_btn: {
				// Starts the two-task chain; payment itself begins only from
				// GetPayInfoTask.onPostExecute.
				new GetPayInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			}
			case R.id.title_btn_right: {
				Intent intent = new Intent();
				// Broadcast for a receiver elsewhere in the app; this screen stays open.
				intent.setAction("com.u6u.pzww.FORWARD_TO_SELF_ACTION");
				sendBroadcast(intent);
				break;
			}
			default:
				break;        
		}
	}
	
	class GetPayInfoTask extends AsyncTask<Void, Void, GetPayInfoResult> {
		
		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so
		 * onPostExecute knows why the result may be null.
		 */
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		
		@Override
		protected void onCancelled() {
			// Dismisses only a dialog that is showing while the context is still valid;
			// onPostExecute calls this as well to close the dialog.
			if (dialog != null && PayOrderActivity.this.isValidContext(PayOrderActivity.this.context)) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			if (PayOrderActivity.this.isValidContext(PayOrderActivity.this.context)) {
				dialog = CustomProgressDialog.show(PayOrderActivity.this.context, "请稍后...", true, null);	
			}
		}
		
		@Override
		protected GetPayInfoResult doInBackground(Void... params) {
			GetPayInfoResult result = null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(PayOrderActivity.this.context);
			
			if(isNetworkAvailable ) {
				result = BillService.getSingleton().getPayInfo(PayOrderActivity.this.context, 1, payCoder, "0");
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(GetPayInfoResult result) {
			
			// Calling onCancelled directly closes the progress dialog before any tip is shown or
			// the next task starts.
			this.onCancelled();
			
			// Checks run in this order: no network, no response, top-level status, then data
			// status. Payment starts only when both statuses equal 1.
			if(!isNetworkAvailable){
				showTipMsg(getString(R.string.no_network_tip));
			} else if(result == null){
				showTipMsg(getString(R.string.request_return_exception_tip));
			} else if(result.status != 1){
				showTipMsg(result.msg);
			} else if(result.data.status != 1) {
				showTipMsg(result.data.statusMsg);
			} else {
				new PayBillTask(result.data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	/**
	 * Runs the blocking payment call off the main thread and reports a map holding a code and a
	 * msg.
	 */
	class PayBillTask extends AsyncTask<Void, Void, Map<String, Object>> {
		
		private boolean isNetworkAvailable = false;
		private GetPayInfoData data = null;
		
		public PayBillTask(GetPayInfoData data) {
			this.data = data;
		}
		
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> map = null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(PayOrderActivity.this.context);
			
			// Without network the map stays null; onPostExecute tests isNetworkAvailable first, so
			// the null map is never read.
			if(isNetworkAvailable ) {
				map = alipay(data);
			}
			
			return map;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> map) {
			
			this.onCancelled();
			
			if(!isNetworkAvailable){
				showTipMsg(getString(R.string.no_network_tip));
			} else if((Integer) map.get("code") != 0){
				showTipMsg((String) map.get("msg"));
			} else {
				Intent intent = new Intent(PayOrderActivity.this.context, PayResultActivity.class);
				intent.putExtra("money", currency.format(price * num));
				startActivity(intent);
			}
			
		}
	}
	
	/**
	 * Returns a map whose code is 0 or -1 and whose msg is text for the user. It builds the order
	 * string, signs it, URL-encodes the signature and appends it with sign_type so the SDK
	 * receives the signed request. PayTask.pay blocks until the payment UI returns, which is why
	 * this runs inside PayBillTask.
	 */
	private Map<String, Object> alipay(GetPayInfoData data) {
		Map<String, Object> map = new HashMap<String, Object>();
		// These defaults are overwritten by every branch below.
		map.put("code", 0);		// 支付成功
		map.put("msg", "");
		String orderInfo = createAlipayOrder(data);
		String sign = SignUtils.sign(orderInfo, data.rsaKey);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Values are wrapped in double quotes, as with every field built by createAlipayOrder.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + "sign_type=\"RSA\"";
		LogUtils.debug(tag, payInfo);
		// 构造PayTask 对象
		PayTask alipay = new PayTask(this);
		// 调用支付接口
		String strRet = alipay.pay(payInfo);
		Result resultObj = new Result(strRet);

		// Status 9000 and status 8000 both map to code 0, with different messages. Any other
		// status, including null or empty, maps to -1.
		if (TextUtils.equals(resultObj.getResultStatus(), "9000")) {
			map.put("code", 0);
			map.put("msg", "支付成功");
		} else if (TextUtils.equals(resultObj.getResultStatus(), "8000")) {
			map.put("code", 0);
			map.put("msg", "支付结果确认中");
		} else {
			map.put("code", -1);
			map.put("msg", "支付失败");
		}
		return map;
	}
	
	/**
	 * Builds the unsigned order as key="value" pairs joined by & in a fixed order. The signature
	 * in alipay covers this exact string, so any change to the order, quoting or values changes
	 * what is signed.
	 */
	private String createAlipayOrder(GetPayInfoData data) {
		String orderInfo = "";
		// 签约合作者身份ID
		orderInfo += "partner=" + "\"" + data.partner + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + data.sellerEmail + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + data.payCoder + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + data.subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + data.body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + data.payMoney + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + data.notifyUrl + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}
	
}
