/*
 * Runs the "我的" (mine) tab. It shows either a login prompt or the signed-in user's profile with
 * balances and order counters, and routes taps to the screens behind each row. refreshPage decides
 * which state applies from the stored login data; when a user is present, GetMyInfoTask fetches
 * the numbers in the background and setUserBasicInfo writes them into the views. Changing the
 * portrait takes several steps: the portrait tap opens a photo chooser, the camera result goes
 * through cropping (an album pick is handled the same way), and SetHeaderFaceTask then uploads the
 * image and registers its URL.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.pzww.AbstractActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.bo.GetMyInfoData;
import com.u6u.pzww.bo.LoginData;
import com.u6u.pzww.service.FileService;
import com.u6u.pzww.service.MyService;
import com.u6u.pzww.service.response.CommonResult;
import com.u6u.pzww.service.response.FileUploadResult;
import com.u6u.pzww.service.response.GetMyInfoResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.ImageUtils;
import com.u6u.pzww.utils.LogUtils;
import com.u6u.pzww.widget.ChoosePhotoPopupWindow;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.RoundImageView;
import com.u6u.pzww.widget.TopMenuBar;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * 我的模块主界面
 */
public class SelfActivity extends AbstractActivity {	
	/**
	 * Used both for the crop screen and for the album screen, so either result lands in the same
	 * onActivityResult case and must carry a "cropImagePath" extra.
	 */
	private static final int FORWARD_TO_UPDATE_PORTRAIT_REQUEST_CODE=1;
	/**
	 * Time of the last accepted click; onClick compares against it and only updates it when a
	 * click gets through.
	 */
	private long lastClickTime = 0;
	private TopMenuBar topMenuBar=null;
	private LinearLayout loginLayout;
	private Button loginButton;
	
	private LinearLayout userInfoLayout;
	private RoundImageView portraitView=null;
	private TextView phoneView;
	private TextView accountView;
	private LinearLayout notPayLayout;
	private LinearLayout notCommentLayout;
	private TextView notPayNumView;
	private TextView notCommentNumView;
	private TextView joinPinNumView;
	private TextView startPinNumView;
	private TextView myPinNumView;
	private TextView myFavouriteNumView;
	
	/**
	 * Kept so the chooser can be dismissed once a portrait result comes back; after a camera shot
	 * it stays open until the crop screen returns.
	 */
	private ChoosePhotoPopupWindow popupWindow=null;
	/**
	 * Set when the take-photo button is pressed and read later when the camera result arrives, so
	 * it must survive between those two calls.
	 */
	private String capturePath=null;//照相机拍照图片路径
	
