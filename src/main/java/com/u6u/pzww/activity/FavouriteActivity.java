/*
 * Shows the user's saved favourites in a swipeable list, reloads them from FavoriteService each
 * time the screen resumes, and deletes one when the adapter reports a delete. onCreate builds the
 * title bar and wires the adapter and list first, because GetMyFavouritesTask, started from
 * onResume, reads those views in onPostExecute. Both tasks fetch on a pool thread only when the
 * network is up. Back on the UI thread they dismiss their progress dialog, then either show a tip
 * or update the adapter and switch between the list and the empty layout. isFirstLoad is shared
 * between the tasks and the view toggling, so a failed refresh does not hide a list that has
 * already loaded.
 */
package com.u6u.pzww.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.FavouriteListAdapter;
import com.u6u.pzww.bo.GetMyFavouriteData;
import com.u6u.pzww.service.FavoriteService;
import com.u6u.pzww.service.response.CommonResult;
import com.u6u.pzww.service.response.GetMyFavoritesResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.GetHotelDetailTask;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.ListViewCompat;
import com.u6u.pzww.widget.SlideView;
import com.u6u.pzww.widget.TopMenuBar;

/**
 * 功能：我的收藏
 */
public class FavouriteActivity extends BaseActivity implements
		SlideView.OnSlideListener, FavouriteListAdapter.OnDeleteListener {

	/**
	 * Time of the last accepted click in milliseconds; onClick ignores any click less than 1000 ms
	 * after it.
	 */
	private long lastClickTime = 0;

	private TopMenuBar topMenuBar = null;

	private ListViewCompat favouriteListView = null;
	private FavouriteListAdapter favouriteListAdapter = null;
	/**
	 * The row currently swiped open, kept so that onSlide can close it when a different row opens;
	 * at most one row stays open.
	 */
	private SlideView lastSlideViewWithStatusOn = null;

	private RelativeLayout emptyLayout = null;

	/**
	 * Stays true until a load returns a non-empty list. While it is true, load errors switch to
	 * the empty layout; once it is false, errors leave the shown list in place.
	 */
	private boolean isFirstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag = "FavouritesActivity";

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_favourite);

		initTitleBar();

		initFavouriteList();
	}

	@Override
	protected void onResume() {
		// Loading here rather than in onCreate refreshes the list every time the user comes back
		// to this screen.
		super.onResume();

		StatService.onPageStart(this, "我的收藏");

		// 获取我的收藏
		new GetMyFavouritesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "我的收藏");
		super.onPause();
	}	

	@Override
	protected void initTitleBar() {
		// 获得标题栏实例
		topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("我的收藏");

		// 返回按钮
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable drawableupback = getResources().getDrawable(
				R.drawable.selector_icon_top_back_btn);
		drawableupback.setBounds(0, 0, drawableupback.getIntrinsicWidth(),
				drawableupback.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawableupback, null, null, null);
		titleLeftButton.setOnClickListener(this);

		topMenuBar.hideRightButton();
	}

	private void initFavouriteList() {
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		emptyLayout.findViewById(R.id.empty_tip).setOnClickListener(this);
		
		// 用于显示收藏列表项
		favouriteListAdapter = new FavouriteListAdapter(this, null);
		
		// 我的收藏列表项ListView
		favouriteListView = (ListViewCompat) findViewById(R.id.favourite_list_id);
		// The adapter starts with a null list, so rows appear only after a load calls setList.
		favouriteListView.setAdapter(favouriteListAdapter);
		favouriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{	
				// The clicked row's model supplies hotelId and houseId, which are passed to
				// GetHotelDetailTask with this activity as its context.
				GetMyFavouriteData model = (GetMyFavouriteData)favouriteListView.getItemAtPosition(position);				
				new GetHotelDetailTask(FavouriteActivity.this, model.hotelId, model.houseId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}
	
	@Override
	public void onDelete(int fid) 
	{
		// The adapter calls this with the favourite's id. The row is removed locally only after
		// the server confirms, in DeleteMyFavouriteTask.onPostExecute.
		new DeleteMyFavouriteTask(fid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onSlide(View view, int status) {
		// When row B reports a slide while row A is open, A is shrunk; a report from the open row
		// itself leaves it as it is.
		if (lastSlideViewWithStatusOn != null
				&& lastSlideViewWithStatusOn != view) {
			lastSlideViewWithStatusOn.shrink();
		}

		// 2：滑动展开状态
		if (status == SLIDE_STATUS_ON) {
			// Only an opening slide is recorded; a closing report keeps the old reference.
			lastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	@Override
	public void onClick(View v) {
		// A click at 5000 ms after one accepted at 4400 ms is dropped (600 < 1000). The timestamp
		// moves only when a click is accepted.
		if ((System.currentTimeMillis() - lastClickTime) >= 1000) {
			lastClickTime = System.currentTimeMillis();

			if (v.getId() == R.id.title_btn_left) {
				// 返回
				back();
			} else if (v.getId() == R.id.empty_tip) {
				// 重新获取我的收藏
				new GetMyFavouritesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	class GetMyFavouritesTask extends
			AsyncTask<Void, Void, GetMyFavoritesResult> 
	{
		/**
		 * Written in doInBackground on the worker thread and read in onPostExecute. This lets a
		 * missing network be told apart from a failed request, which both leave result null.
		 */
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;

		@Override
		protected void onCancelled() {
			// Dismisses only while the context is valid and the dialog is showing, then clears the
			// reference so that a second call does nothing.
			if (dialog != null && isValidContext(context)
					&& dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			if (isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "加载中...", true, null);
			}
		}

		@Override
		protected GetMyFavoritesResult doInBackground(Void... params) {
			GetMyFavoritesResult result = null;

			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				result = FavoriteService.getSingleton().getMyFavorites(context);
			}

			return result;
		}

		@Override
		protected void onPostExecute(GetMyFavoritesResult result) {
			// Reuses onCancelled to dismiss the progress dialog before the result is handled.
			onCancelled();

			// The checks run in order: no network, no response, server status other than 1, empty
			// data, success. Once isFirstLoad is false, only the last two change which view is
			// shown.
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));

				if (isFirstLoad) {
					emptyLayout.setVisibility(View.VISIBLE);
					favouriteListView.setVisibility(View.GONE);
				}
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));

				if (isFirstLoad) {
					emptyLayout.setVisibility(View.VISIBLE);
					favouriteListView.setVisibility(View.GONE);
				}
			} else if (result.status != 1) {
				showTipMsg(result.msg);

				if (isFirstLoad) {
					emptyLayout.setVisibility(View.VISIBLE);
					favouriteListView.setVisibility(View.GONE);
				}
			} else if (result.data == null || result.data.size() == 0) {
				// 显示空白页面
				emptyLayout.setVisibility(View.VISIBLE);
				favouriteListView.setVisibility(View.GONE);
			} else {
				// Only a non-empty list clears isFirstLoad; an empty reply shows the empty layout
				// but leaves the flag true.
				isFirstLoad = false;
				emptyLayout.setVisibility(View.GONE);
				favouriteListView.setVisibility(View.VISIBLE);

				// Replaces the adapter's whole list; notifyDataSetChanged makes the ListView
				// redraw its rows.
				favouriteListAdapter.setList(result.data);
				favouriteListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	class DeleteMyFavouriteTask extends
	AsyncTask<Void, Void, CommonResult> 
	{
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		/**
		 * Id of the favourite to delete, as passed by the adapter to onDelete.
		 */
		private int fid;	

		public DeleteMyFavouriteTask(int fid)
		{
			this.fid = fid;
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
				dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
			}
		}

		@Override
		protected CommonResult doInBackground(Void... params) {
			CommonResult result = null;

			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				result = FavoriteService.getSingleton().deleteMyFavorite(context, fid);
			}

			return result;
		}

		@Override
		protected void onPostExecute(CommonResult result) {
			onCancelled();

			if (!isNetworkAvailable) 
			{
				showTipMsg(getString(R.string.no_network_tip));	
			} 
			else if (result == null) 
			{
				showTipMsg(getString(R.string.request_return_exception_tip));				
			} 
			else if (result.status != 1) 
			{
				showTipMsg(result.msg);
			}
			else
			{
			    // There are two status levels: result.status for the request and
			    // result.data.status for the delete itself. Both must be 1 before the row is
			    // removed.
			    if(result.data.status == 1)
			    {
			    	showTipMsg("删除成功");
			    	
			    	// Uses the same fid that was sent to the server; if the list is then null or
			    	// empty, the empty layout replaces the list.
			    	favouriteListAdapter.deleteItem(fid);
			    	favouriteListAdapter.notifyDataSetChanged();

			    	if(favouriteListAdapter.getList() == null || favouriteListAdapter.getList().size() == 0)
			    	{
			    		emptyLayout.setVisibility(View.VISIBLE);
			    		favouriteListView.setVisibility(View.GONE);
			    	}
			    }
			    else
			    {
			    	showTipMsg(result.data.msg);
			    }				
			}
		}
	}
}
