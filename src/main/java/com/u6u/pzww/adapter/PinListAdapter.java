/*
 * Drives a list in SurePinActivity of HotelLiveInfo entries, one row per useDay, each with a count
 * stepper, a visitor picker and a delete button. Row edits write straight into the models shared
 * with the activity. The stepper changes nums and totalMoney and then asks the activity to update
 * the overall total. The visitor row passes lId and the visitor list to chooseVisitors, and delete
 * removes the model before calling deletePinInfo. The count is held between 1 and
 * priceByDayModel.leaveMax by enabling and disabling the two buttons rather than by clamping.
 */
package com.u6u.pzww.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u6u.pzww.R;
import com.u6u.pzww.activity.SurePinActivity;
import com.u6u.pzww.bo.HotelLiveInfo;
import com.u6u.pzww.utils.CommonUtils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class PinListAdapter extends BaseAdapter {

	/**
	 * Typed as SurePinActivity rather than Activity because the row listeners call its
	 * updateTotalMoneyInfo, chooseVisitors and deletePinInfo.
	 */
	private SurePinActivity context = null;
	private List<HotelLiveInfo> list = null;
	private NumberFormat currency = null;

	public PinListAdapter(SurePinActivity context, List<HotelLiveInfo> list) {

		this.context = context;
		this.list = list;
		// Two fixed fraction digits, so 12.5 formats as ¥12.50.
		currency = NumberFormat.getCurrencyInstance(Locale.CHINA);
		currency.setMinimumFractionDigits(2);
		currency.setMaximumFractionDigits(2);
	}

	public void setHotelLiveInfoList(List<HotelLiveInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return (list != null) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (list != null) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		int statusColor = 0;

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(R.layout.item_pin_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		final HotelLiveInfo model = list.get(position);
		holder.dateView.setText(model.useDay);
		holder.statusView.setText(model.priceByDayModel.getStatusName());

		if (model.priceByDayModel.status == 1 || model.priceByDayModel.status == 2) {

			statusColor = context.getResources().getColor(R.color.green_color);

		} else if (model.priceByDayModel.status == 3) {

			statusColor = context.getResources().getColor(R.color.orange_color);

		} else {

			statusColor = context.getResources().getColor(R.color.light_font_color);
		}

		holder.statusView.setTextColor(statusColor);
		holder.numView.setText(String.valueOf(model.nums));
		// The tip is formatted with the remaining count, leaveMax minus nums; with leaveMax 5 and
		// nums 2 it receives 3.
		holder.numTipView.setText(String.format(context.getString(R.string.left_hourse_tip), model.priceByDayModel.leaveMax - model.nums));

		final TextView numView = holder.numView;
		final TextView numTipView = holder.numTipView;

		// Both buttons are reset from the model on every bind: increase stays enabled only while
		// nums is below leaveMax, and decrease only while nums is above 1.
		if (model.nums < model.priceByDayModel.leaveMax) {
			holder.increaseBtn.setEnabled(true);
		} else {
			holder.increaseBtn.setEnabled(false);
		}
		
		if (model.nums > 1) {
			holder.decreaseBtn.setEnabled(true);
		} else {
			holder.decreaseBtn.setEnabled(false);
		}

		final Button increaseBtn = holder.increaseBtn;
		final Button decreaseBtn = holder.decreaseBtn;

		// Listeners are replaced on each bind so a recycled row's buttons act on the model now
		// shown; they reach the row's views through the final locals above.
		holder.decreaseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				model.nums--;

				// At nums 1 the next press would reach 0, so decrease is disabled once the count
				// drops below 2.
				if (model.nums < 2) {
					decreaseBtn.setEnabled(false);
				}

				if (model.nums < model.priceByDayModel.leaveMax) {
					increaseBtn.setEnabled(true);
				} else {
					increaseBtn.setEnabled(false);
				}
				
				// totalMoney is payMoney times nums via BigDecimal, e.g. 199.5 × 3 = 598.5; it is
				// set before updateTotalMoneyInfo so the activity reads the new value.
				model.totalMoney = new BigDecimal(model.payMoney).multiply(new BigDecimal(model.nums)).doubleValue();
				
				context.updateTotalMoneyInfo();
				numView.setText(String.valueOf(model.nums));
				numTipView.setText(String.format(context.getString(R.string.left_hourse_tip), model.priceByDayModel.leaveMax - model.nums));
			}
		});
		holder.increaseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				model.nums++;

				// Reaching leaveMax disables increase; with leaveMax 3, pressing from 2 to 3 greys
				// the button out.
				if (model.nums >= model.priceByDayModel.leaveMax) {
					increaseBtn.setEnabled(false);
				}

				if (model.nums < 2) {
					decreaseBtn.setEnabled(false);
				} else {
					decreaseBtn.setEnabled(true);
				}
				
				model.totalMoney = new BigDecimal(model.payMoney).multiply(new BigDecimal(model.nums)).doubleValue();
				
				context.updateTotalMoneyInfo();
				numView.setText(String.valueOf(model.nums));
				numTipView.setText(String.format(context.getString(R.string.left_hourse_tip), model.priceByDayModel.leaveMax - model.nums));
			}
		});

		// A null or empty visitor list clears the text, which also wipes names left over from a
		// recycled row.
		if (model.visitorList == null || model.visitorList.size() == 0) {

			holder.visitorView.setText("");

		} else {

			String[] nameArray = new String[model.visitorList.size()];

			for (int i = 0; i < nameArray.length; i++) {
				nameArray[i] = model.visitorList.get(i).name;
			}

			holder.visitorView.setText(CommonUtils.convertToString(nameArray));
		}

		holder.visitorLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The activity receives this row's lId and its current visitor list, which may be
				// null.
				context.chooseVisitors(model.lId, model.visitorList);
			}
		});

		// Delete is offered only while more than one row exists, so this button can never remove
		// the last entry.
		if (getCount() > 1) {

			holder.deleteBtn.setVisibility(View.VISIBLE);
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Removes the model object from the shared list and leaves the follow-up to
					// deletePinInfo; the adapter does not call notifyDataSetChanged itself.
					list.remove(model);
					
					context.deletePinInfo();
				}
			});

		} else {

			holder.deleteBtn.setVisibility(View.GONE);
		}

		return convertView;
	}

	static final class ViewHolder {

		TextView dateView = null;
		Button deleteBtn = null;

		TextView statusView = null;
		TextView numTipView = null;
		Button decreaseBtn = null;
		TextView numView = null;
		Button increaseBtn = null;

		RelativeLayout visitorLayout = null;
		TextView visitorView = null;

		public ViewHolder(View view) {

			dateView = (TextView) view.findViewById(R.id.date);
			deleteBtn = (Button) view.findViewById(R.id.delete_btn);

			statusView = (TextView) view.findViewById(R.id.status);
			numTipView = (TextView) view.findViewById(R.id.num_tip);
			decreaseBtn = (Button) view.findViewById(R.id.decrease_num);
			numView = (TextView) view.findViewById(R.id.num);
			increaseBtn = (Button) view.findViewById(R.id.increase_num);

			visitorLayout = (RelativeLayout) view.findViewById(R.id.visitor_layout);
			visitorView = (TextView) view.findViewById(R.id.visitor);
		}
	}
}
