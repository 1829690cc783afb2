/*
 * A form that creates or edits a guest record, chosen by the "editFlag" extra: 0 creates, 1 edits
 * the GetMyVisitorData passed as "visitor". Save checks that the name is not empty, builds a new
 * GetMyVisitorData from the fields and runs EditMyVisitorTask. That task calls createMyUser or
 * setMyUser depending on editFlag. On success the screen sets RESULT_OK and closes, and on any
 * failure it stays open with the input kept.
 */
package com.u6u.pzww.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.bo.GetMyVisitorData;
import com.u6u.pzww.service.VisitorService;
import com.u6u.pzww.service.response.EditMyVisitorResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.TopMenuBar;

public class EditVisitorActivity extends BaseActivity {
	private long lastClickTime = 0;
	
	/**
	 * Any value other than 0 gives the edit title and calls setMyUser, but only 1 prefills the
	 * form and copies mid.
	 */
	private int editFlag = 0;	//0创建/1编辑
	
	private GetMyVisitorData editVisitor = null;		//正在编辑的入住人
	
	private EditText visitorNameView = null;
	private EditText phoneNumView = null;
	private EditText idCardView = null;
	private CheckBox defaultView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag = "EditVisitorActivity";
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_visitor);
		
		editFlag = getIntent().getIntExtra("editFlag", 0);
		// Read only when editFlag is 1, so create mode can run without this extra.
		editVisitor = (GetMyVisitorData) getIntent().getSerializableExtra("visitor");
		
		initTitleBar();
		initContent();
	}
	
	@Override
	protected void onResume() {
		StatService.onPageStart(this, editFlag == 0 ? "新增入住人" : "编辑入住人");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, editFlag == 0 ? "新增入住人" : "编辑入住人");
		super.onPause();
	}
	
	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		if (editFlag == 0) {			//新增入住人
			topMenuBar.setTitle("新增入住人");
		} else {						//编辑入住人
			topMenuBar.setTitle("编辑入住人");
		}
		
		// 设置左边按钮
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
        titleLeftButton.setCompoundDrawables(drawable, null, null, null);
		titleLeftButton.setOnClickListener(this);

		//设置右按钮
		topMenuBar.getRightButton().setText("保存");
		topMenuBar.getRightButton().setOnClickListener(this);
	}

	private void initContent() {
		visitorNameView = (EditText) findViewById(R.id.visitor_name);
		phoneNumView = (EditText) findViewById(R.id.phone_num);
		idCardView = (EditText) findViewById(R.id.id_card);
		defaultView = (CheckBox) findViewById(R.id.set_default);
		
		if (editFlag == 1) {
			visitorNameView.setText(editVisitor.getName());
			// Puts the cursor after the prefilled name.
			visitorNameView.setSelection(editVisitor.getName().length());
			// A null or whitespace-only phone or ID becomes an empty field instead of showing
			// spaces or "null".
			phoneNumView.setText(editVisitor.tel == null || editVisitor.tel.trim().isEmpty() ? "" : editVisitor.tel);
			idCardView.setText(editVisitor.memo == null || editVisitor.memo.trim().isEmpty() ? "" : editVisitor.memo);
			// iDefault 1 means default; saveChange maps the checkbox back to 1 or 0.
			defaultView.setChecked(editVisitor.iDefault == 1);
		}
	}
	
	/** 保存修改*/
	private void saveChange() {
		String visitorName = visitorNameView.getText().toString().trim();
		String phoneNum = phoneNumView.getText().toString().trim();
		String idCard = idCardView.getText().toString().trim();
		int iDefault = defaultView.isChecked() ? 1 : 0;
		
		// Only the name is required; phone and ID may be sent as empty strings.
		if (visitorName.isEmpty()) {
			showTipMsg("请输入住客姓名");
			return;
		}
		
		// A fresh object is sent rather than editVisitor, so only the fields set here, plus mid
		// when editing, reach the service.
		GetMyVisitorData visitor = new GetMyVisitorData();
		visitor.name = visitorName;
		visitor.tel = phoneNum;
		visitor.memo = idCard;
		visitor.iDefault = iDefault;
		
		if (editFlag == 1) {
			// mid identifies which existing record setMyUser updates; in create mode it stays
			// unset.
			visitor.mid = editVisitor.mid;
		}
		
		EditMyVisitorTask editMyVisitorTask = new EditMyVisitorTask(visitor);
		editMyVisitorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void onClick(View v) {
	    long currentTime = System.currentTimeMillis();
	    // Clicks within 1000 ms of the last accepted one are ignored, so a double tap on Save
	    // sends one request.
	    if (currentTime - lastClickTime < 1000) {
	    	return;
	    }
	    lastClickTime = currentTime;
		
		switch (v.getId()) {
			case R.id.title_btn_left:
				back();
				break;

			case R.id.title_btn_right:
				saveChange();
				break;
		}
	}
	
	/******************************* 异步请求 *******************************/
	/** 新建/编辑我的入住人 */
	class EditMyVisitorTask extends AsyncTask<Void, Void, EditMyVisitorResult> {
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		
		/**
		 * The record built by saveChange, passed in through the constructor and sent unchanged by
		 * doInBackground.
		 */
		private GetMyVisitorData data = null;
		
		public EditMyVisitorTask(GetMyVisitorData data) {
			this.data = data;
		}

		@Override
		protected void onCancelled() {
			// Also called from onPostExecute to close the progress dialog; nulling it makes a
			// repeat call do nothing.
			if (dialog != null && isValidContext(context) && dialog.isShowing()) {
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
		protected EditMyVisitorResult doInBackground(Void... params) {
			EditMyVisitorResult result = null;
		
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				// editFlag is read when the task runs and picks the create or the update call.
				if (editFlag == 0) {
					result = VisitorService.getSingleton().createMyUser(context, data);
				} else {
					result = VisitorService.getSingleton().setMyUser(context, data);
				}
			}
		
			return result;
		}

		@Override
		protected void onPostExecute(EditMyVisitorResult result) {
			onCancelled();
		
			// No network is checked first because the result is also null in that case and would
			// otherwise show the generic error.
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
			} else if (result.status != 1) {
				showTipMsg(result.msg);
			} else {
				showTipMsg(editFlag == 0 ? "添加成功" : "修改成功");
				// Only success sets RESULT_OK and leaves the screen.
				setResult(RESULT_OK);
				back();
			}
		}
	}//end of class
}
