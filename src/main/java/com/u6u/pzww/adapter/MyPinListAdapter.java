/*
 * Shows the user's orders, one row per order, each with a nested list of its bill lines, a summed
 * amount and one action button. The button's label and colour come from the order status and the
 * first bill line's status. A click is dispatched on the label: the comment label opens the
 * comment screen, ticket orders go straight to the ticket payment screen, and other orders start
 * GetPayBillTask. That task fetches payment data off the main thread, then opens the payment
 * screen. The BaseActivity passed in is used for inflation, screen launches, the progress dialog
 * and tip messages.
 */
package com.u6u.pzww.adapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.activity.MyPinDetailActivity;
import com.u6u.pzww.activity.PayActivity;
import com.u6u.pzww.activity.PayOrderActivity;
import com.u6u.pzww.activity.SubmitCommnetActivity;
import com.u6u.pzww.bo.GetMyBillData;
import com.u6u.pzww.bo.GetUserBillData;
import com.u6u.pzww.service.BillService;
import com.u6u.pzww.service.response.GetPayBillResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.widget.CustomProgressDialog;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * "我的拼"列表适配器
 * 
 */
public class MyPinListAdapter extends BaseAdapter {

	private BaseActivity context = null;
	private List<GetUserBillData> list = null;
	/**
	 * Shared by every row's amount text; built once in the constructor.
	 */
	private NumberFormat currency = null;
	
	public MyPinListAdapter(BaseActivity context, List<GetUserBillData> list) {
		this.context = context;
		this.list = list;
		
		// Uses the yuan symbol whatever the device locale, fixed to exactly two decimals.
		currency = NumberFormat.getCurrencyInstance(Locale.CHINA);
		currency.setMinimumFractionDigits(2);
		currency.setMaximumFractionDigits(2);
	}
	
	public void setList(List<GetUserBillData> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_my_pin, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Final so the listeners created below can read this row's order.
		final GetUserBillData model = this.list.get(position);
		// 图片
		if (model.img != null && !model.img.equals("")) {
			holder.hotelThumbView.setImageResource(R.drawable.default_cover);
			ImageLoader.getInstance().displayImage(model.img, holder.hotelThumbView);
		} else {
			holder.hotelThumbView.setImageResource(R.drawable.default_cover);
		}
		
		// 名称
		holder.nameView.setText(model.title);
		
		// 订单号
		holder.orderSnView.setText("订单号：" + model.sn);
		
		// 下单时间
		holder.orderDateView.setText("下单时间：" + model.createTime);
		
		// 订单列表
		final ListView listView = holder.orderDetailListView;
		// A fresh nested adapter is built on every bind, so a recycled row shows only this order's
		// bill lines.
		OrderDetailListAdapter adapter = new OrderDetailListAdapter(context, model.type, model.bill);
		listView.setAdapter(adapter);
		// Replaced on each bind; only hotel orders react, passing the tapped bill line to the
		// detail screen under the key "data".
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (model.type.equals("hotel")) {
					GetMyBillData data = (GetMyBillData) listView.getItemAtPosition(position);
					Intent intent = new Intent(context, MyPinDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", data);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
			
		});
		// Called after setAdapter so it works with this order's rows rather than a recycled row's.
		CommonUtils.setListViewHeightBasedOnChildren(listView);
		
		// 订单金额
		BigDecimal totalMoney = BigDecimal.ZERO;
		// Line amounts are summed as BigDecimal and converted back to double for formatting, e.g.
		// lines of 12.5 and 30 total 42.5 and show as "¥42.50".
		for (GetMyBillData data : model.bill) {
			totalMoney = totalMoney.add(new BigDecimal(data.totalMoney));
		}
		// The voucher text is added only when voucher is above zero; otherwise the amount stands
		// alone.
		holder.orderMoneyView.setText("订单金额：" + currency.format(totalMoney.doubleValue()) + (model.voucher > 0 ? "，抵用：" + currency.format(model.voucher) : ""));
		
		// 操作按钮
		String txt = "待付款";
		boolean enable = true;
		int bgResId = R.drawable.selector_common_empty_btn;
		int textColorResId = R.color.skin_my_pin_orange_btn;
		// The defaults give an enabled orange "待付款" button, which any order status other than 0
		// keeps. With status 0 the first bill line decides. Bill status 2 with commentStatus 1
		// gives a disabled "已完成", and bill status 2 otherwise gives a green enabled "待点评". Any
		// other bill status gives a disabled "不可支付". Because this reads bill.get(0), a status-0
		// order needs at least one bill line.
		if (model.status == 0) {
			if (model.bill.get(0).status == 2) {
				if (model.bill.get(0).commentStatus == 1) {
					txt = "已完成";
					enable = false;
				} else {
					txt = "待点评";
					enable = true;
					bgResId = R.drawable.selector_green_empty_btn;
					textColorResId = R.color.skin_my_pin_green_btn;
				}
			} else {
				txt = "不可支付";
				enable = false;
			}
		}
		
		holder.optBtn.setText(txt);
		holder.optBtn.setEnabled(enable);
		holder.optBtn.setBackgroundResource(bgResId);
		holder.optBtn.setTextColor(context.getResources().getColorStateList(textColorResId));
		
		// Reset on every bind so a recycled button acts on this row's order, not the one it showed
		// before.
		holder.optBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Button btn = (Button) v;
				// The action is chosen from the button's current text, so the labels set above
				// double as dispatch keys; changing a label string means changing this comparison
				// too.
				if (btn.getText().equals("待点评")) {
					// Bill and child ids come from the first bill line; the image is passed only
					// when it is non-blank.
					Intent intent = new Intent(context, SubmitCommnetActivity.class);
					intent.putExtra("productType", model.type);
					intent.putExtra("billId", model.bill.get(0).billId);
					intent.putExtra("childId", model.bill.get(0).childId);
					if (model.img != null && !model.img.trim().equals("")) {
						intent.putExtra("img", model.img);
					}
					intent.putExtra("title", model.title);
					intent.putExtra("order", model.sn);
					intent.putExtra("createTime", model.createTime);
					context.startActivity(intent);
				} else {
					if (model.type.equals("ticket")) {
						// Ticket orders skip the server fetch and pass payment details directly.
						Intent intent = new Intent(context, PayOrderActivity.class);
						intent.putExtra("isFromMyPin", true);
						intent.putExtra("payCoder", model.payCoder);
						// The title is split on dots and its first two parts shown as "A【B】", e.g.
						// "Park.Adult" gives "Park【Adult】", so the title must contain at least one
						// dot.
						intent.putExtra("name", model.title.split("\\.")[0] + "【" + model.title.split("\\.")[1] + "】");
						intent.putExtra("num", model.bill.get(0).number);
						// Unit price is the first line's paid amount divided by its count; phone,
						// name and card id come from that line's first user entry.
						intent.putExtra("price", model.bill.get(0).payMoney / model.bill.get(0).number);
						intent.putExtra("date", model.bill.get(0).useDay);
						intent.putExtra("phone", model.bill.get(0).useList.get(0).tel);
						intent.putExtra("username", model.bill.get(0).useList.get(0).name);
						intent.putExtra("cardId", model.bill.get(0).useList.get(0).remark);
						context.startActivity(intent);
						return;
					}
					// Runs on the thread pool executor so it does not queue behind other
					// AsyncTasks on the default serial executor.
					new GetPayBillTask(model.payCoder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
			
		});
		
		return convertView;
	}
	