	private NumberFormat currency=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag="SelfActivity";
		LogUtils.debug(tag, "onCreate(Bundle savedInstanceState)====>");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self);
		
		// With the fraction digits fixed at two, an amount such as 12.5 is shown as 12.50 after
		// the currency symbol, and 3 is shown as 3.00.
		currency=NumberFormat.getCurrencyInstance(Locale.CHINA);//取得货币格式化对象
		currency.setMinimumFractionDigits(2);//小数点后最小数字位数
		currency.setMaximumFractionDigits(2);//小数点后最大数字位数
		
		initTitleBar();
		initBasicLayout();
		// Later returns to this tab (after a login or a profile edit, or a tab switch) are
		// refreshed by MainActivity, whose onResume and tab taps call refreshPage.
		refreshPage();
	}

	@Override
	protected void onResume() {
		LogUtils.debug(tag, "我的模块主界面onResume方法被唤起");
		super.onResume();
		StatService.onPageStart(this,"我的模块主界面");
	}
	
	@Override
	protected void onPause() {
		LogUtils.debug(tag, "我的模块主界面onPause方法被唤起");
		super.onPause();
		StatService.onPageEnd(this,"我的模块主界面");
	}
	

	/**
	 * Results other than RESULT_OK are ignored entirely, so a cancelled camera, crop or album
	 * screen leaves the chooser open and uploads nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode==RESULT_OK){
			Intent intent =null;
			String cropImagePath=null;
			switch (requestCode) {			
			case 10003://照相结果
				// The path stored in onClick is passed to the crop screen, and the crop screen's
				// result comes back under FORWARD_TO_UPDATE_PORTRAIT_REQUEST_CODE.
				intent=new Intent(context, CropImageActivity.class);
				intent.putExtra("path",capturePath);
				startActivityForResult(intent, FORWARD_TO_UPDATE_PORTRAIT_REQUEST_CODE);
				break;
			case FORWARD_TO_UPDATE_PORTRAIT_REQUEST_CODE://截图界面返回
				// The chosen or cropped file path is uploaded off the UI thread; the chooser is
				// closed right away and does not wait for the upload to finish.
				cropImagePath=data.getStringExtra("cropImagePath");
				new SetHeaderFaceTask(cropImagePath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				if(popupWindow!=null){
					popupWindow.dismiss();
					popupWindow=null;
				}
				break;
			default:
				break;
			}
		}
	}
	
	protected void initTitleBar() {
		this.topMenuBar=(TopMenuBar)findViewById(R.id.top_title_bar);
		this.topMenuBar.setTitle("我的");
		this.topMenuBar.hideRightButton();
	}

	private void initBasicLayout(){
		this.loginLayout=(LinearLayout)findViewById(R.id.login_layout);
		this.loginButton=(Button)findViewById(R.id.login_btn);
		this.loginButton.setOnClickListener(this);
		
		this.userInfoLayout=(LinearLayout)findViewById(R.id.user_info_layout);
		this.userInfoLayout.setOnClickListener(this);
		this.portraitView=(RoundImageView)findViewById(R.id.user_portrait);//头像
		this.portraitView.setOnClickListener(this);
		this.phoneView=(TextView)findViewById(R.id.user_phone);//手机号
		this.accountView=(TextView)findViewById(R.id.user_account);//账户金额
		
		this.notPayLayout=(LinearLayout)findViewById(R.id.not_pay_layout);
		this.notPayLayout.setOnClickListener(this);
		this.notPayLayout.getChildAt(1).setOnClickListener(this);
		this.notCommentLayout=(LinearLayout)findViewById(R.id.not_comment_layout);
		this.notCommentLayout.setOnClickListener(this);
		this.notCommentLayout.getChildAt(1).setOnClickListener(this);
		this.notPayNumView=(TextView)findViewById(R.id.not_pay_num);//待支付个数
		this.notCommentNumView=(TextView)findViewById(R.id.not_comment_num);//待评论个数
		
		this.joinPinNumView=(TextView)findViewById(R.id.join_pin_num);//加入拼个数
		this.startPinNumView=(TextView)findViewById(R.id.start_pin_num);//开启拼个数
		findViewById(R.id.my_pin_layout).setOnClickListener(this);
		this.myPinNumView=(TextView)findViewById(R.id.my_pin_num);//我的拼个数
		
		findViewById(R.id.my_appointment_layout).setOnClickListener(this);
		findViewById(R.id.my_account_layout).setOnClickListener(this);
		findViewById(R.id.my_favourite_layout).setOnClickListener(this);
		this.myFavouriteNumView=(TextView)findViewById(R.id.my_favourite_num);//我的收藏个数
		findViewById(R.id.my_set_layout).setOnClickListener(this);
	}
	
	/**
	 * Expects a non-null data object; a null or blank face URL falls back to the bundled default
	 * cover instead of calling the image loader.
	 */
	private void setUserBasicInfo(GetMyInfoData data){
		//头像
		if(data.face!=null && !data.face.trim().isEmpty()){
			DisplayImageOptions options=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_default_cover)
					.showImageOnFail(R.drawable.user_default_cover).cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(data.face, portraitView, options);
		}else{
			portraitView.setImageResource(R.drawable.user_default_cover);
		}
		this.phoneView.setText(data.mobile);
		// Both amounts go through the shared currency formatter, giving text such as "余额" followed
		// by the balance, then two tabs, then "返现" followed by the cash-back amount.
		this.accountView.setText("余额"+this.currency.format(data.money)+"元\t\t"
				+"返现"+this.currency.format(data.getCash)+"元");
		
		this.notPayNumView.setText(String.valueOf(data.payNums));
		this.notCommentNumView.setText(String.valueOf(data.commentNums));
		this.joinPinNumView.setText(String.valueOf(data.joinBillNums));
		this.startPinNumView.setText(String.valueOf(data.sendBillNums));
		// The "my pin" and favourites counters are left empty when zero, while the four counters
		// above always show a number, even 0.
		if(data.myBillNums>0){
			this.myPinNumView.setText(String.valueOf(data.myBillNums));
		}else{
			this.myPinNumView.setText("");
		}
		
		if(data.myFavorites>0){
			this.myFavouriteNumView.setText(String.valueOf(data.myFavorites));
		}else{
			this.myFavouriteNumView.setText("");
		}
	}
	
	/**
	 * Chooses between the two page states from the locally stored login data. When no one is
	 * logged in, it hides the user block, disables the pending-pay and pending-comment rows and
	 * their labels, and resets the counters.
	 */
	protected void refreshPage() {
		LoginData loginData=MyService.getSingleton().getLoginInfo(context);
		if(loginData==null){
			this.userInfoLayout.setVisibility(View.GONE);
			this.loginLayout.setVisibility(View.VISIBLE);
			this.notPayLayout.setEnabled(false);
			this.notPayLayout.getChildAt(1).setEnabled(false);
			this.notCommentLayout.setEnabled(false);
			this.notCommentLayout.getChildAt(1).setEnabled(false);
			
			// These values match what setUserBasicInfo shows for zero counts, so a logged-out page
			// looks like an empty account.
			this.notPayNumView.setText("0");
			this.notCommentNumView.setText("0");
			this.joinPinNumView.setText("0");
			this.startPinNumView.setText("0");
			this.myPinNumView.setText("");
			this.myFavouriteNumView.setText("");
		}else{
			this.userInfoLayout.setVisibility(View.VISIBLE);
			this.loginLayout.setVisibility(View.GONE);
			this.notPayLayout.setEnabled(true);
			this.notPayLayout.getChildAt(1).setEnabled(true);
			this.notCommentLayout.setEnabled(true);
			this.notCommentLayout.getChildAt(1).setEnabled(true);
			// The counters keep their previous values until GetMyInfoTask finishes and overwrites
			// them.
			new GetMyInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//执行异步处理任务
		}
	}
	
	/**
	 * Stays 0 until the first back press, so that press always shows the tip rather than exiting.
	 */
	private long exitTime = 0;// 上次按返回键的时间
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Example: a press at 10000 ms shows the tip and records 10000; a second press at
			// 11500 is within 2000 ms and ends the process; a second press at 12500 shows the tip
			// again and records 12500.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				CommonUtils.showTipMsg(SelfActivity.this, "再按一次退出拼着玩");
				exitTime = System.currentTimeMillis();
			} else {
				try {
					android.os.Process.killProcess(android.os.Process
							.myPid());
					System.exit(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Returning true consumes the back key, so the activity is never finished the normal
			// way from this tab.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		// Example: a click accepted at 5000 ms blocks one at 5600; one at 6000 passes, because the
		// difference of 1000 is not below the limit.
		if((System.currentTimeMillis() - lastClickTime) < 1000)
			return;//防止连续点击
		lastClickTime=System.currentTimeMillis();
		
		Intent intent=null;
		switch (v.getId()) {
		case R.id.login_btn://登陆按钮
			intent=new Intent(context, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.user_info_layout://基本用户登录信息区域
			startActivity(new Intent(context, SelfProfileActivity.class));
			break;
		case R.id.user_portrait://用户头像
			// This activity is handed to the popup as its listener; the take-photo and album
			// button ids handled in the last two cases are not registered in initBasicLayout and
			// arrive through it.
			this.popupWindow=new ChoosePhotoPopupWindow(context, this);
			this.popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.not_pay_layout://待支付按钮
		case R.id.not_pay_label://待支付按钮
			// This and the following rows check the login again at click time instead of relying
			// only on the enabled state set by refreshPage.
			if(MyService.getSingleton().getLoginInfo(context)!=null){
				intent=new Intent(context, MyPinActivity.class);
				intent.putExtra("type", 1);//type为1表示待支付
				startActivity(intent);
			}else{
				CommonUtils.showLoginTip(this);
			}
			break;
		case R.id.not_comment_layout://待评价按钮
		case R.id.not_comment_label://待评价按钮
			if(MyService.getSingleton().getLoginInfo(context)!=null){
				intent=new Intent(context, MyPinActivity.class);
				intent.putExtra("type", 2);//type为2表示待评价
				startActivity(intent);
			}else{
				CommonUtils.showLoginTip(this);
			}
			break;
		case R.id.my_pin_layout://我的拼按钮
			if(MyService.getSingleton().getLoginInfo(context)!=null){
				intent=new Intent(context, MyPinActivity.class);
				startActivity(intent);
			}else{
				CommonUtils.showLoginTip(this);
			}
			break;
		case R.id.my_appointment_layout://我的预约按钮
			if(MyService.getSingleton().getLoginInfo(context)!=null){
				intent=new Intent(context, MyPinActivity.class);
				intent.putExtra("proType", 3);
				startActivity(intent);	
			}else{
				CommonUtils.showLoginTip(this);
			}		
			break;
		case R.id.my_account_layout://我的账户按钮
			if(MyService.getSingleton().getLoginInfo(context)!=null){
				intent=new Intent(context, BillActivity.class);
				startActivity(intent);
			}else{
				CommonUtils.showLoginTip(this);
			}		
			break;
		case R.id.my_favourite_layout://我的收藏按钮
			if(MyService.getSingleton().getLoginInfo(context)!=null){
				intent=new Intent(context, FavouriteActivity.class);
				startActivity(intent);
			}else{
				CommonUtils.showLoginTip(this);
			}				
			break;
		case R.id.my_set_layout://系统设置按钮
			startActivity(new Intent(context, SettingActivity.class));
			break;
		case R.id.tak_photo_button://从相机拍照
			// The returned path is where the camera is expected to write the photo;
			// onActivityResult later passes it on to cropping.
			this.capturePath=ImageUtils.takePhoto(this);
			break;
		case R.id.choose_from_album_button://从图库中选取图片
			intent=new Intent(context,AlbumActivity.class);
			// Shares the crop request code, so an album pick skips cropping and goes straight to
			// upload.
			startActivityForResult(intent, FORWARD_TO_UPDATE_PORTRAIT_REQUEST_CODE);//跳转到图库选择界面
			break;
		default:
			break;
		}
	}	
	
	/**
	 * Fetches the profile on a pool thread behind a progress dialog. onPostExecute checks network
	 * first, then a null response, then a status other than 1, and only fills the views on
	 * success.
	 */
	class GetMyInfoTask extends AsyncTask<Void,Void,GetMyInfoResult>{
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
		protected GetMyInfoResult doInBackground(Void... params) {
			GetMyInfoResult result=null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if(isNetworkAvailable)
				result=MyService.getSingleton().getMyInfo(context);
			return result;
		}

		@Override
		protected void onPostExecute(GetMyInfoResult result) {
			// Reuses onCancelled to close the progress dialog before any tip or view update.
			onCancelled();
			
			if(!isNetworkAvailable)
				showTipMsg(getString(R.string.no_network_tip));
			else if(result==null)
				showTipMsg(getString(R.string.request_return_exception_tip));
			else if(result.status!=1)
				showTipMsg(result.msg);
			else
				setUserBasicInfo(result.data);
		}
		
	}
	
	/**
	 * Updates the portrait in two sequential requests. It uploads the local file, and only if that
	 * returns status 1 does it send the returned image URL to the profile service. Any upload
	 * failure leaves the result null, which shows the generic request-error tip.
	 */
	class SetHeaderFaceTask extends AsyncTask<Void,Void,CommonResult>{
		private boolean isNetworkAvailable=false;
		private CustomProgressDialog dialog = null;
		private String localUrl=null;
		/**
		 * Written on the background thread and read in onPostExecute to show the new portrait
		 * without fetching the profile again.
		 */
		private String portraitUrl=null;
		
		public SetHeaderFaceTask(String localUrl){
			this.localUrl=localUrl;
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
			if (isValidContext(context)){
				dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
				dialog.setCancelable(true);
			}
		}

		@Override
		protected CommonResult doInBackground(Void... params) {
			CommonResult result=null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);	
			if(isNetworkAvailable){
				FileUploadResult uploadResult=FileService.getSingleton().uploadFile(context,localUrl);
				if(uploadResult!=null&&uploadResult.status==1){
					portraitUrl=uploadResult.data.imgUrl;
					result=MyService.getSingleton().setHeaderFace(context, portraitUrl);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(CommonResult result) {
			onCancelled();
			
			if(!isNetworkAvailable)
				showTipMsg(getString(R.string.no_network_tip));
			else if(result==null)
				showTipMsg(getString(R.string.request_return_exception_tip));
			else if(result.status!=1)
				showTipMsg(result.msg);
			else{
				showTipMsg("修改头像成功");

				// The image is loaded from the uploaded URL rather than from the local file, using
				// the same loader options as setUserBasicInfo.
				DisplayImageOptions options=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_default_cover)
						.showImageOnFail(R.drawable.user_default_cover).cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(portraitUrl, portraitView, options);
			}
		}
		
	}	
}
