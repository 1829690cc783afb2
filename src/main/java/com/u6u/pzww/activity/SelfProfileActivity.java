/*
 * Shows the personal-information menu, which opens the password, phone and frequent-contact
 * screens and handles logout. The password and phone screens are started for a result, and any OK
 * result closes this screen. Logout asks for confirmation, then LogoutTask calls the server and
 * clears the stored login.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.service.MyService;
import com.u6u.pzww.service.response.CommonResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.widget.CustomAlertDialog;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.TopMenuBar;

/**
 * 个人信息
 */
public class SelfProfileActivity extends BaseActivity {
	
	/**
	 * Used for both the password and the phone screens; onActivityResult does not check the code,
	 * so either screen returning OK has the same effect.
	 */
	private static final int FORWARD_TO_UPDATE_REQUEST_CODE = 1;	
	/**
	 * Clicks within 1000 ms of the last accepted one are dropped, as in the other tab screens.
	 */
	private long lastClickTime=0;
	private TopMenuBar topMenuBar=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag="SelfProfileActivity";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_profile);
		
		initTitleBar();	
		initPageContent();
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(RESULT_OK==resultCode){
			SelfProfileActivity.this.back();
		}
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "个人信息");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "个人信息");
		super.onPause();
	}

	@Override
	protected void initTitleBar() {
		this.topMenuBar=(TopMenuBar)findViewById(R.id.top_title_bar);
		this.topMenuBar.setTitle("个人信息");
		Button titleLeftButton=this.topMenuBar.getLeftButton();
		// setCompoundDrawables draws nothing for a drawable without bounds, so the intrinsic size
		// is set first.
		Drawable drawable=getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawable,null,null,null);
		titleLeftButton.setOnClickListener(this);
		
		this.topMenuBar.hideRightButton();
	}
	
	private void initPageContent(){
		findViewById(R.id.update_pass).setOnClickListener(this);//进入修改密码界面按钮
		findViewById(R.id.update_tel).setOnClickListener(this);//进入修改手机号界面按钮
		findViewById(R.id.update_visitor).setOnClickListener(this);//进入管理常用联系人界面按钮
		findViewById(R.id.logout_btn).setOnClickListener(this);//退出登录按钮
	}
	
	/**
	 * 显示注销操作框
	 */
	private void logout(){
		// Both buttons dismiss the dialog; only the confirm button starts LogoutTask.
		final CustomAlertDialog dialog=new CustomAlertDialog(this);
		dialog.setTitle(R.string.alert_tip);
		dialog.setMessage("确定注销本次登录？");
		dialog.setButton(R.string.alert_confirm_button_text, new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				new LogoutTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//执行异步处理任务
			}
		}, R.string.alert_cancel_button_text, new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if((System.currentTimeMillis() - lastClickTime) < 1000)
			return;//防止连续点击
		lastClickTime=System.currentTimeMillis();
		
		Intent intent=null;
		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		case R.id.update_pass://密码修改
			intent=new Intent(context, UpdatePassActivity.class);
			startActivityForResult(intent, FORWARD_TO_UPDATE_REQUEST_CODE);
			break;
		case R.id.update_tel://手机号修改
			intent=new Intent(context, UpdateTelActivity.class);
			startActivityForResult(intent, FORWARD_TO_UPDATE_REQUEST_CODE);
			break;
		case R.id.update_visitor://管理常用联系人
			startActivity(new Intent(context, VisitorManageActivity.class));
			break;
		case R.id.logout_btn://退出登录
			logout();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the logout request on a pool thread behind a progress dialog; without a network, no
	 * request is made.
	 */
	class LogoutTask extends AsyncTask<Void,Void,CommonResult>{
		private boolean isNetworkAvailable=false;
		private CustomProgressDialog dialog = null;
		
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
			if (isValidContext(context))
				dialog = CustomProgressDialog.show(context,"请稍后...",true, null);
		}

		@Override
		protected CommonResult doInBackground(Void... params) {
			CommonResult result=null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);	
			if(isNetworkAvailable)
				result=MyService.getSingleton().loginOut(context);
			
			return result;
		}

		@Override
		protected void onPostExecute(CommonResult result) {
			onCancelled();
			// The stored login is deleted and the screen closed whatever the server returned, so
			// the user is logged out locally even when the request fails or is never sent.
			MyService.getSingleton().deleteLoginInfo(context);
			back();
		}
		
	}	
}