	/**
	 * 获取当前订单支付拼单数据
	 */
	class GetPayBillTask extends AsyncTask<Void, Void, GetPayBillResult> {
		
		/**
		 * Set in doInBackground and read in onPostExecute to tell a missing network apart from a
		 * failed request.
		 */
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		private String payCoder = null; // 订单支付ID
		
		public GetPayBillTask() {
			
		}
		
		public GetPayBillTask(String payCoder) {
			this.payCoder = payCoder;
		}

		@Override
		protected void onCancelled() {
			// Dismisses only a dialog that is still showing on a live activity; onPostExecute also
			// calls this to close the dialog when the request finishes.
			if (dialog != null && !context.isFinishing() && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
		
		@Override
		protected void onPreExecute() {
			// No dialog is shown if the activity is finishing, which leaves dialog null for
			// onCancelled.
			if (!context.isFinishing()) {
				dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
			}
		}

		@Override
		protected GetPayBillResult doInBackground(Void... params) {
			GetPayBillResult result = null;
			
			// Without a network the service is not called and the result stays null.
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				result = BillService.getSingleton().getPayBill(context, payCoder);
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(GetPayBillResult result) {
			onCancelled();
			
			// Checked in order: no network, no response, then a status other than 1, which shows
			// the server's message. Otherwise the payment screen opens with the pay code, the
			// my-pin flag and the fetched base and data.
			if (!isNetworkAvailable) {
				context.showTipMsg(context.getString(R.string.no_network_tip));
			} else if (result == null) {
				context.showTipMsg(context.getString(R.string.request_return_exception_tip));
			} else if (result.status != 1) {
				context.showTipMsg(result.msg);
			} else {
				Intent intent = new Intent(context, PayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("payCoder", payCoder);
				bundle.putBoolean("isFromMyPin", true);
				bundle.putSerializable("base", result.data.base);
				bundle.putSerializable("data", (Serializable) result.data.data);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	}
	
	/**
	 * Caches one row's child views; stored as the row's tag.
	 */
	static final class ViewHolder {

		ImageView hotelThumbView = null;	// 图片
		TextView nameView = null;	// 名称
		TextView orderSnView = null;	// 订单号
		TextView orderDateView = null;	// 下单日期
		ListView orderDetailListView = null;	// 订单详情列表
		TextView orderMoneyView = null;	// 订单金额
		Button optBtn = null;	// 操作按钮
		
		public ViewHolder(View view) {
			this.hotelThumbView = (ImageView) view.findViewById(R.id.hotel_thumb);
			this.nameView = (TextView) view.findViewById(R.id.hourse_name);
			this.orderSnView = (TextView) view.findViewById(R.id.order_sn);
			this.orderDateView = (TextView) view.findViewById(R.id.order_date);
			this.orderDetailListView = (ListView) view.findViewById(R.id.order_detail_list);
			this.orderMoneyView = (TextView) view.findViewById(R.id.order_money);
			this.optBtn = (Button) view.findViewById(R.id.opt_btn);
		}
	}
}
