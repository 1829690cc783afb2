/*
 * Shows a free-text feedback form and submits its trimmed text to the server. A text watcher
 * updates an "n/500" counter and enables the title bar's right send button only while the trimmed
 * text is non-empty. onClick ignores taps that come within a second of the last accepted one, then
 * either goes back or starts SubmitSuggestionTask on the thread pool. The task shows a progress
 * dialog, checks the network and calls SystemService.submitSuggestion in the background. On the
 * main thread it dismisses the dialog and shows a tip, leaving the screen only when both the
 * response status and its inner data status are 1.
 */
package com.u6u.pzww.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.service.SystemService;
import com.u6u.pzww.service.response.CommonResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.TopMenuBar;

public class SuggestionActivity extends BaseActivity {

	/**
	 * Time in milliseconds of the last accepted click; onClick drops any click less than 1000 ms
	 * after it.
	 */
	private long lastClickTime = 0;
	
	private EditText contentView;
	private TextView tipView;
	
	private TopMenuBar topMenuBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the field is already set while the base class's
		// onCreate runs.
		tag = "SuggestionActivity";
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_suggestion);
		
		initTitleBar();
		
		initPageContent();
	}
	
	@Override
	protected void onResume() {
		StatService.onPageStart(this, "意见反馈");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "意见反馈");
		super.onPause();
	}

	@Override
	protected void initTitleBar() {
		topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("意见反馈");
		
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		
		topMenuBar.getRightButton().setText("发送");
		// Send starts disabled and is switched by the watcher, so an empty suggestion cannot be
		// submitted.
		topMenuBar.getRightButton().setEnabled(false);
		topMenuBar.getRightButton().setOnClickListener(this);
	}
	
	private void initPageContent(){
		contentView = (EditText) findViewById(R.id.content);
		contentView.addTextChangedListener(watcher);
		tipView = (TextView) findViewById(R.id.characters_tip);
	}
	
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Counts the trimmed text, so "  ab " shows "2/500" and whitespace alone keeps send
			// disabled.
			String content = contentView.getText().toString().trim();
			tipView.setText(content.length() + "/500");
			if (content.length() > 0) {
				topMenuBar.getRightButton().setEnabled(true);
			} else {
				topMenuBar.getRightButton().setEnabled(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onClick(View v) {
		// Example: a click at 5000 ms is accepted, one at 5600 ms is ignored (600 < 1000), and one
		// at 6000 ms is accepted again.
		if (System.currentTimeMillis() - lastClickTime >= 1000) {
			lastClickTime = System.currentTimeMillis();
			if (v.getId() == R.id.title_btn_left) {
				back();
			}else if(v.getId() == R.id.title_btn_right){
				// Trimmed the same way as in the watcher, so the submitted text matches what the
				// counter showed.
				String content = contentView.getText().toString().trim();
				new SubmitSuggestionTask(content).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	class SubmitSuggestionTask extends AsyncTask<Void, Void, CommonResult> {

		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		private String content = null;
		
		public SubmitSuggestionTask(String content){
			this.content = content;
		}

		@Override
		protected void onCancelled() {
			// Also called from onPostExecute as the dismiss step; nulling the dialog makes a
			// second call do nothing.
			if (dialog != null && isValidContext(context)&& dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			if (isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "请稍后...",
						true, null);
			} 
		}

		@Override
		protected CommonResult doInBackground(Void... params) {
			CommonResult result = null;
			// Stored in a field so onPostExecute can tell "no network" apart from a null server
			// result.
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				result = SystemService.getSingleton().submitSuggestion(content, "");
			}
			return result;
		}

		@Override
		protected void onPostExecute(CommonResult result) {
			// The dialog is dismissed before any tip is shown, whatever the outcome.
			onCancelled();
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
			} else if (result.status != 1) {
				showTipMsg(result.msg);
			}else if(result.data.status == 1){
				showTipMsg("谢谢您的宝贵意见！");
				back();
			} else {
				showTipMsg(result.data.msg);
			}
		}
	}
}
