/*
 * Lets a signed-in user change the password: three input fields feed one shared TextWatcher that
 * enables the update button only when all three are non-empty. A click on that button checks that
 * the two new entries match before starting SetPasswordTask. The task shows a progress dialog,
 * checks connectivity and calls the service on a pooled thread, then back on the main thread
 * dismisses the dialog and reports the outcome. On success the stored login info is deleted,
 * RESULT_OK is set and the page closes.
 */
package com.u6u.pzww.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.service.MyService;
import com.u6u.pzww.service.response.CommonResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.TopMenuBar;

/**
 * 修改密码页面
 */
public class UpdatePassActivity extends BaseActivity{
	/**
	 * 上次点击时间
	 */
	private long lastClickTime = 0;
	
	private TopMenuBar topMenuBar = null;
	
	private EditText oldView;
	private EditText newView;
	private EditText repeatNewView;
	private Button updateButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Assigned before super.onCreate so the tag is already set while the base class's onCreate
		// runs.
		tag = "UpdatePassActivity";
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_update_pass);
		
		initTitleBar();
		initPageContent();
	}
	
	@Override
	protected void onResume() {
		
		//页面统计
		StatService.onPageStart(this, "修改密码");
		
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		
		//页面统计
		StatService.onPageEnd(this, "修改密码");
		
		super.onPause();
	}
	
	@Override
	protected void initTitleBar(){
		topMenuBar = (TopMenuBar)findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("修改密码");
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable backDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		// setCompoundDrawables draws with the drawable's own bounds, so without these explicit
		// intrinsic bounds the back icon would have zero size.
		backDrawable.setBounds(0, 0, backDrawable.getIntrinsicWidth(), backDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(backDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		
		topMenuBar.hideRightButton();
	}
	
	private void initPageContent(){
		oldView = (EditText) findViewById(R.id.old_password);
		// All three fields share one watcher, and it rereads every field on each change, so
		// editing any one of them re-evaluates the button state.
		oldView.addTextChangedListener(watcher);
		newView = (EditText) findViewById(R.id.new_password);
		newView.addTextChangedListener(watcher);
		repeatNewView = (EditText) findViewById(R.id.repeat_new_password);
		repeatNewView.addTextChangedListener(watcher);
		updateButton = (Button) findViewById(R.id.update_btn);
		updateButton.setOnClickListener(this);
	}
	
/**
 * Field initializers run at construction, before onCreate, so this is already non-null when
 * initPageContent attaches it.
 */
private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String oldPass = oldView.getText().toString().trim();
			String newPass = newView.getText().toString().trim();
			String repeatNewPass = repeatNewView.getText().toString().trim();
			if (!TextUtils.isEmpty(oldPass)
					&& !TextUtils.isEmpty(newPass)
					&& !TextUtils.isEmpty(repeatNewPass)) {
				updateButton.setEnabled(true);
			} else {
				updateButton.setEnabled(false);
			}
		}
	};
	
	/**
	 * The watcher already disables the button while any field is empty, so this only compares the
	 * trimmed new entries; e.g. 'abc ' and 'abc' match after trimming.
	 */
	private void updatePassword(){
		String oldPass = oldView.getText().toString().trim();
		String newPass = newView.getText().toString().trim();
		String repeatNewPass = repeatNewView.getText().toString().trim();
		if(!newPass.equals(repeatNewPass)){
			this.showTipMsg("两次输入的新密码不一致");
			return ;
		}
		
		new SetPasswordTask(oldPass, newPass).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void onClick(View v) {
		//防止点击过快
		if(System.currentTimeMillis() - lastClickTime < 1000) {
			// A click within 1000 ms of the last accepted click is dropped without updating
			// lastClickTime; e.g. accepted at 5000, dropped at 5600, accepted at 6100. Both
			// buttons share this window.
			return ;
		} else {
			lastClickTime = System.currentTimeMillis();
		}
		
		switch (v.getId()) {
	        case R.id.title_btn_left:
	        	back();
				break;
	        case R.id.update_btn:
	        	updatePassword();
				break;
		}
	}
	
	/**
	 * 修改登录密码
	 */
	class SetPasswordTask extends AsyncTask<Void, Void, CommonResult> {
		
		/**
		 * Written in doInBackground and read in onPostExecute to tell a missing network apart from
		 * a null service result.
		 */
		private boolean isNetworkAvailable = false;
		
		private CustomProgressDialog dialog = null;
		
		private String oldPass = null;
		private String newPass = null;
		
		public SetPasswordTask(String oldPass, String newPass){
			this.oldPass = oldPass;
			this.newPass = newPass;
		}
		
		/**
		 * 关闭进度对话框
		 */
		@Override
		protected void onCancelled() {
			// Also called directly from onPostExecute, so the null and isShowing checks allow for
			// a dialog that was never shown or is already gone.
			if(dialog != null && isValidContext(context) && dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}
		}
		
		// 方法1：onPreExecute（）该方法会在后台任务开始执行之前调用，在主线程执行，显示一个进度条对话框
		@Override
		protected void onPreExecute() {
			if(isValidContext(UpdatePassActivity.this.context)){
				dialog = CustomProgressDialog.show(UpdatePassActivity.this.context, "请稍后...", true, null);
			}
		}

		// 方法2：doInBackground（Params…）该方法在onPreExecute ()执行完成后会立刻执行，在线程池中执行，而且接受输入参数和返回计算出的结果都是通过该方法完成的
		@Override
		protected CommonResult doInBackground(Void... params) {
			// 调用数据接口
			CommonResult result = null;
			
			//判断网络是否畅通
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if(isNetworkAvailable){
				result = MyService.getSingleton().setPassword(context, oldPass, newPass);
			}
			
			return result;
		}

		// 方法3：onPostExecute（result）该方法在doInBackground ()完成后，系统会自动调用onPostExecute ()方法，并且通过参数传递的方式将doInBackground ()方法内部执行后的结果传递到onPostExecute ()方法当中，
		// 同样该方法也是在主线程中执行中，可通过result显示执行结果
		@Override
		protected void onPostExecute(CommonResult commonResult) {
			
			//关闭进度对话框
			onCancelled();
			
			// 网络异常
	     	if(!isNetworkAvailable){
	     		// Checks run in this order: no network, null response, outer status not 1 with its
	     		// message, then the nested data status, which decides between success and the data
	     		// message.
	     		showTipMsg(getString(R.string.no_network_tip));
	     		return ;
	     	}
	     	if(commonResult == null){
	     		showTipMsg(getString(R.string.request_return_exception_tip));
	     		return ;
	     	}
	     	if(commonResult.status != 1) {
	     		showTipMsg(commonResult.msg);
	     		return ;
	     	}
	     	if(commonResult.data.status == 1) {
	     		showTipMsg("修改成功，请重新登录");
	     		// Saved login info is cleared before RESULT_OK is set, matching the tip asking the
	     		// user to log in again.
	     		MyService.getSingleton().deleteLoginInfo(UpdatePassActivity.this.context);
	     		setResult(RESULT_OK);
	     		back();
	     	} else {
	     		showTipMsg(commonResult.data.msg);
	     		return ;
	     	}
		}
	}
}
