/*
 * Shows the visitors from a GetMyVisitorData list in VisitorManageActivity. Each row is a
 * SlideView whose content is item_visitor_manage. The activity serves as the inflation context, as
 * the slide listener and as the target of delete clicks, which carry the visitor's mid. getView
 * gets the SlideView and holder back from a recycled view or builds them new. It calls shrink on
 * the row, then binds the name, phone, ID-card text and default marker.
 */
package com.u6u.pzww.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.u6u.pzww.R;
import com.u6u.pzww.activity.VisitorManageActivity;
import com.u6u.pzww.bo.GetMyVisitorData;
import com.u6u.pzww.widget.SlideView;

import java.util.List;

public class VisitorManageAdapter extends BaseAdapter {

	private VisitorManageActivity context = null;
	private List<GetMyVisitorData> list = null;

	public VisitorManageAdapter(VisitorManageActivity context, List<GetMyVisitorData> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<GetMyVisitorData> list) {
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
		// The cast holds because this adapter only ever returns SlideViews, so any recycled view
		// handed back is one.
		SlideView slideView = (SlideView) convertView;

        ViewHolder holder;
        
        if (slideView == null) {
        	View itemView = LayoutInflater.from(context).inflate(R.layout.item_visitor_manage, null);
        	slideView = new SlideView(context);
        	
        	slideView.setContentView(itemView);
        	// The holder is built after setContentView, so its lookups search a SlideView that
        	// already contains the inflated item.
        	holder = new ViewHolder(slideView);
        	
        	// This compiles only because VisitorManageActivity is of SlideView's listener type.
        	slideView.setOnSlideListener(context);
        	slideView.setTag(holder);
        } else {
        	holder = (ViewHolder) slideView.getTag();
        }
        
        final GetMyVisitorData visitor = list.get(position);
        // Runs on every bind, whether the row is new or recycled, before the row shows this
        // visitor.
        slideView.shrink();

        holder.nameView.setText("住客姓名：" + visitor.name);
        // A null or blank tel shows "未知". For example, "  " trims to empty and the row shows
        // "联系方式：未知".
        holder.phoneView.setText("联系方式：" + (visitor.tel == null || visitor.tel.trim().isEmpty() ? "未知" : visitor.tel));
        // The ID-card line shows the memo field, and falls back to "未知" under the same rule as the
        // phone.
        holder.idCardView.setText("身份证号码：" + (visitor.memo == null || visitor.memo.trim().isEmpty() ? "未知" : visitor.memo));

        // Only an iDefault of exactly 1 shows the flag. Any other value uses GONE, so the flag
        // takes no space.
        holder.defaultView.setVisibility(visitor.iDefault == 1 ? View.VISIBLE : View.GONE);

        // A fresh listener on each bind captures the current visitor, so a recycled row deletes
        // the visitor it now shows.
        holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.onDelete(visitor.mid);
			}
		});

        return slideView;
	}

	/**
	 * The shape of a delete callback keyed by the visitor's mid. The adapter itself calls onDelete
	 * directly on its VisitorManageActivity.
	 */
	public interface OnDeleteListener {
		public void onDelete(int mid);
	}
	
	static final class ViewHolder {
		TextView nameView;
		TextView phoneView;
		TextView idCardView;
		TextView defaultView;
		
        ViewGroup deleteHolder;
        
		ViewHolder(View view){
			nameView = (TextView) view.findViewById(R.id.name_item);
            phoneView = (TextView) view.findViewById(R.id.phone_item);
            idCardView = (TextView) view.findViewById(R.id.idcard_item);
            defaultView = (TextView) view.findViewById(R.id.default_flag);
            deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}
}
