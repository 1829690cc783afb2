/*
 * Confirms a multi-day booking for one hotel room and turns it into a bill. It starts with the
 * hotel and one day's price from the intent, keeps one HotelLiveInfo entry per day in
 * hotelLiveInfoList and shows them through PinListAdapter. GetMyVisitorsTask loads the user's
 * visitors, and those marked default are attached to every entry. More days come back from
 * ChoosePinByDateActivity and visitor choices from SelectVisitorActivity, both through
 * onActivityResult. After each change the adapter is notified, the tip and total are recomputed
 * and the list height is reset. The next button serialises every entry to JSON, and CreateBillTask
 * creates the bill, fetches its payment details and opens PayActivity.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.PinListAdapter;
import com.u6u.pzww.bo.GetHotData;
import com.u6u.pzww.bo.GetMyVisitorData;
import com.u6u.pzww.bo.GetPayBillData;
import com.u6u.pzww.bo.GetPriceByDayData;
import com.u6u.pzww.bo.HotelLiveInfo;
import com.u6u.pzww.service.BillService;
import com.u6u.pzww.service.VisitorService;
import com.u6u.pzww.service.response.CommonResult;
import com.u6u.pzww.service.response.CreateBillResult;
import com.u6u.pzww.service.response.GetMyVisitorsResult;
import com.u6u.pzww.service.response.GetPayBillResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.DisplayUtils;
import com.u6u.pzww.utils.LogUtils;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.TopMenuBar;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SurePinActivity extends BaseActivity {

	/**
	 * Request codes that let onActivityResult tell the visitor-selection result apart from the
	 * added-day result.
	 */
	public static final int FORWARD_TO_SELECT_VISITOR_REQUEST_CODE = 2;//进入添加邀请人页
	private static final int FORWARD_TO_ADD_LIVE_TIME_REQUEST_CODE = 1;//进入选择拼单入住时间

	private long lastClickTime = 0;
	
	private ScrollView scrollView = null;
	private TopMenuBar topMenuBar = null;
	private TextView addTipView = null; //友情提示
	private TextView totalMoneyView = null;
	
	private ListView pinListView = null;
	private PinListAdapter pinListAdapter = null;
	private List<HotelLiveInfo> hotelLiveInfoList = new ArrayList<HotelLiveInfo>();
	private List<GetMyVisitorData> defaultVisitorList = new ArrayList<GetMyVisitorData>();
	
	private GetHotData hotel = null; //酒店基本信息
	/**
	 * lId of the entry whose visitors are being chosen; set in chooseVisitors and matched in
	 * updateVisitors.
	 */
	private long itemForSelectVisitor = 0;
	
	/**
	 * The callback handles no messages, so this handler is only used to post runnables onto the
	 * main thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message message) {
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag = "SurePinActivity";
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_sure_pin);
		
		// The hotel extra is required: initPinBasicInfo and CreateBillTask dereference it without
		// a null check.
		hotel = (GetHotData) getIntent().getSerializableExtra("hotel");
		GetPriceByDayData priceByDayModel = (GetPriceByDayData) getIntent().getSerializableExtra("getPriceByDayData");
		// Runs before the visitors are loaded, so this first entry gets the still-empty default
		// list until GetMyVisitorsTask finishes.
		addPriceByDayToLiveInfo(priceByDayModel);
		
		initTitleBar();
		
		initPinBasicInfo();
		
		initPinList();

		findViewById(R.id.next_btn).setOnClickListener(this);
		
		totalMoneyView = (TextView) findViewById(R.id.total_money);
		
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		// Posted rather than called directly, so the scroll to the top runs on the main thread
		// after onCreate has returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(0, 0);
			}
		});
		
		new GetMyVisitorsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so backing out of either picker changes
		// nothing.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case FORWARD_TO_ADD_LIVE_TIME_REQUEST_CODE: //从选择入住时间返回
				GetPriceByDayData priceByDayModel = (GetPriceByDayData) data.getSerializableExtra("getPriceByDayData");
				// Each returned day is appended as a new entry; earlier entries are kept.
				addPriceByDayToLiveInfo(priceByDayModel);
				pinListAdapter.notifyDataSetChanged();
				updateAddPinTip();
				updateTotalMoneyInfo();
				CommonUtils.setListViewHeightBasedOnChildren(pinListView);
				break;
			case FORWARD_TO_SELECT_VISITOR_REQUEST_CODE: //从邀请人选择返回
				// Replaces the default list, so entries added afterwards by
				// addPriceByDayToLiveInfo start with the returned defaults.
				defaultVisitorList = (List<GetMyVisitorData>) data.getSerializableExtra("defaultVisitorList");
				List<GetMyVisitorData> visitorList = (List<GetMyVisitorData>) data.getSerializableExtra("visitorList");
				List<GetMyVisitorData> selectVisitorList = (List<GetMyVisitorData>) data.getSerializableExtra("selectVisitorList");
				updateVisitors(selectVisitorList, visitorList);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		StatService.onPageStart(this, "拼单确定");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "拼单确定");
		super.onPause();
	}

	@Override
	protected void initTitleBar() {
		topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("拼单确定");
		
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		
		topMenuBar.hideRightButton();
	}
	
	private void initPinBasicInfo(){
		ImageView thumbView = (ImageView) findViewById(R.id.hotel_thumb);
		if(hotel.img != null && !hotel.img.trim().isEmpty()){
			ImageLoader.getInstance().displayImage(hotel.img, thumbView);
		}
		
		TextView hotelView = (TextView) findViewById(R.id.hotel_name);
		hotelView.setText(hotel.hotelName);
		
		TextView houseView = (TextView) findViewById(R.id.hourse_name);
		houseView.setText("房型：" + hotel.houseName);
		
		TextView wifiLabelView = (TextView) findViewById(R.id.wifi_label);
		// Reads houseTags at indexes 0, 1 and 2 without a length check; a blank or null tag hides
		// its label instead.
		if(hotel.houseTags[0] != null && !hotel.houseTags[0].trim().equals("")){
			wifiLabelView.setText(hotel.houseTags[0].trim());
		}else{
			wifiLabelView.setVisibility(View.GONE);
		}
		
		TextView breakfastLabelView = (TextView) findViewById(R.id.breakfast_label);
		if(hotel.houseTags[1] != null && !hotel.houseTags[1].trim().equals("")){
			breakfastLabelView.setText(hotel.houseTags[1].trim());
		}else{
			breakfastLabelView.setVisibility(View.GONE);
		}
		
		TextView bedLabelView = (TextView) findViewById(R.id.bed_label);
		if(hotel.houseTags[2] != null && !hotel.houseTags[2].trim().equals("")){
			bedLabelView.setText(hotel.houseTags[2].trim());
		}else{
			bedLabelView.setVisibility(View.GONE);
		}
	}
	
	private void initPinList(){
		addTipView = (TextView) findViewById(R.id.add_tip);
		findViewById(R.id.add_btn).setOnClickListener(this);
		
		pinListView = (ListView) findViewById(R.id.pin_list_view);
		// Starts with no entries; the list is handed to the adapter once GetMyVisitorsTask
		// finishes.
		pinListAdapter = new PinListAdapter(SurePinActivity.this,null);
		pinListView.setAdapter(pinListAdapter);
		
		CommonUtils.setListViewHeightBasedOnChildren(pinListView);
	}
	
	public void updateAddPinTip() {
		// Fills the format with a limit of 10 and the current entry count. The two orange spans
		// use fixed offsets (5 to 7, and 12 to one before the end), so they must be changed
		// whenever the resource string's wording changes.
		String tip = String.format(context.getString(R.string.add_live_time_tip), 10,hotelLiveInfoList.size());
		SpannableString spanString = new SpannableString(tip);
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_color)), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_color)), 12, tip.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		addTipView.setText(spanString);
	}
	
	private void addPriceByDayToLiveInfo(GetPriceByDayData priceByDayModel){
		HotelLiveInfo liveModel = new HotelLiveInfo(priceByDayModel);
		liveModel.useDay = priceByDayModel.day;
		liveModel.canChangePayType = false;
		liveModel.payType = 2;
		liveModel.payMoney = priceByDayModel.price;
		// The total is nums times payMoney computed with BigDecimal, for example 2 × 199.5 gives
		// 399.0.
		liveModel.totalMoney = new BigDecimal(liveModel.nums).multiply(new BigDecimal(liveModel.payMoney)).doubleValue();
		// The entry holds the same list object as defaultVisitorList, not a copy, so entries given
		// the default share one list.
		liveModel.visitorList = defaultVisitorList;
		hotelLiveInfoList.add(liveModel);
	}
	
	public void updateTotalMoneyInfo() {
		NumberFormat currency = NumberFormat.getCurrencyInstance(Locale.CHINA);
		currency.setMinimumFractionDigits(2);
		currency.setMaximumFractionDigits(2);
		BigDecimal total = BigDecimal.ZERO;
		for (HotelLiveInfo model : hotelLiveInfoList) {
			// Going through Double.toString avoids the long binary expansion of a double, so 0.1 +
			// 0.2 sums to exactly 0.3 here.
			total = total.add(new BigDecimal(Double.toString(model.totalMoney)));
		}
		// With Locale.CHINA a total of 399.0 formats as "¥399.00". If no "¥" is found, indexOf
		// returns -1 and the span covers the whole string.
		String money = currency.format(total.doubleValue());
		SpannableString spanString = new SpannableString(money);
		// The amount after the yuan sign "¥" is drawn at 18sp.
		spanString.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(context, 18.0F)), money.indexOf("¥") + 1, money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		totalMoneyView.setText(spanString);
	}
	
	/**
	 * Remembers which entry is being edited and passes its current selection, if any, to the
	 * picker.
	 */
	public void chooseVisitors(long lId, List<GetMyVisitorData> selectVisitorList){
		itemForSelectVisitor = lId;
		Intent intent = new Intent(context,SelectVisitorActivity.class);// 去选择添加邀请人
		if(selectVisitorList != null){
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectVisitorList",(Serializable) selectVisitorList);
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, FORWARD_TO_SELECT_VISITOR_REQUEST_CODE);
	}

	/**
	 * First gives the matching entry the new selection, then refreshes every entry's visitors
	 * against the full visitor list by mid, copying the latest name, tel, memo and default flag
	 * and dropping visitors that no longer exist. Example: an entry holding mids 3 and 7 with
	 * visitorList containing only 3 keeps 3 with refreshed fields and loses 7. visitorList must
	 * not be null.
	 */
	public void updateVisitors(List<GetMyVisitorData> selectVisitorList,final List<GetMyVisitorData> visitorList){
		for (HotelLiveInfo model : hotelLiveInfoList) {
			// Every entry with this lId gets the selection, not just the first.
			if(model.lId == itemForSelectVisitor){
				model.visitorList = selectVisitorList; 
			}
			if(model.visitorList != null){
				//剔除不存在的邀请人
				for (Iterator<GetMyVisitorData> iterator = model.visitorList.iterator(); iterator.hasNext();) {
					GetMyVisitorData visitor = iterator.next();
					boolean isExist = false;
					for (GetMyVisitorData item : visitorList) {
						if(item.mid == visitor.mid){
							visitor.iDefault = item.iDefault;
							visitor.name = item.name;
							visitor.tel = item.tel;
							visitor.memo = item.memo;
							isExist = true;
							break;
						}
					}
					if(!isExist){
						// Because entries can share one list object, a removal here also affects
						// every other entry that holds the same list.
						iterator.remove();
					}
				}
			}
		}
		pinListAdapter.notifyDataSetChanged();
		CommonUtils.setListViewHeightBasedOnChildren(pinListView);
	}
	
	/**
	 * Only refreshes the list, tip, total and list height; it does not change hotelLiveInfoList
	 * itself.
	 */
	public void deletePinInfo(){
		pinListAdapter.notifyDataSetChanged();
		updateAddPinTip();
		updateTotalMoneyInfo();
		CommonUtils.setListViewHeightBasedOnChildren(pinListView);
	}
	
	private void createBill(){
		RadioGroup radiogroup = (RadioGroup) findViewById(R.id.bill_radio_group);
		int receipt;
		// Any state other than "not needed", including no button checked, sends receipt = 1.
		if(radiogroup.getCheckedRadioButtonId() == R.id.radio_not_need){
			receipt = 0;
		}else{
			receipt = 1;
		}
		
		List<Map<String,Object>> infoList = new ArrayList<Map<String,Object>>();
		for (HotelLiveInfo data : hotelLiveInfoList) {
			int[] myUser = new int[data.visitorList.size()];
			// An entry with no visitors stops the whole submission with a tip before any request
			// is sent.
			if(myUser.length < 1){
				showTipMsg("请完善入住人信息");
				return;
			}
			for (int i = 0; i < myUser.length; i++) {
				myUser[i] = data.visitorList.get(i).mid;
			}
			
			Map<String, Object> infoMap = new HashMap<String, Object>();
			infoMap.put("useDay", data.useDay);
			infoMap.put("nums", data.nums);
			infoMap.put("payType", data.payType);
			infoMap.put("myUser", myUser);
			infoMap.put("payMoney", data.payMoney);
			infoMap.put("totalMoney", data.totalMoney);
			
			infoList.add(infoMap);
		}
		// Produces a JSON array with one object per entry, for example
		// [{"useDay":…,"nums":2,"payType":2,"myUser":[3,7],"payMoney":…,"totalMoney":…}].
		String info = new Gson().toJson(infoList);
		LogUtils.debug(tag, info);
		new CreateBillTask(receipt,info).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onClick(View v) {
		// The same one-second click throttle as the other screens: clicks under 1000 ms after the
		// last accepted one are ignored.
		if (System.currentTimeMillis() - lastClickTime >= 1000) {
			lastClickTime = System.currentTimeMillis();
			switch (v.getId()) {
				case R.id.title_btn_left:
					back();
					break;
				case R.id.next_btn: //下一步-生成订单
					createBill();
					break;
				case R.id.add_btn: //增加拼单
					Intent intent = new Intent(context,ChoosePinByDateActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("hotel", hotel);
					// Passes the current entries along with isFromPin = true; the chosen day comes
					// back under FORWARD_TO_ADD_LIVE_TIME_REQUEST_CODE.
					bundle.putSerializable("hotelLiveInfoList",(Serializable) hotelLiveInfoList);
					bundle.putBoolean("isFromPin", true);
					intent.putExtras(bundle);
					startActivityForResult(intent,FORWARD_TO_ADD_LIVE_TIME_REQUEST_CODE);
					break;
				default:
					break;
			}
		}
	}
	
	class GetMyVisitorsTask extends AsyncTask<Void, Void, GetMyVisitorsResult> {

		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;

		@Override
		protected void onCancelled() {
			if (dialog != null && isValidContext(context)
					&& dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			if (isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "请稍后...",true, null);
			} 
		}

		@Override
		protected GetMyVisitorsResult doInBackground(Void... params) {
			GetMyVisitorsResult result = null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				result = VisitorService.getSingleton().getMyUsers(context);
			}
			return result;
		}

		@Override
		protected void onPostExecute(GetMyVisitorsResult result) {
			onCancelled();
			// Only visitors with iDefault == 1 are appended, and they are added to the existing
			// list without clearing it first.
			if (isNetworkAvailable && result != null && result.status == 1) {
				List<GetMyVisitorData> visitorList = result.data;
				if(visitorList != null){
					for (GetMyVisitorData model : visitorList) {
						if(model.iDefault == 1){
							defaultVisitorList.add(model);
						}
					}
				}
			}
			// These updates run even when loading fails, so the list still shows its entries, just
			// with no default visitors.
			updateAddPinTip();
			updateTotalMoneyInfo();
			for (HotelLiveInfo info : hotelLiveInfoList) {
				// Every entry gets the same list instance here, replacing whatever visitorList it
				// had before.
				info.visitorList = defaultVisitorList;
			}
			pinListAdapter.setHotelLiveInfoList(hotelLiveInfoList);
			pinListAdapter.notifyDataSetChanged();
			CommonUtils.setListViewHeightBasedOnChildren(pinListView);
		}
	}
	
	class CreateBillTask extends AsyncTask<Void, Void, CommonResult> {

		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		private GetPayBillData data = null;
		private String payCoder = null;
		private String info;
		private int receipt;
		
		public CreateBillTask(int receipt,String info){
			this.receipt = receipt;
			this.info = info;
		}

		@Override
		protected void onCancelled() {
			if (dialog != null && isValidContext(context)
					&& dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			if (isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "请稍后...",
						true, null);
				// This task's dialog is the only one in this file that is made cancelable.
				dialog.setCancelable(true);
			} 
		}

		@Override
		protected CommonResult doInBackground(Void... params) {
			CommonResult result = null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				// Makes two calls in a row: createBill returns a payCoder, and getPayBill uses it.
				// The outcome is folded into one CommonResult: status 1 when both succeed, status
				// 0 with the failing step's message, or null when either response is null.
				CreateBillResult createBillResult = BillService.getSingleton().createBill(context, hotel.hotelId, hotel.houseId, receipt, info);
				if(createBillResult != null && createBillResult.status == 1 && createBillResult.data.status == 1){
					payCoder = createBillResult.data.payCoder;
					GetPayBillResult getPayBillResult = BillService.getSingleton().getPayBill(context, payCoder);
					if(getPayBillResult != null && getPayBillResult.status == 1){
						result = new CommonResult();
						result.status = 1;
						data = getPayBillResult.data;
					}else if(getPayBillResult != null){
						result = new CommonResult();
						result.status = 0;
						result.msg = getPayBillResult.msg;
					}
				}else if(createBillResult != null){
					result = new CommonResult();
					result.status = 0;
					// Takes the message from whichever level failed: the outer response or its
					// inner data.
					if(createBillResult.status != 1){
						result.msg = createBillResult.msg;
					}else{
						result.msg = createBillResult.data.msg;
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(CommonResult result) {
			onCancelled();
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
			} else if (result.status != 1) {
				showTipMsg(result.msg);
			} else {
				Intent intent = new Intent(context,PayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("payCoder", payCoder);
				// data and payCoder are set only on the success path, which is the only branch
				// that reads them.
				bundle.putSerializable("base", data.base);
				bundle.putSerializable("data",(Serializable) data.data);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	}
}
