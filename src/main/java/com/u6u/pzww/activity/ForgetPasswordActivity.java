/*
 * Lets the user reset a password by phone number: request a verification code, then submit phone,
 * code and new password to MyService. One TextWatcher on all three fields enables the reset button
 * only when each holds non-blank text. onClick, after a one-second guard, dispatches to
 * sendVerifyCode or resetPassword, which check the trimmed input and start an AsyncTask. A
 * successful code request starts a countdown run by updateTimeRunnable on the shared handler, with
 * leftTime as their shared state, and onDestroy removes any pending tick. A successful reset
 * returns RESULT_OK with the phone and goes back.
 */
package com.u6u.pzww.activity;

import android.app.Activity;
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
 * 功能：找回密码
 *
 */
public class ForgetPasswordActivity extends BaseActivity 
{
	/**
	 * Time of the last accepted click in milliseconds, shared by every button handled in onClick.
	 */
	private long lastClickTime = 0;	
	private EditText telView, codeView, passView;
	private Button   getCodeBtn, forgetBtn;
	
	/**
	 * Seconds left before another code may be requested: set to 120 on a successful send and
	 * lowered by one on each tick of updateTimeRunnable.
	 */
	private int leftTime = 0;	

	/**
	 * The same watcher is attached to all three fields, so editing any one of them re-checks all
	 * three.
	 */
	private TextWatcher watcher = new TextWatcher() 
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{
		}

		@Override
		public void afterTextChanged(Editable s) 
		{
			String phone = telView.getText().toString().trim();
			String pass  = passView.getText().toString().trim();	
			String code  = codeView.getText().toString().trim();
			
			// Trimmed text is checked, so a field holding only spaces keeps the button disabled.
			if(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pass) && !TextUtils.isEmpty(code))
			{
				forgetBtn.setEnabled(true);
			}
			else
			{
				forgetBtn.setEnabled(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		tag = "ForgetPasswordActivity";

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);

		initTitleBar();
		initPageContent();
	}

	@Override
	protected void onResume() 
	{
		StatService.onPageStart(this, "找回密码");	
		
		super.onResume();
	}

	@Override
	protected void onPause() 
	{
		StatService.onPageEnd(this, "找回密码");
		
		super.onPause();
	}

	@Override
	protected void onDestroy() 
	{
		// Removes a pending countdown tick so that it cannot run against this screen's button
		// after destruction.
		handler.removeCallbacks(updateTimeRunnable);
		super.onDestroy();
	}

	@Override
	protected void initTitleBar()
	{
		// 获得标题栏实例
		TopMenuBar topBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topBar.setTitle("找回密码");

		// 返回按钮
		Button titleLeftButton = topBar.getLeftButton();
		Drawable drawableupback = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		drawableupback.setBounds(0, 0, drawableupback.getIntrinsicWidth(), drawableupback.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawableupback, null, null, null);
		titleLeftButton.setOnClickListener(this);

		// 隐藏右侧按钮
		topBar.hideRightButton();
	}

	// 界面内容初始化
	private void initPageContent() 
	{	
		telView   = (EditText)findViewById(R.id.tel);  
		telView.addTextChangedListener(watcher);  		
		
		codeView   = (EditText)findViewById(R.id.verify_code);  
		codeView.addTextChangedListener(watcher); 
		
		passView = (EditText)findViewById(R.id.password);  
		passView.addTextChangedListener(watcher); 	
		
		getCodeBtn = (Button)findViewById(R.id.get_verify_code_btn);
		getCodeBtn.setOnClickListener(this);
		
		forgetBtn = (Button)findViewById(R.id.forget_password_btn);
		forgetBtn.setOnClickListener(this);
	}
	
