/*
 * Shows the visitors returned by VisitorService in a list. A row can be opened for editing, a new
 * visitor added from the title bar's right button, or one deleted through the adapter's delete
 * callback. Loading and deleting run as AsyncTasks on the thread pool, and each task's
 * onPostExecute dismisses its progress dialog by calling onCancelled. A successful add, edit or
 * delete sets resultStatus to RESULT_OK; the list is then reloaded or trimmed in place.
 * visitorList holds the last data that loaded successfully, and back() returns it to the caller.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.VisitorManageAdapter;
import com.u6u.pzww.bo.GetMyVisitorData;
import com.u6u.pzww.service.VisitorService;
import com.u6u.pzww.service.response.CommonResult;
import com.u6u.pzww.service.response.GetMyVisitorsResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.ListViewCompat;
import com.u6u.pzww.widget.SlideView;
import com.u6u.pzww.widget.TopMenuBar;

import java.io.Serializable;
import java.util.List;

public class VisitorManageActivity extends BaseActivity implements
		SlideView.OnSlideListener, VisitorManageAdapter.OnDeleteListener {
	/**
	 * Time of the last accepted click in milliseconds; onClick drops any click that comes within
	 * 1000 ms of it.
	 */
	private long lastClickTime = 0;
	private TopMenuBar topMenuBar = null;
	private ListViewCompat visitorListView = null;
	private VisitorManageAdapter visitorAdapter = null;
	/**
	 * Row whose slide view was last reported open; onSlide shrinks it when a different row reports
	 * a slide, so opening a second row closes the first.
	 */
	private SlideView lastSlideViewWithStatusOn = null;
	/**
	 * Stays null until a load returns data, shrinks when a delete succeeds, and is what back()
	 * hands to the caller.
	 */
	private List<GetMyVisitorData> visitorList = null;
	private RelativeLayout emptyLayout = null;
	/**
	 * Stays true until the first load that returns data; while true, a failed load swaps the list
	 * for the empty layout, and after that a failure leaves the current list on screen.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Neither request code is checked in onActivityResult, which reloads on any RESULT_OK.
	 */
	private final int FORWARD_TO_ADD_VISITOR_REQUEST_CODE = 1;
	private final int FORWARD_TO_EDIT_VISITOR_REQUEST_CODE = 2;
	/**
	 * Starts as RESULT_CANCELED and becomes RESULT_OK after a successful add,
	 * edit or delete, so the caller can tell whether the data changed.
	 */
	private int resultStatus = RESULT_CANCELED;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.tag = "VisitorManageActivity";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor_manage);

		initTitleBar();
		initVisitorList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child screen returning RESULT_OK marks the data as changed and reloads the whole list
		// from the server instead of patching it.
		if (resultCode == RESULT_OK) {
			this.resultStatus = RESULT_OK;

			GetMyVisitorsTask getVisitorsTask = new GetMyVisitorsTask();
			getVisitorsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	protected void onResume() {
		// Start and end are reported under the same page name, so the statistics service can pair
		// them into one visit.
		StatService.onPageStart(this, "管理入住人");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "管理入住人");
		super.onPause();
	}

	@Override
	protected void initTitleBar() {
		topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("管理入住人");

		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		// setCompoundDrawables draws with the bounds already set, so they are set to the intrinsic
		// size first or the icon would have no size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		
		topMenuBar.getLeftButton().setOnClickListener(this);

		topMenuBar.getRightButton().setText("新增");
		topMenuBar.getRightButton().setOnClickListener(this);
	}

	private void initVisitorList() {
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		emptyLayout.findViewById(R.id.empty_tip).setOnClickListener(this);
		// Starts with no list; GetMyVisitorsTask fills it through setList once data arrives.
		visitorAdapter = new VisitorManageAdapter(this, null);
		visitorListView = (ListViewCompat) findViewById(R.id.visitor_list_id);
		visitorListView.setAdapter(visitorAdapter);
		visitorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's data goes to the editor as a Serializable with editFlag 1, while the
				// add path starts the same screen with no extras.
				final GetMyVisitorData selectedVisitor = (GetMyVisitorData) visitorListView.getItemAtPosition(position);
				Intent intent = new Intent(context, EditVisitorActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("editFlag", 1);
				bundle.putSerializable("visitor", selectedVisitor);
				intent.putExtras(bundle);
				startActivityForResult(intent, FORWARD_TO_EDIT_VISITOR_REQUEST_CODE);
				
			}
		});

		GetMyVisitorsTask getVisitorsTask = new GetMyVisitorsTask();
		getVisitorsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onDelete(int visitorId) {
		// Receives the visitor's mid from the adapter; the row leaves the list only after the
		// server confirms the delete.
		DeleteMyVisitorTask task = new DeleteMyVisitorTask(visitorId);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onSlide(View view, int status) {
		if (lastSlideViewWithStatusOn != null && lastSlideViewWithStatusOn != view) {
			lastSlideViewWithStatusOn.shrink();
		}

		// status 2: the slide view is open
		if (status == SLIDE_STATUS_ON) {
			lastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	@Override
	protected void back() {
		// 将结果返回到调用页面
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// visitorList can still be null if no load succeeded; the cast requires the list the
		// service returns to be Serializable.
		bundle.putSerializable("visitorList", (Serializable) this.visitorList);
		intent.putExtras(bundle);
		setResult(resultStatus, intent);
		super.back();
	}

	@Override
	public void onClick(View v) {
		// Example: a click at 5000 ms after one accepted at 4500 ms is dropped, and one at 5600 ms
		// is accepted and becomes the new reference.
		if ((System.currentTimeMillis() - lastClickTime) < 1000) {				
			return;
		}
		lastClickTime = System.currentTimeMillis();
		
		switch (v.getId()) {
		case R.id.title_btn_left:
			// 将结果返回到调用页面
			setResult(resultStatus);
			back();
			break;
		// Tapping the empty-state tip retries the load.
		case R.id.empty_tip:
			GetMyVisitorsTask getVisitorsTask = new GetMyVisitorsTask();
			getVisitorsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case R.id.title_btn_right:
			Intent intent = new Intent(context, EditVisitorActivity.class);
			startActivityForResult(intent, FORWARD_TO_ADD_VISITOR_REQUEST_CODE);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes through back() so the result code and list reach the caller, as
			// with the title button.
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	class GetMyVisitorsTask extends AsyncTask<Void, Void, GetMyVisitorsResult> {
		/**
		 * Set in doInBackground and read in onPostExecute, so that no network can be told apart
		 * from a failed request.
		 */
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;

		@Override
		protected void onCancelled() {
			// Also called from onPostExecute; the dialog is only touched while
			// isValidContext(context) holds.
			if (dialog != null && isValidContext(context)) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}
		}

		@Override
		protected void onPreExecute() {
			if (isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "加载中...", true, null);
			}
		}

		@Override
		protected GetMyVisitorsResult doInBackground(Void... params) {
			GetMyVisitorsResult result = null;
			// Without network no request is made and null is returned.
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				result = VisitorService.getSingleton().getMyUsers(context);
			}
			return result;
		}

		@Override
		protected void onPostExecute(GetMyVisitorsResult result) {
			onCancelled();
			// Cases are tested in order: no network, no response, non-1 status (the server's msg
			// is shown), empty data, then success.
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
				if (isFirstLoad) {
					emptyLayout.setVisibility(View.VISIBLE);
					visitorListView.setVisibility(View.GONE);
				}
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
				if (isFirstLoad) {
					emptyLayout.setVisibility(View.VISIBLE);
					visitorListView.setVisibility(View.GONE);
				}
			} else if (result.status != 1) {
				showTipMsg(result.msg);
				if (isFirstLoad) {
					emptyLayout.setVisibility(View.VISIBLE);
					visitorListView.setVisibility(View.GONE);
				}
			} else if (result.data == null || result.data.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
				visitorListView.setVisibility(View.GONE);
			} else {
				isFirstLoad = false;
				emptyLayout.setVisibility(View.GONE);
				visitorListView.setVisibility(View.VISIBLE);
				visitorList = result.data;
				visitorAdapter.setList(visitorList);
				visitorAdapter.notifyDataSetChanged();
			}
		}
	}

	class DeleteMyVisitorTask extends AsyncTask<Void, Void, CommonResult> {
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		private int visitorId = 0;

		public DeleteMyVisitorTask(int visitorId) {
			this.visitorId = visitorId;
		}
		
		@Override
		protected void onCancelled() {
			if (dialog != null && isValidContext(context)) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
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
			// Same network-first check as the load task; visitorId was fixed when the task was
			// built.
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				result = VisitorService.getSingleton().delMyUser(context, this.visitorId);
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
				resultStatus = RESULT_OK;
				showTipMsg("删除成功");

				// 在列表上移除已删除的入住人
				for (GetMyVisitorData tempVisitor : visitorList) {
					if (tempVisitor.mid == this.visitorId) {
						visitorList.remove(tempVisitor);
						break;
					}
				}

				// Deleting the last visitor shows the empty layout instead of refreshing an empty
				// adapter.
				if (visitorList == null || visitorList.size() == 0) {
					// 入住人列表为空
					emptyLayout.setVisibility(View.VISIBLE);
					visitorListView.setVisibility(View.GONE);
				} else {
					visitorAdapter.setList(visitorList);
					visitorAdapter.notifyDataSetChanged();
				}
			}
		}
	}

}
