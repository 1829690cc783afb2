/*
 * Shows a list of depots fetched from IndexService and lets the user pick one. The pick is stored
 * as the depot id and name on PzwwApplication, RESULT_OK is set and the screen closes.
 * GetDepotTask shows a progress dialog, fetches on the thread pool, then fills the adapter or
 * shows the empty layout, whose tip starts a new task through onClick.
 */
package com.u6u.pzww.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.PzwwApplication;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.DepotListAdapter;
import com.u6u.pzww.bo.GetDepotData;
import com.u6u.pzww.service.IndexService;
import com.u6u.pzww.service.response.GetDepotResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.TopMenuBar;

/**
 * 
 * ClassName: ChangeDepotActivity 
 * @Description: 门店列表界面(更换门店部分使用)
 */
public class ChangeDepotActivity extends BaseActivity{
	
	/**
	 * onClick ignores any click within 1000 ms of the last accepted one.
	 */
	private long lastClickTime = 0;
	
	private ListView depotListView = null;
	/**
	 * Spacer rows placed above and below the depot rows.
	 */
	private View header = null;
	private View footer = null;
	private RelativeLayout emptyLayout = null;
	private DepotListAdapter depotListAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag = "ChangeDepotActivity";
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_change_depot);
		initTitleBar();
		initDepotList();
	}
	
	/**
	 * (non-Javadoc)
	 * @Title: onResume
	 * @Description: Resume
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// 百度统计
		StatService.onPageStart(this, "我要去");
	    super.onResume();
	}

	/**
	 * (non-Javadoc)
	 * @Title: onPause
	 * @Description: Pause
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// 百度统计
		StatService.onPageEnd(this, "我要去");
	    super.onPause();
	}

	/**
	 * (non-Javadoc)
	 * @Title: initTitleBar
	 * @Description: 初始化标题栏
	 * @see com.u6u.pzww.BaseActivity#initTitleBar()
	 */
	@Override
	protected void initTitleBar() {
		TopMenuBar titleBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		titleBar.setTitle("我要去");
		
		//左侧按钮
		Button backBtn = titleBar.getLeftButton();
		Drawable d = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        backBtn.setCompoundDrawables(d, null, null, null);
		backBtn.setOnClickListener(this);
		titleBar.hideRightButton();
	}
	
	/**
	 * 
	 * @Title: initDepotList 
	 * @Description: 初始化门店列表
	 * @param 
	 * @return void
	 */
	private void initDepotList() {
		// The spacers are inflated only if they are not already set.
		if (header == null || footer == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			header = layoutInflater.inflate(R.layout.view_listview_header_interval, null);
			footer = layoutInflater.inflate(R.layout.view_listview_footer_interval, null);
		}
		
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		emptyLayout.findViewById(R.id.empty_tip).setOnClickListener(this);
		
		depotListView = (ListView) findViewById(R.id.depot_list_id);
		// Header and footer rows shift the positions, so the clicked item is read with
		// getItemAtPosition rather than by indexing the data.
		depotListView.addHeaderView(header);
		depotListView.addFooterView(footer);
		depotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header and footer rows report an item id of -1 through the header-wrapping
				// adapter, so this test skips the spacers.
				if (id != -1) {
					GetDepotData depot = (GetDepotData)depotListView.getItemAtPosition(position);
					// 设置全局变量
					((PzwwApplication)getApplication()).setDepotId(depot.depotId);
					((PzwwApplication)getApplication()).setDepotName(depot.title);
					
					// The result is set before back() so the caller receives RESULT_OK.
					setResult(RESULT_OK);
					back();
				}				
			}
		});
		
		// The adapter starts with no list; onPostExecute supplies one through setList.
		depotListAdapter = new DepotListAdapter(this, null);
		depotListView.setAdapter(depotListAdapter);
		
		// 获取门店列表
        new GetDepotTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 
	 * ClassName: GetDepotTask 
	 * @Description: 获取门店列表
	 */
	class GetDepotTask extends AsyncTask<Void, Void, GetDepotResult> {

		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		
		@Override
        protected void onPreExecute() {
            // No dialog is shown when the context is not valid, so dialog may stay null.
            if (isValidContext(context)) {
                dialog = CustomProgressDialog.show(context, "加载中...", true, null);
            }
        }
		
		@Override
        protected void onCancelled() {
            // Besides real cancellation, onPostExecute calls this as cleanup. dialog is cleared
            // only once it has been dismissed.
            if (dialog != null) {
                if (isValidContext(context) && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }
		
		@Override
		protected GetDepotResult doInBackground(Void... params) {
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			GetDepotResult result = null;
			if (isNetworkAvailable) {
				result = IndexService.getSingleton().getDepot();
			}
			return result;
		}

		@Override
		protected void onPostExecute(GetDepotResult result) {
			// The dialog is dismissed before the outcome is shown.
			onCancelled();
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
				emptyLayout.setVisibility(View.VISIBLE);
				depotListView.setVisibility(View.GONE);
			}else if (null == result) {
				showTipMsg(getString(R.string.request_return_exception_tip));
				emptyLayout.setVisibility(View.VISIBLE);
				depotListView.setVisibility(View.GONE);
			}else if (result.status != 1) {
				showTipMsg(result.msg);
				emptyLayout.setVisibility(View.VISIBLE);
				depotListView.setVisibility(View.GONE);
			}else{
				emptyLayout.setVisibility(View.GONE);
				depotListView.setVisibility(View.VISIBLE);
				// Each successful load replaces the whole list.
				depotListAdapter.setList(result.data);
				depotListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * (non-Javadoc)
	 * @Title: onClick
	 * @Description: 单击监听事件
	 * @param v
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (System.currentTimeMillis() - lastClickTime < 1000) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
			
        case R.id.empty_tip://重新加载门店列表
        	// Each retry starts a new task with its own dialog; the 1000 ms debounce limits
        	// repeated taps.
        	new GetDepotTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            break;
            
		default:
			break;
		}
	}
}