	private void sendVerifyCode() 
	{
		String phone = telView.getText().toString().trim();
		
		if(TextUtils.isEmpty(phone))		
		{
			showTipMsg("手机号为空");
		}
		else
		{
			new SendVerifyCodeTask(phone).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Checks phone, code and password in that order and reports only the first empty one,
	 * repeating at click time the emptiness test the watcher applies.
	 */
	private void resetPassword() 
	{
		String phone = telView.getText().toString().trim();
		String code  = codeView.getText().toString().trim();
		String pass  = passView.getText().toString().trim();
		
		if(TextUtils.isEmpty(phone))		
		{
			showTipMsg("手机号为空");
		}
		else if(TextUtils.isEmpty(code))		
		{
			showTipMsg("验证码为空");
		}
		else if(TextUtils.isEmpty(pass))		
		{
			showTipMsg("密码为空");
		}
		else
		{
			new ResetPasswordTask(phone, code, pass).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onClick(View v) 
	{
		// For example, a tap at 3500 ms after one accepted at 3000 ms is ignored, whichever button
		// it hits.
		if ((System.currentTimeMillis() - lastClickTime) >= 1000)
		{
			lastClickTime = System.currentTimeMillis();

			switch (v.getId()) 
			{
			case R.id.get_verify_code_btn:
				sendVerifyCode();
				break;

			case R.id.forget_password_btn:
				resetPassword();				
				break;

			case R.id.title_btn_left:
				// 返回
				back();
				break;

			default:
				break;
			}
		}
	}

	class SendVerifyCodeTask extends
			AsyncTask<Void, Void, GetVerifyCodeResult> 
	{
		/**
		 * Set on the worker thread and read in onPostExecute to tell a missing network apart from
		 * a failed request.
		 */
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		private String phone = null;
		
		public SendVerifyCodeTask(String phone)
		{
			this.phone = phone;
		}

		@Override
		protected void onCancelled()
		{
			if (dialog != null && isValidContext(context)
					&& dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onPreExecute() 
		{
			if (isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
			}
		}

		@Override
		protected GetVerifyCodeResult doInBackground(Void... params) 
		{
			GetVerifyCodeResult result = null;

			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) 
			{
				result = MyService.getSingleton().getVerifyCode(phone);
			}

			return result;
		}

		@Override
		protected void onPostExecute(GetVerifyCodeResult result) 
		{
			// Calls onCancelled to dismiss the progress dialog before any tip is shown.
			onCancelled();

			// Checks run in order: network, null response, outer status, then the status inside
			// data. Only when both statuses are 1 does the countdown start.
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
			} else if (result.getStatus() != 1) {
				showTipMsg(result.getMsg());
			} else if (result.getData().status != 1) {
				showTipMsg(result.getData().msg);
			} else {
				showTipMsg("验证码发送成功");
				
				// 重新获取验证码的等待秒数
				leftTime = 120;
				getCodeBtn.setEnabled(false);		
				getCodeBtn.setText(leftTime + "秒");
				
				// The first tick is posted after one second. With 120 seconds the button shows
				// "120秒", then "119秒", and so on; on the tick where leftTime reaches 0 it is
				// enabled again. A chain already running (a second send whose dialog was
				// cancelled) is removed first, so only one chain counts down.
				handler.removeCallbacks(updateTimeRunnable);
				handler.postDelayed(updateTimeRunnable, 1000);
			}
		}
	}
	
	class ResetPasswordTask extends
	AsyncTask<Void, Void, CommonResult> 
	{
		/**
		 * Set in doInBackground and read in onPostExecute, in the same way as in
		 * SendVerifyCodeTask.
		 */
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		private String phone = null;
		private String code  = null;
		private String pass  = null;
		
		public ResetPasswordTask(String phone, String code, String pass)
		{
			this.phone = phone;
			this.code  = code;
			this.pass  = pass;
		}

		@Override
		protected void onCancelled()
		{
			if (dialog != null && isValidContext(context)
					&& dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onPreExecute() 
		{
			if (isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
			}
		}

		@Override
		protected CommonResult doInBackground(Void... params) 
		{
			CommonResult result = null;

			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) 
			{
				result = MyService.getSingleton().resetPassword(phone, code, pass);
			}

			return result;
		}

		@Override
		protected void onPostExecute(CommonResult result) 
		{
			// Dismisses the progress dialog first, as in the other tasks.
			onCancelled();

			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
			} else if (result.status != 1) {
				showTipMsg(result.getMsg());
			} else if (result.data.status != 1) {
				showTipMsg(result.data.msg);
			} else {
				showTipMsg("重置密码成功");
				
				// The result Intent carries the trimmed phone under the key "phone" together with
				// RESULT_OK, and then back() leaves the screen.
				Intent intent = new Intent();
				intent.putExtra("phone", phone);
				
	            setResult(Activity.RESULT_OK, intent); 
	            back();
			}
		}
	}

	// 每秒更新
	private Runnable updateTimeRunnable = new Runnable() 
	{
		// Reposts itself only while leftTime is still above zero after the decrement, so the chain
		// stops by itself without removeCallbacks.
		public void run() 
		{
			leftTime--;

			if (leftTime > 0) 
			{
				getCodeBtn.setText(leftTime + "秒");
				handler.postDelayed(this, 1000);
			}
			else
			{
				getCodeBtn.setEnabled(true);	
				getCodeBtn.setText("验证");
			}
		}
	};

		
	// handler处理消息
	private Handler handler = new Handler(new Handler.Callback() {
		// Returning false passes messages on to the Handler's own handleMessage. The handler is
		// used here only to post updateTimeRunnable. Because it is created along with the activity
		// on the main thread, those runnables run on the main thread, where getCodeBtn may be
		// changed.
		@Override
		public boolean handleMessage(Message msg) 
		{
			return false;
		}
	});
}
