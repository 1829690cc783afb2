/*
 * Lets the user tick which saved visitors to pick, and hands the choice back to the calling
 * screen. On start it loads the user's visitors from VisitorService on a background task and
 * pre-ticks any whose mid matches a visitor passed in through the "selectVisitorList" extra. The
 * right title button opens VisitorManageActivity; when that returns, the ticks are carried over by
 * mid onto the list it sends back. The back key, the left title button and the select button all
 * go through back(), which returns the full, ticked and default lists.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.SelectVisitorAdapter;
import com.u6u.pzww.bo.GetMyVisitorData;
import com.u6u.pzww.service.VisitorService;
import com.u6u.pzww.service.response.GetMyVisitorsResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.TopMenuBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectVisitorActivity extends BaseActivity{
	/**
	 * Time of the last accepted click, used by onClick to drop any click within 1000 ms of it.
	 */
	private long lastClickTime = 0;
	private TopMenuBar topMenuBar = null;
	private FrameLayout contentLayout = null;
	private RelativeLayout emptyLayout = null;
	private ListView visitorListView = null;
	private SelectVisitorAdapter visitorAdapter = null;
	private View visitorListViewFooter = null;
	/**
	 * Stays true until a load returns a non-empty list. While it is true, a failed load swaps in
	 * the empty layout; after that, a failed reload leaves the shown list in place.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Visitors to pre-tick on the first load. It stays null when the extra is absent, so nothing
	 * is pre-ticked; back() rebuilds it from the current ticks.
	 */
	private List<GetMyVisitorData> selectVisitorList = null;
	
	private final int FORWARD_TO_MANAGE_VISITOR_REQUEST_CODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.tag = "SelectVisitorActivity";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_visitor);
		
		if(getIntent().hasExtra("selectVisitorList")){
			selectVisitorList = (List<GetMyVisitorData>) getIntent().getSerializableExtra("selectVisitorList");
		}
		
		initTitleBar();
		initVisitorList();
		
		findViewById(R.id.select_btn).setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			if(requestCode == FORWARD_TO_MANAGE_VISITOR_REQUEST_CODE){
				// The returned list holds fresh objects, so each current tick is copied onto the
				// entry with the same mid. If mid 5 was ticked here and 5 is still in the returned
				// list, it stays ticked; an entry with no match keeps its own select value.
				List<GetMyVisitorData> manageVisitorList =(List<GetMyVisitorData>) data.getSerializableExtra("visitorList");
				
				List<GetMyVisitorData> selectVisitorList = visitorAdapter.getList();
				if(selectVisitorList != null && manageVisitorList != null){
					for(GetMyVisitorData selectData:selectVisitorList){
						for(GetMyVisitorData manageData:manageVisitorList){
							if(manageData.mid == selectData.mid){
								manageData.select = selectData.select;
								break;
							}
						}
					}
				}
				
				if(manageVisitorList != null && manageVisitorList.size() != 0){
					contentLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
				}else{
					contentLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
				visitorAdapter.setList(manageVisitorList);
				visitorAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onResume() {
		StatService.onPageStart(this, "选择入住人");
		super.onResume();
	}
	
	@Override
    protected void onPause() {
        StatService.onPageEnd(this, "选择入住人");
        super.onPause();
    }
	
	@Override
	protected void initTitleBar() {
		topMenuBar = (TopMenuBar)findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("选择入住人");
		
		Button titleLeftButton = topMenuBar.getLeftButton();
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// intrinsic size first, or the icon would not show.
		Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn); 
		drawable.setBounds(0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
		titleLeftButton.setCompoundDrawables(drawable, null,null, null);  
		titleLeftButton.setOnClickListener(this);
		topMenuBar.getLeftButton().setOnClickListener(this);
		topMenuBar.getRightButton().setText("管理");
		topMenuBar.getRightButton().setOnClickListener(this);
	}
	
	private void initVisitorList() {
		visitorListViewFooter = LayoutInflater.from(context).inflate(R.layout.view_select_visitor_footer, null);
		
		contentLayout = (FrameLayout) findViewById(R.id.content_layout);
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		emptyLayout.findViewById(R.id.empty_tip).setOnClickListener(this);
		
		visitorListView = (ListView) findViewById(R.id.visitor_list_id);
		// The footer is only a hint, added as a row that cannot be selected or clicked.
		visitorListView.addFooterView(visitorListViewFooter, null, false);
		visitorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The footer was added as not selectable, so only visitor rows reach the toggle
				// below.
				if (position != AdapterView.INVALID_POSITION) {
					GetMyVisitorData model = (GetMyVisitorData)visitorListView.getItemAtPosition(position);
					// The model flag is what back() reads. The checkbox is flipped in place so the
					// row changes without rebinding the list.
					model.select = !model.select;
					CheckBox cb = (CheckBox) view.findViewById(R.id.check_visitor);
					cb.setChecked(!cb.isChecked());
				}
			}
		});
		
		visitorAdapter = new SelectVisitorAdapter(this, null);
		visitorListView.setAdapter(visitorAdapter);
		
		// The load runs on the thread pool; its result is applied in onPostExecute on the main
		// thread.
		new GetMyVisitorsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	protected void back() {
		// These start empty, so the result always carries three non-null lists, even before any
		// load has filled the adapter.
		List<GetMyVisitorData> visitorList = new ArrayList<GetMyVisitorData>();
		List<GetMyVisitorData> defaultVisitorList = new ArrayList<GetMyVisitorData>();
		selectVisitorList = new ArrayList<GetMyVisitorData>();
		
		List<GetMyVisitorData> list = visitorAdapter.getList();
		if(list != null){
			visitorList = list;
			for(GetMyVisitorData data:list){
				if(data.select){
					selectVisitorList.add(data);
				}
				// A visitor counts as a default only when iDefault is exactly 1; a visitor can be
				// both ticked and default.
				if(data.iDefault == 1){
					defaultVisitorList.add(data);
				}
			}
		}
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("visitorList", (Serializable)visitorList);
		bundle.putSerializable("selectVisitorList", (Serializable)selectVisitorList);
		bundle.putSerializable("defaultVisitorList", (Serializable)defaultVisitorList);
		intent.putExtras(bundle);
		// The result is set first, then the base back step runs.
		setResult(RESULT_OK, intent);
		super.back();
	}
	
	@Override
	public void onClick(View v) {
		// A second click at 10 600 ms after one at 10 000 ms is ignored. lastClickTime is not
		// updated by an ignored click, so the 1000 ms window counts from the last accepted one.
		if(System.currentTimeMillis() - this.lastClickTime < 1000){
			return ;
		}else{
			this.lastClickTime = System.currentTimeMillis();
		}
		
		switch (v.getId()) {
		case R.id.title_btn_left:
		case R.id.select_btn:
			back();
			break;
		case R.id.empty_tip:
			// Tapping the empty tip retries the load. On success, isFirstLoad turns false.
			new GetMyVisitorsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case R.id.title_btn_right:
			Intent intent = new Intent(context,VisitorManageActivity.class);
			startActivityForResult(intent, FORWARD_TO_MANAGE_VISITOR_REQUEST_CODE);
			break;
		default:
			break;
		}
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also goes through back(), so leaving this way still returns the lists.
		// Returning true stops the default back handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class GetMyVisitorsTask extends AsyncTask<Void, Void, GetMyVisitorsResult> {

		/**
		 * Set in doInBackground and read in onPostExecute. It tells "no network" apart from a
		 * request that returned nothing.
		 */
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		
		@Override
		protected void onCancelled() {
			// onPostExecute also calls this. Nulling the dialog turns any second call into a
			// no-op.
			if(dialog != null && isValidContext(context)  && dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}
		}
		
		@Override
		protected void onPreExecute() {
			if(isValidContext(context)){
				dialog = CustomProgressDialog.show(context,"加载中...",true,null);
			}
		}
		
		@Override
		protected GetMyVisitorsResult doInBackground(Void... params) {
			GetMyVisitorsResult result = null;
			
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if(isNetworkAvailable){
				// Offline, no request is made and the result stays null; the isNetworkAvailable
				// flag picks the right tip.
				result = VisitorService.getSingleton().getMyUsers(context);
			}
			return result;
		}

		@Override
		protected void onPostExecute(GetMyVisitorsResult result) {
			onCancelled();
			
			// The checks run in order: network, then a null result, then a status other than 1,
			// which shows the server's msg.
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
				if(isFirstLoad){
					contentLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
				if(isFirstLoad){
					contentLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
			} else if (result.status != 1) {
				showTipMsg(result.msg);
				if(isFirstLoad){
					contentLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
			} else {
				// An empty list counts as success but still shows the empty layout, whatever
				// isFirstLoad says.
				if(result.data != null && result.data.size() != 0){
					isFirstLoad = false;
					contentLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					// Pre-ticks by mid: if visitor 7 was passed in and is in the response, its
					// select is set true. Passed-in visitors missing from the response are
					// dropped.
					if(selectVisitorList != null){
						for(GetMyVisitorData selectData:selectVisitorList){
							for(GetMyVisitorData data:result.data){
								if(selectData.mid == data.mid){
									data.select = true;
									break;
								}
							}
						}
					}
					visitorAdapter.setList(result.data);
					visitorAdapter.notifyDataSetChanged();
				}else{
					contentLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
