/*
 * Shows a login screen with phone and password fields and signs in with a background task. A text
 * watcher enables the login button only while both trimmed fields are non-empty, and login()
 * checks the same thing again before starting LoginTask. LoginTask shows a progress dialog and
 * checks the network. It then calls the service singleton off the main thread. Back on the main
 * thread it closes the dialog and shows a tip, and on success it saves the login data and goes
 * back. The register and forgot-password screens are started for a result, so the phone number
 * they return fills the phone field.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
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
import com.u6u.pzww.service.response.LoginResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.TopMenuBar;

public class LoginActivity extends BaseActivity {

	/**
	 * Time of the last accepted click in milliseconds. onClick ignores any click that comes less
	 * than 1000 ms after it.
	 */
	private long lastClickTime = 0;
	private EditText telView;
	private EditText passView;
	private Button loginBtn;
	private Button forgetBtn;
	private Button registerBtn;
	
	/**
	 * Both request codes lead to the same handling in onActivityResult.
	 */
	private final int FORWARD_TO_REGISTER_REQUEST_CODE = 1;
	private final int FORWARD_TO_FIND_PASSWORD_REQUEST_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag = "LoginActivity";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initTitleBar();
		initPageContent();
	}

	@Override
	protected void onResume() {
		// onPageStart here and onPageEnd in onPause use the same page name, so the statistics
		// service can pair them.
		StatService.onPageStart(this, "登录");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "登录");
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With RESULT_OK the child screen must return an Intent, because data is read without a
		// null check. Any other result leaves the phone field as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case FORWARD_TO_REGISTER_REQUEST_CODE: 
			case FORWARD_TO_FIND_PASSWORD_REQUEST_CODE:
				String phone = data.getStringExtra("phone");
				telView.setText(phone);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 初始化title bar
	 * 
	 */
	@Override
	protected void initTitleBar() {
		TopMenuBar topBar = ((TopMenuBar) findViewById(R.id.top_title_bar));
		topBar.setTitle("登录");
		Button titleLeftButton = topBar.getLeftButton();
		Drawable drawable = getResources().getDrawable(
				R.drawable.selector_icon_top_back_btn);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawable, null, null, null);
		// The back button goes through this activity's onClick, so the one-second click throttle
		// applies to it too.
		titleLeftButton.setOnClickListener(this);
		topBar.hideRightButton();
	}

	/**
	 * 初始化页面内容
	 */
	private void initPageContent() {
		telView = (EditText) findViewById(R.id.tel);
		// The same watcher is on both fields, so editing either one re-checks the button state.
		telView.addTextChangedListener(watcher);
		passView = (EditText) findViewById(R.id.password);
		passView.addTextChangedListener(watcher);

		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		forgetBtn = (Button) findViewById(R.id.forget_password_btn);
		forgetBtn.setOnClickListener(this);
		registerBtn = (Button) findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(this);
	}

	/**
	 * 登录
	 */
	private void login() {
		// Inputs are trimmed, so a field holding only spaces counts as empty.
		String phone = telView.getText().toString().trim();
		String pass = passView.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showTipMsg("手机号为空");
		} else if (TextUtils.isEmpty(pass)) {
			showTipMsg("密码为空");
		} else {
			// The task runs on the thread pool executor instead of AsyncTask's default serial
			// executor, so it is not queued behind other serial tasks.
			new LoginTask(phone, pass).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onClick(View v) {
		// Example: clicks at 0 ms and 600 ms mean the second is dropped, while one at 1200 ms is
		// handled. The timestamp is updated on every accepted click, whatever the button.
		if ((System.currentTimeMillis() - lastClickTime) >= 1000) {
			lastClickTime = System.currentTimeMillis();
			switch (v.getId()) {
			case R.id.title_btn_left:
				back();
				break;
			case R.id.login_btn:
				login();
				break;
			case R.id.forget_password_btn:
				startActivityForResult(new Intent(context, ForgetPasswordActivity.class),
						FORWARD_TO_FIND_PASSWORD_REQUEST_CODE);
				break;
			case R.id.register_btn:
				startActivityForResult(new Intent(context, RegisterActivity.class),
						FORWARD_TO_REGISTER_REQUEST_CODE);
				break;
			}
		}
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Both fields are read instead of the edited Editable s, because the button state
			// depends on the pair.
			String phone = telView.getText().toString().trim();
			String pass = passView.getText().toString().trim();
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pass))
				loginBtn.setEnabled(false);
			else
				loginBtn.setEnabled(true);
		}
	};
	
	class LoginTask extends AsyncTask<Void, Void, LoginResult> {

		/**
		 * Set in doInBackground and read in onPostExecute. It tells a missing network apart from a
		 * failed request when result is null.
		 */
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		private String phone = null;
		private String pass = null;
		
		public LoginTask(String phone, String pass) {
			this.phone = phone;
			this.pass = pass;
		}

		@Override
		protected void onCancelled() {
			// onPostExecute also calls this to close the dialog. Setting dialog to null turns a
			// second call into a no-op.
			if (dialog != null && isValidContext(context) && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			if (isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "登录中...", true, null);
				dialog.setCancelable(true);
			}
		}

		@Override
		protected LoginResult doInBackground(Void... params) {
			LoginResult result = null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				result = MyService.getSingleton().login(phone, pass);
			}
			return result;
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			// Checks run in this order: no network, no response, top-level status not 1, then the
			// nested data.status. Only data.status 1 counts as a login.
			onCancelled();
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
			} else if (result.status != 1) {
				showTipMsg(result.msg);
			} else {
				if (result.data.status == 1) {
					showTipMsg("登录成功");
					MyService.getSingleton().saveLoginInfo(context, result.data);
					back();
				} else {
					showTipMsg(result.data.msg);
				}
			}
		}
	}
}
