/*
 * Lets the user rebind the account's phone number in two steps: request a verification code for
 * the entered number, then submit number and code together. Both steps run as AsyncTasks that show
 * a progress dialog, check connectivity, call the service off the main thread and report the
 * result on it. A successful code request starts a 120-second countdown on the code button, driven
 * by updateTimeRunnable reposting itself through handler and stopped in onDestroy. A successful
 * update clears stored login info and returns RESULT_OK with the new number in the "phone" extra.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.u6u.pzww.service.response.GetVerifyCodeResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.TopMenuBar;

/**
 * 修改绑定手机页面
 */
public class UpdateTelActivity extends BaseActivity{
	/**
	 * 上次点击时间
	 */
	private long lastClickTime = 0;
	
	private TopMenuBar topMenuBar = null;
	
	private EditText phoneView;
	private EditText codeView;
	private Button getCodeBtn;
	private Button updateButton;
	
	/**
	 * Seconds left before another code may be requested; set to 120 on a successful send and
	 * decremented once per runnable tick.
	 */
	private int leftTime = 0;
	
	/**
	 * Created with the activity on the main thread, so runnables posted to it run there; the
	 * callback returns false, which passes any message on to Handler's default handling.
	 */
	private Handler handler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {

			return false;
		}
		
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		tag = "UpdateTelActivity";
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_update_tel);
		
		initTitleBar();
		initPageContent();
	}
	
	@Override
	protected void onResume() {
		
		//页面统计
		StatService.onPageStart(this, "修改绑定手机");
		
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		
		//页面统计
		StatService.onPageEnd(this, "修改绑定手机");
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Drops any pending countdown tick so it does not touch getCodeBtn after the page is
		// destroyed.
		handler.removeCallbacks(updateTimeRunnable);
		super.onDestroy();
	}
	
	@Override
	protected void initTitleBar(){
		topMenuBar = (TopMenuBar)findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("修改绑定手机");
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable backDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		backDrawable.setBounds(0, 0, backDrawable.getIntrinsicWidth(), backDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(backDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		
		topMenuBar.hideRightButton();
	}
	
	private void initPageContent(){
		phoneView = (EditText) findViewById(R.id.tel);
		phoneView.addTextChangedListener(watcher);
		codeView = (EditText) findViewById(R.id.verify_code);
		codeView.addTextChangedListener(watcher);
		getCodeBtn = (Button) findViewById(R.id.get_verify_code_btn);
		getCodeBtn.setOnClickListener(this);
		updateButton = (Button) findViewById(R.id.update_btn);
		updateButton.setOnClickListener(this);
	}
	
private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Spaces-only input trims to empty, so e.g. '  ' in the phone field keeps the update
			// button disabled.
			String phone = phoneView.getText().toString().trim();
			String code = codeView.getText().toString().trim();
			if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
				updateButton.setEnabled(true);
			} else {
				updateButton.setEnabled(false);
			}
		}
	};
	
	private void sendVerifyCode(){
		String phone = phoneView.getText().toString().trim();
		// Only emptiness is checked locally before the number is sent.
		if(TextUtils.isEmpty(phone)){
			this.showTipMsg("手机号为空");
			return ;
		}
		
		new SendVerifyCodeTask(phone).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private Runnable updateTimeRunnable = new Runnable(){

		@Override
		public void run() {
			// Each run first decrements, then reschedules itself while time remains; from 120 the
			// button shows 119秒 after one second and, on the run that reaches 0, is re-enabled
			// with its label restored, about 120 seconds after the send.
			leftTime--;
			if(leftTime>0){
				 getCodeBtn.setText(String.valueOf(leftTime) + "秒");
				 handler.postDelayed(this, 1000);
			} else {
				 getCodeBtn.setEnabled(true);
				 getCodeBtn.setText("验证");
			}
		}
		
	};
	
	@Override
	public void onClick(View v) {
		//防止点击过快
		if(System.currentTimeMillis() - lastClickTime < 1000) {
			// One window for the back, code and update buttons; a click 400 ms after an accepted
			// one is ignored and does not restart the window.
			return ;
		} else {
			lastClickTime = System.currentTimeMillis();
		}
		
		switch (v.getId()) {
	        case R.id.title_btn_left:
	        	back();
				break;
	        case R.id.get_verify_code_btn:
	        	sendVerifyCode();
				break;
	        case R.id.update_btn:
	        	String phone = phoneView.getText().toString().trim();
	        	String code = codeView.getText().toString().trim();
	        	// No local check here: the watcher disables this button whenever a trimmed field
	        	// becomes empty, and the values are read again at click time.
	        	new UpdateTelTask(phone, code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
		}
	}
	
	/**
	 * 发送验证码
	 */
	class SendVerifyCodeTask extends AsyncTask<Void, Void, GetVerifyCodeResult> {
		
		/**
		 * Set on the worker thread, read in onPostExecute to separate a missing network from a
		 * null response.
		 */
		private boolean isNetworkAvailable = false;
		
		private CustomProgressDialog dialog = null;
		
		private String phone = null;
		
		public SendVerifyCodeTask(String phone){
			this.phone = phone;
		}
		
		/**
		 * 关闭进度对话框
		 */
		@Override
		protected void onCancelled() {
			// Also called directly by onPostExecute, so the null and isShowing checks allow for a
			// dialog that was never shown.
			if(dialog != null && isValidContext(context) && dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}
		}
		
		// 方法1：onPreExecute（）该方法会在后台任务开始执行之前调用，在主线程执行，显示一个进度条对话框
		@Override
		protected void onPreExecute() {
			if(isValidContext(UpdateTelActivity.this.context)){
				dialog = CustomProgressDialog.show(UpdateTelActivity.this.context, "请稍后...", true, null);
			}
		}

		// 方法2：doInBackground（Params…）该方法在onPreExecute ()执行完成后会立刻执行，在线程池中执行，而且接受输入参数和返回计算出的结果都是通过该方法完成的
		@Override
		protected GetVerifyCodeResult doInBackground(Void... params) {
			// 调用数据接口
			GetVerifyCodeResult getVerifyCodeResult = null;
			
			//判断网络是否畅通
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if(isNetworkAvailable){
				// Unlike the update call, this service method receives only the phone number.
				getVerifyCodeResult = MyService.getSingleton().getVerifyCode(phone);
			}
			
			return getVerifyCodeResult;
		}

		// 方法3：onPostExecute（result）该方法在doInBackground ()完成后，系统会自动调用onPostExecute ()方法，并且通过参数传递的方式将doInBackground ()方法内部执行后的结果传递到onPostExecute ()方法当中，
		// 同样该方法也是在主线程中执行中，可通过result显示执行结果
		@Override
		protected void onPostExecute(GetVerifyCodeResult result) {
			
			//关闭进度对话框
			onCancelled();
			
			// 网络异常
	     	if(!isNetworkAvailable){
	     		showTipMsg(getString(R.string.no_network_tip));
	     		return ;
	     	}
	     	if(result == null){
	     		showTipMsg(getString(R.string.request_return_exception_tip));
	     		return ;
	     	}
	     	// The outer status is checked before the nested data status; each failure shows its
	     	// own message.
	     	if(result.getStatus() != 1) {
	     		showTipMsg(result.getMsg());
	     		return ;
	     	}
	     	if(result.getData().status == 1) {
	     		showTipMsg("验证码发送成功");
	     		
	     		// The button is disabled and labelled with the full 120 before the first tick, and
	     		// any chain left from an earlier send is removed so two chains never decrement
	     		// leftTime twice per second.
	     		leftTime = 120;
	     		getCodeBtn.setEnabled(false);
	     		getCodeBtn.setText(String.valueOf(leftTime) + "秒");
	     		handler.removeCallbacks(updateTimeRunnable);
	     		handler.postDelayed(updateTimeRunnable, 1000);
	     		
	     	} else {
	     		showTipMsg(result.getData().msg);
	     		return ;
	     	}
		}
	}
	
	/**
	 * 修改绑定手机
	 */
	class UpdateTelTask extends AsyncTask<Void, Void, CommonResult> {
		
		private boolean isNetworkAvailable = false;
		
		private CustomProgressDialog dialog = null;
		
		private String phone = null;
		private String code = null;
		
		public UpdateTelTask(String phone, String code){
			this.phone = phone;
			this.code = code;
		}
		
		/**
		 * 关闭进度对话框
		 */
		@Override
		protected void onCancelled() {
			if(dialog != null && isValidContext(context) && dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}
		}
		
		// 方法1：onPreExecute（）该方法会在后台任务开始执行之前调用，在主线程执行，显示一个进度条对话框
		@Override
		protected void onPreExecute() {
			if(isValidContext(UpdateTelActivity.this.context)){
				dialog = CustomProgressDialog.show(UpdateTelActivity.this.context, "请稍后...", true, null);
			}
		}

		// 方法2：doInBackground（Params…）该方法在onPreExecute ()执行完成后会立刻执行，在线程池中执行，而且接受输入参数和返回计算出的结果都是通过该方法完成的
		@Override
		protected CommonResult doInBackground(Void... params) {
			// 调用数据接口
			CommonResult commonResult = null;
			
			//判断网络是否畅通
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if(isNetworkAvailable){
				// The phone and code captured at click time are sent, not the current field
				// contents.
				commonResult = MyService.getSingleton().setTel(context, phone, code);
			}
			
			return commonResult;
		}

		// 方法3：onPostExecute（result）该方法在doInBackground ()完成后，系统会自动调用onPostExecute ()方法，并且通过参数传递的方式将doInBackground ()方法内部执行后的结果传递到onPostExecute ()方法当中，
		// 同样该方法也是在主线程中执行中，可通过result显示执行结果
		@Override
		protected void onPostExecute(CommonResult commonResult) {
			
			//关闭进度对话框
			onCancelled();
			
			// 网络异常
	     	if(!isNetworkAvailable){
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
	     	// Success is reported only when both the outer and the nested status equal 1.
	     	if(commonResult.data.status == 1) {
	     		showTipMsg("修改成功，请重新登录");
	     		MyService.getSingleton().deleteLoginInfo(UpdateTelActivity.this.context);
	     		Intent intent = new Intent();
	     		// Returns the number this task submitted, so the caller receives it even if the
	     		// field was edited while the request ran.
	     		intent.putExtra("phone", phone);
	     		setResult(RESULT_OK, intent);
	     		back();
	     	} else {
	     		showTipMsg(commonResult.data.msg);
	     	}
		}
	}
}
