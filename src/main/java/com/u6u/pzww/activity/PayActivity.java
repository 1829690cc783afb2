/*
 * Shows the payment screen for an order: it reads the pay code, the order's basic info and its
 * per-room list from the launching intent. It then fills the header, the room list and the total,
 * and can let the user take part of the total from an account balance. Pressing pay runs
 * GetPayInfoTask, which asks the server for payment parameters along with the chosen balance
 * amount. Depending on the reply's voucherAll flag, it then runs either SendPayVoucherTask or
 * PayBillTask, which signs an order string and hands it to the Alipay SDK. A success from either
 * task opens PayResultActivity with the formatted total. Clicks are throttled through
 * lastClickTime.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.PayListAdapter;
import com.u6u.pzww.alipay.SignUtils;
import com.u6u.pzww.bo.GetPayBillData;
import com.u6u.pzww.bo.GetPayInfoData;
import com.u6u.pzww.service.BillService;
import com.u6u.pzww.service.response.CommonResult;
import com.u6u.pzww.service.response.GetPayInfoResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.DisplayUtils;
import com.u6u.pzww.utils.LogUtils;
import com.u6u.pzww.widget.CustomAlertDialog;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.TopMenuBar;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 支付页面
 */
public class PayActivity extends BaseActivity {
    /**
     * 用来记录上次点击的时间
     */
    private long lastClickTime = 0;
    /**
     * 顶部菜单条
     */
    private TopMenuBar topMenuBar = null;
    /**
     * 支付列表项
     */
    private ListView payListView = null;
    /**
     * 支付列表项适配器对象
     */
    private PayListAdapter payListAdapter = null;
    /**
     * 支付码
     */
    private String payCoder = null;
    /**
     * 拼单基本信息
     */
    private GetPayBillData.BasicInfo data = null;
    /**
     * 支付列表数据
     */
    List<GetPayBillData.HourseInfo> list = null;
    /**
     * 是否从我的拼单页面进入
     */
    private boolean isFromMyPin = false;
    /**
     * 使用余额开关
     */
    private CheckBox balanceSwitchView = null;
    /**
     * 使用余额文本输入框
     */
    private EditText useBalanceView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        tag = "PayActivity";

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay);

        // The "base" and "data" extras must be present, because initBasicInfo, initPayList and
        // getFormatTotalMoney dereference them without null checks.
        this.payCoder = getIntent().getStringExtra("payCoder");
        this.data = (GetPayBillData.BasicInfo) getIntent().getSerializableExtra("base");
        this.list = (List<GetPayBillData.HourseInfo>) getIntent().getSerializableExtra("data");
        this.isFromMyPin = getIntent().getBooleanExtra("isFromMyPin", false);

        // Order matters: initBasicInfo writes the formatted total into total_money, and
        // initBalancePayLayout later parses that text back into a number.
        this.initTitleBar();
        this.initBasicInfo();
        this.initPayList();
        this.initBalancePayLayout();
    }
    /**
     * 初始化余额支付布局
     */
    private void initBalancePayLayout() {
        // With no positive balance the whole balance section is hidden and balanceSwitchView and
        // useBalanceView stay null, which GetPayInfoTask checks before reading them.
        if(this.data.voucher <= 0) {
            this.findViewById(R.id.balance_layout).setVisibility(View.GONE);
        } else {
            // Same format as getFormatTotalMoney: Chinese currency with exactly two decimals, so
            // 1234.5 is shown as "¥1,234.50".
            NumberFormat currency = NumberFormat.getCurrencyInstance(Locale.CHINA);
            currency.setMinimumFractionDigits(2);
            currency.setMaximumFractionDigits(2);

            final TextView totalView = (TextView) this.findViewById(R.id.total_money);
            // Reverses that format by dropping grouping commas and the first character (the
            // currency symbol), so "¥1,234.50" becomes "1234.50". It is read once here, so
            // totalMoney stays the total before any balance is taken off.
            String str = totalView.getText().toString().replace(",", "").substring(1);
            final double totalMoney = Double.valueOf(str);

            TextView totalBalanceView = (TextView) this.findViewById(R.id.total_balance);
            totalBalanceView.setText("可用余额：" + currency.format(this.data.voucher) + "元");

            this.useBalanceView = (EditText) this.findViewById(R.id.use_balance);
            this.useBalanceView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty field or a lone "." is treated as 0 so that Double.valueOf gets a
                    // parsable string.
                    String str = useBalanceView.getText().toString().trim();
                    if(str.equals("") || str.equals(".")) {
                        str = "0";
                    }
                    double voucher = Double.valueOf(str);

                    // The amount is clamped first to the available balance and then to the order
                    // total. Each setText re-enters this watcher with the clamped text, which then
                    // passes both checks. Example: balance 80, total 50, typing 100 writes "80.0",
                    // the re-entry writes "50.0", and the total shows ¥0.00.
                    if(voucher > PayActivity.this.data.voucher) {
                        voucher = PayActivity.this.data.voucher;
                        useBalanceView.setText(String.valueOf(voucher));
                    }
                    if(voucher > totalMoney) {
                        voucher = totalMoney;
                        useBalanceView.setText(String.valueOf(voucher));
                    }

                    // Shows what is left to pay as plain formatted text, replacing the size-styled
                    // text set by initBasicInfo.
                    totalView.setText(currency.format(totalMoney - voucher));
                }
            });

            final LinearLayout useLayout = (LinearLayout) this.findViewById(R.id.use_balance_layout);
            this.balanceSwitchView = (CheckBox) this.findViewById(R.id.balance_switch);
            this.balanceSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking resets the input to "0", which through the watcher puts the full
                    // total back on screen.
                    if(isChecked) {
                        useLayout.setVisibility(View.VISIBLE);
                    } else {
                        useLayout.setVisibility(View.GONE);
                        useBalanceView.setText("0");
                    }
                }
            });
        }
    }
    @Override
    protected void onResume() {
        // Page tracking is paired: onResume starts and onPause ends the same page name, so the
        // names must match.
        StatService.onPageStart(this, "支付");

        super.onResume();
    }
    @Override
    protected void onPause() {
        StatService.onPageEnd(this, "支付");

        super.onPause();
    }
    /**
     * 初始化标题栏
     */
    @Override
    protected void initTitleBar() {
        this.topMenuBar = (TopMenuBar) this.findViewById(R.id.top_title_bar);

        this.topMenuBar.setTitle("支付");

        Drawable backDrawable = this.getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        backDrawable.setBounds(0, 0, backDrawable.getIntrinsicWidth(), backDrawable.getIntrinsicHeight());
        this.topMenuBar.getLeftButton().setCompoundDrawables(backDrawable, null, null, null);
        this.topMenuBar.getLeftButton().setOnClickListener(this);

        // When opened from the user's own orders the right button is hidden. Otherwise it gets an
        // icon and routes to onClick, which sends a broadcast.
        if(this.isFromMyPin) {
            this.topMenuBar.hideRightButton();
        } else {
            Drawable drawable = this.getResources().getDrawable(R.drawable.selector_icon_top_my_btn);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            this.topMenuBar.getRightButton().setCompoundDrawables(null, null, drawable, null);
            this.topMenuBar.getRightButton().setOnClickListener(this);
        }
    }
    /**
     * 获取总金额（格式化）
     * @return
     */
    private String getFormatTotalMoney() {
        NumberFormat currency = NumberFormat.getCurrencyInstance(Locale.CHINA);
        currency.setMinimumFractionDigits(2);
        currency.setMaximumFractionDigits(2);

        // Only rooms with status 1 are summed, using BigDecimal for the accumulation. Example:
        // 30.00 (status 1), 20.00 (status 0) and 25.50 (status 1) give "¥55.50". An empty list
        // gives "¥0.00".
        BigDecimal total = BigDecimal.ZERO;
        for (GetPayBillData.HourseInfo item : list) {
            if(item.status == 1) {
                total = total.add(new BigDecimal(item.payMoney));
            }
        }

        return currency.format(total.doubleValue());
    }
    /**
     * 初始化房屋基本信息
     */
    private void initBasicInfo() {
        TextView hotelNameTextView = (TextView) this.findViewById(R.id.hotel_name);
        hotelNameTextView.setText(this.data.hotelName);

        TextView roomTypeTextView = (TextView) this.findViewById(R.id.hourse_name);
        roomTypeTextView.setText("房型：" + this.data.houseName);

        String money = this.getFormatTotalMoney();
        TextView moneyView = (TextView) this.findViewById(R.id.total_money);
        SpannableString styledMoney = new SpannableString(money);
        // Only the characters after the ¥ sign are enlarged to 18sp, leaving the symbol at its
        // layout size. If the sign were absent, indexOf gives -1 and the span would start at 0,
        // covering the whole string.
        styledMoney.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(context, 18)), (money.indexOf("¥") + 1),
                money.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        moneyView.setText(styledMoney);

        ImageView hotelThumbView = (ImageView) this.findViewById(R.id.hotel_thumb);
        // The thumbnail is loaded only for a non-blank image address. Otherwise the view keeps its
        // layout default.
        if(this.data.img != null && !this.data.img.trim().isEmpty()) {
            ImageLoader.getInstance().displayImage(this.data.img, hotelThumbView);
        }

        TextView wifiTagView = (TextView) this.findViewById(R.id.wifi_label);
        // Tags are positional (wifi, breakfast, bed), so the array needs at least three entries. A
        // null or blank entry hides its label.
        if(this.data.tags[0] != null && !this.data.tags[0].trim().equals("")) {
            wifiTagView.setText(this.data.tags[0].trim());
        } else {
            wifiTagView.setVisibility(View.GONE);
        }

        TextView breakfastTagView = (TextView) this.findViewById(R.id.breakfast_label);
        if(this.data.tags[1] != null && !this.data.tags[1].trim().equals("")) {
            breakfastTagView.setText(this.data.tags[1].trim());
        } else {
            breakfastTagView.setVisibility(View.GONE);
        }

        TextView bedTagView = (TextView) this.findViewById(R.id.bed_label);
        if(this.data.tags[2] != null && !this.data.tags[2].trim().equals("")) {
            bedTagView.setText(this.data.tags[2].trim());
        } else {
            bedTagView.setVisibility(View.GONE);
        }
    }
    /**
     * 初始化支付列表数据
     */
    private void initPayList() {
        // The pay button shares this activity's onClick, where it starts GetPayInfoTask.
        this.findViewById(R.id.pay_btn).setOnClickListener(this);

        this.payListView = (ListView) this.findViewById(R.id.pay_list_view);
        this.payListAdapter = new PayListAdapter(this, this.list);
        this.payListView.setAdapter(this.payListAdapter);
        CommonUtils.setListViewHeightBasedOnChildren(this.payListView);
    }
    /**
     * 创建支付宝订单信息
     *
     * @param data
     * @return
     */
    private String createAlipayOrder(GetPayInfoData data) {
        // 合作者身份ID
        String orderInfo = "partner=" + "\"" + data.partner + "\"";

        // 卖家支付宝账号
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

        // 接口名称，固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型，固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码，固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
        orderInfo += "&return_url=\"m.alipay.com\"";

        // Every value is wrapped in double quotes and joined with "&". This exact string is what
        // alipay signs and then sends, so the signed text and the sent text must stay identical.
        return orderInfo;
    }
    /**
     * 支付宝支付
     */
    private Map<String, Object> alipay(GetPayInfoData data) {
        // Defaults to code 0 with an empty message. The branches below overwrite both.
        Map<String, Object> result = new HashMap<>();
        result.put("code", 0);
        result.put("msg", "");

        // 订单
        String orderInfo = this.createAlipayOrder(data);

        // 对订单做RSA 签名
        String sign = SignUtils.sign(orderInfo, data.rsaKey);
        // Only the signature is URL-encoded, not the order string. UTF-8 is a charset every Java
        // platform must support, so the catch is not reached in practice.
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=" + "\"" + sign + "\"&" + "sign_type=" + "\"RSA\"";
        LogUtils.debug(tag, payInfo);

        // pay blocks until the SDK returns a result string, which is why alipay is called from
        // PayBillTask.doInBackground rather than the main thread.
        PayTask alipay = new PayTask(this);
        // 调用支付接口
        String paymentResult = alipay.pay(payInfo);

        // Parses the SDK's raw result string so its resultStatus can be compared below.
        com.u6u.pzww.alipay.Result payResult = new com.u6u.pzww.alipay.Result(paymentResult);
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
        if (TextUtils.equals(resultStatus, "9000")) {
            result.put("code", 0);
            result.put("msg", "支付成功");
        } else {
            // "8000" (shown as confirming) also maps to code 0, like "9000", so the caller treats
            // a pending result as success and opens the result screen. Every other status gives
            // code -1.
            if (TextUtils.equals(resultStatus, "8000")) {
                result.put("code", 0);
                result.put("msg", "支付结果确认中");
            } else {
                result.put("code", -1);
                result.put("msg", "支付失败");
            }
        }

        return result;
    }
    @Override
    public void onClick(View v) {
        // Clicks that arrive within 1000 ms of the last accepted click are dropped. This keeps a
        // quick double tap on pay from starting two task chains.
        if (System.currentTimeMillis() - lastClickTime >= 1000L) {
            lastClickTime = System.currentTimeMillis();

            switch (v.getId()) {
                case R.id.title_btn_left:
                    this.back();
                    break;
                case R.id.title_btn_right:
                    Intent intent = new Intent();
                    // The right button sends this broadcast action rather than starting an
                    // activity itself.
                    intent.setAction("com.u6u.pzww.FORWARD_TO_SELF_ACTION");
                    sendBroadcast(intent);
                    break;
                case R.id.pay_btn:
                    // THREAD_POOL_EXECUTOR lets the task run without queueing behind other
                    // AsyncTasks on the default serial executor.
                    new GetPayInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
            }
        }
    }
    /**
     * 获取支付信息
     */
    class GetPayInfoTask extends AsyncTask<Void, Void, GetPayInfoResult> {
        /**
         * Set in doInBackground and read in onPostExecute. This separates "no network" from
         * "server returned nothing", since both leave the result null.
         */
        private boolean isNetworkAvailable = false;
        private CustomProgressDialog dialog = null;
        @Override
        protected void onCancelled() {
            // Doubles as dialog cleanup and is called explicitly from onPostExecute. It dismisses
            // only when a dialog exists, the context is still valid and it is showing.
            if (this.dialog != null && PayActivity.this.isValidContext(PayActivity.this.context) && this.dialog.isShowing()) {
                this.dialog.dismiss();

                this.dialog = null;
            }
        }
        @Override
        protected void onPreExecute() {
            if(PayActivity.this.isValidContext(PayActivity.this.context)) {
                this.dialog = CustomProgressDialog.show(PayActivity.this.context, "请稍后...", true, null);
            }
        }
        @Override
        protected GetPayInfoResult doInBackground(final Void... params) {
            GetPayInfoResult result = null;

            this.isNetworkAvailable = CommonUtils.isNetworkAvailable(PayActivity.this.context);
            if (this.isNetworkAvailable) {
                // The balance amount is sent as text. It stays "0" unless the switch exists, is
                // checked and the field is non-empty. Otherwise the field's text, already clamped
                // by the watcher, is sent as typed.
                String voucher = "0";
                // 余额布局未初始化（无可用余额）时开关为空
                if(PayActivity.this.balanceSwitchView != null && PayActivity.this.balanceSwitchView.isChecked()
                        && !useBalanceView.getText().toString().equals("")) {
                    voucher = useBalanceView.getText().toString();
                }
                result = BillService.getSingleton().getPayInfo(PayActivity.this.context, 1, payCoder, voucher);
            }

            return result;
        }
        @Override
        protected void onPostExecute(final GetPayInfoResult result) {
            this.onCancelled();

            if (!this.isNetworkAvailable) {
                PayActivity.this.showTipMsg(PayActivity.this.getString(R.string.no_network_tip));
            } else {
                if (result == null) {
                    PayActivity.this.showTipMsg(PayActivity.this.getString(R.string.request_return_exception_tip));
                } else {
                    // A top-level status other than 1 shows the server message. A payment only
                    // goes ahead when both result.status and result.data.status are 1.
                    if (result.status != 1) {
                        PayActivity.this.showTipMsg(result.msg);
                    } else {
                        if(result.data.status != 1) {
                            CustomAlertDialog dialog = new CustomAlertDialog(PayActivity.this);
                            dialog.setTitle(R.string.alert_tip);
                            dialog.setMessage("支付失败，拼单状态已发生变化");
                            dialog.setButton(R.string.alert_confirm_button_text, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            // When voucherAll is "yes", no Alipay step runs and the server settles
                            // the order through sendPayVoucher with the returned pay code. Any
                            // other value goes through PayBillTask with the full payment data.
                            // voucherAll must be non-null here.
                            if(!result.data.voucherAll.equals("yes")) {
                                new PayBillTask(result.data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                new SendPayVoucherTask(result.data.payCoder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * 通过余额付款
     *
     */
    class SendPayVoucherTask extends AsyncTask<Void, Void, CommonResult> {
        private boolean isNetworkAvailable = false;
        private CustomProgressDialog dialog = null;
        /**
         * The pay code returned by GetPayInfoTask, passed on to sendPayVoucher.
         */
        private String outTradeNo = null;
        public SendPayVoucherTask(String outTradeNo) {
            this.outTradeNo = outTradeNo;
        }
        @Override
        protected void onCancelled() {
            if (this.dialog != null && PayActivity.this.isValidContext(PayActivity.this.context) && this.dialog.isShowing()) {
                this.dialog.dismiss();

                this.dialog = null;
            }
        }
        @Override
        protected void onPreExecute() {
            if(PayActivity.this.isValidContext(PayActivity.this.context)) {
                this.dialog = CustomProgressDialog.show(PayActivity.this.context, "请稍后...", true, null);
            }
        }
        @Override
        protected CommonResult doInBackground(final Void... params) {
            CommonResult result = null;
            this.isNetworkAvailable = CommonUtils.isNetworkAvailable(PayActivity.this.context);
            if (this.isNetworkAvailable) {
                result = BillService.getSingleton().sendPayVoucher(PayActivity.this.context, this.outTradeNo);
            }

            return result;
        }
        @Override
        protected void onPostExecute(final CommonResult result) {
            // The progress dialog is dismissed before any tip is shown or the result screen is
            // opened.
            this.onCancelled();

            if (!this.isNetworkAvailable) {
                PayActivity.this.showTipMsg(PayActivity.this.getString(R.string.no_network_tip));
            } else {
                if (result == null) {
                    PayActivity.this.showTipMsg(PayActivity.this.getString(R.string.request_return_exception_tip));
                } else {
                    if (result.status != 1) {
                        PayActivity.this.showTipMsg(result.msg);
                    } else {
                        // Both the outer status and data.status must be 1 before the result screen
                        // is opened. Otherwise a generic failure tip is shown.
                        if(result.data.status != 1) {
                            PayActivity.this.showTipMsg("支付失败");
                        } else {
                            Intent intent = new Intent(PayActivity.this.context, PayResultActivity.class);
                            // The money extra is recomputed from the room list, so it is the full
                            // order total, not the amount left after the balance.
                            intent.putExtra("money", PayActivity.this.getFormatTotalMoney());
                            PayActivity.this.startActivity(intent);
                        }
                    }
                }
            }
        }
    }
    /**
     * 跳转到第三支付，这里使用支付宝进行支付
     */
    class PayBillTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private boolean isNetworkAvailable = false;
        private GetPayInfoData data = null;
        public PayBillTask(GetPayInfoData data) {
            this.data = data;
        }
        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            this.isNetworkAvailable = CommonUtils.isNetworkAvailable(PayActivity.this.context);
            // Null is returned only when offline. onPostExecute checks isNetworkAvailable first,
            // so it never reads a null map.
            return this.isNetworkAvailable ? PayActivity.this.alipay(this.data) : null;
        }
        @Override
        protected void onPostExecute(Map<String, Object> result) {
            this.onCancelled();

            if (!this.isNetworkAvailable) {
                PayActivity.this.showTipMsg(PayActivity.this.getString(R.string.no_network_tip));
            } else {
                // Code 0 covers both the success and the confirming statuses from alipay, so both
                // open PayResultActivity. Any other status shows "支付失败".
                if((int) result.get("code") != 0) {
                    PayActivity.this.showTipMsg((String) result.get("msg"));
                } else {
                    Intent intent = new Intent(PayActivity.this.context, PayResultActivity.class);
                    // As in SendPayVoucherTask, the result screen receives the full formatted
                    // order total.
                    intent.putExtra("money", PayActivity.this.getFormatTotalMoney());
                    PayActivity.this.startActivity(intent);
                }
            }
        }
    }
}
