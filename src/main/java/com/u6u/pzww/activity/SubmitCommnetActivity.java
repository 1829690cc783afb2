/*
 * Collects a review for a hotel or restaurant order, made of four star ratings, a text and up to
 * three photos, and submits it. Order details arrive as intent extras in onCreate and fill the
 * header. The photo grid is backed by pictureItemList, which starts with one add-picture ICON
 * cell; tapping it opens a popup whose take-photo and album buttons come back to onClick. Camera
 * and album results return through onActivityResult and are inserted into the list. The save
 * button validates input and starts CommentTask, which uploads each local photo, joins the
 * returned URLs and sends the comment to the hotel or restaurant service according to productType.
 */
package com.u6u.pzww.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.PzwwApplication;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.SubmitCommentPictureGridAdapter;
import com.u6u.pzww.bo.PictureItem;
import com.u6u.pzww.service.BillService;
import com.u6u.pzww.service.FileService;
import com.u6u.pzww.service.RestaurantService;
import com.u6u.pzww.service.response.CommonResult;
import com.u6u.pzww.service.response.FileUploadResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.ImageUtils;
import com.u6u.pzww.utils.PictureType;
import com.u6u.pzww.widget.ChoosePhotoPopupWindow;
import com.u6u.pzww.widget.CustomGridView;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建评论界面
 */
public class SubmitCommnetActivity extends BaseActivity implements RatingBar.OnRatingBarChangeListener {
	
	private long lastClickTime = 0l; //最近点击时间，防重复提交
	private TopMenuBar topMenuBar = null; //标题栏
	private CustomGridView pictureGridView = null;
	private SubmitCommentPictureGridAdapter pictureGridAdapter = null;
	/**
	 * Shared by the grid adapter, the slot arithmetic and the upload task; while the grid is not
	 * full it ends with the ICON cell, which counts toward its size.
	 */
	private List<PictureItem> pictureItemList = new ArrayList<PictureItem>();
	/**
	 * Set when the take-photo button is handled and read back when request code 10003 arrives in
	 * onActivityResult.
	 */
	private String capturePath = null;
	private ChoosePhotoPopupWindow popupWindow = null;
	private String img; // 缩略图地址
	private String productType; // 产品类型 hotel：酒店，其他：餐厅
	private String title; // 酒店或餐厅名称
	private String order; // 订单号
	private String createTime; // 创建时间
	private int billId;
	private int childId;
	/**
	 * Pictures allowed per comment; once this many are present, the ICON cell is removed from the
	 * grid.
	 */
	private static final int MAX_SELECT_PICTURE_COUNT = 3;
	private static final String[] RATING_TIP = { "差", "一般", "还行", "不错", "很好" };
	private RatingBar healthRatingBar, serviceRatingBar, facilityRatingBar,
			locationRatingBar;
	private TextView healthDescView, serviceDescView, facilityDescView,
			locationDescView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag = "SubmitCommnetActivity";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_comment);
		if (getIntent().hasExtra("img")) {
			img = (getIntent().getStringExtra("img"));
		}
		productType = getIntent().getStringExtra("productType");
		title = getIntent().getStringExtra("title");
		order = getIntent().getStringExtra("order");
		createTime = getIntent().getStringExtra("createTime");
		// Both ids fall back to 0 when the extra is missing.
		billId = getIntent().getIntExtra("billId", 0);
		childId = getIntent().getIntExtra("childId", 0);
		initTitleBar();
		initBasicInfo();
		initRatingBar();
		initPictureGrid();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The photo just taken is wrapped in a one-element list, and the choose-photo popup is
			// closed once a picture has been obtained.
			case 10003:
				ArrayList<String> captureImageList = new ArrayList<String>();
				captureImageList.add(capturePath);
				addPictureToGrid(captureImageList);
				if (null != popupWindow) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				break;
			case 10001:
				// The album screen returns its chosen paths under selectImageList.
				ArrayList<String> selectImageList = intent
						.getStringArrayListExtra("selectImageList");
				addPictureToGrid(selectImageList);
				if (null != popupWindow) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "评价");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "评价");
		super.onPause();
	}

	@Override
	protected void initTitleBar() {
		topMenuBar = (TopMenuBar) this.findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("评价");

		// 左侧箭头
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable backIconDrawable = this.getResources().getDrawable(
				R.drawable.selector_icon_top_back_btn);
		backIconDrawable.setBounds(0, 0,
				backIconDrawable.getIntrinsicWidth(),
				backIconDrawable.getIntrinsicHeight());
		titleLeftButton
				.setCompoundDrawables(backIconDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);

		// 右侧保存按钮
		topMenuBar.getRightButton().setText("保存");
		topMenuBar.getRightButton().setOnClickListener(this);
	}

	private void initBasicInfo() {
		ImageView thumbView = (ImageView) findViewById(R.id.thumb);
		// The thumbnail is only requested for a non-blank URL, so a missing or whitespace-only img
		// leaves the view's default image.
		if (img != null && !img.trim().equals("")) {
			ImageLoader.getInstance().displayImage(img, thumbView);
		}
		TextView nameView = (TextView) findViewById(R.id.name);
		nameView.setText(title);
		TextView orderView = (TextView) findViewById(R.id.order_sn);
		orderView.setText("订单号：" + order);
		TextView dateView = (TextView) findViewById(R.id.order_date);
		dateView.setText("下单时间：" + createTime);
	}

	private void initRatingBar() {
		healthRatingBar = (RatingBar) findViewById(R.id.health_score_bar);
		// All four bars share this activity as listener, and onRatingChanged tells them apart by
		// view id.
		healthRatingBar.setOnRatingBarChangeListener(this);
		healthDescView = (TextView) findViewById(R.id.health_desc);

		serviceRatingBar = (RatingBar) findViewById(R.id.service_score_bar);
		serviceRatingBar.setOnRatingBarChangeListener(this);
		serviceDescView = (TextView) findViewById(R.id.service_desc);

		facilityRatingBar = (RatingBar) findViewById(R.id.facility_score_bar);
		facilityRatingBar.setOnRatingBarChangeListener(this);
		facilityDescView = (TextView) findViewById(R.id.facility_desc);

		locationRatingBar = (RatingBar) findViewById(R.id.location_score_bar);
		locationRatingBar.setOnRatingBarChangeListener(this);
		locationDescView = (TextView) findViewById(R.id.location_desc);
	}

	private void initPictureGrid() {
		pictureGridView = (CustomGridView) findViewById(R.id.picture_grid_view);

		pictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PictureItem pictureItem = (PictureItem) pictureGridView
						.getItemAtPosition(position);
				// Only a tap on the ICON cell opens the photo chooser; taps on pictures do
				// nothing.
				if (pictureItem.getImageType() == PictureType.ICON.getIndex()) {
					SubmitCommnetActivity.this.showOperateItems();
				}
			}
		});
		pictureGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				PictureItem pictureItem = (PictureItem) pictureGridView
						.getItemAtPosition(position);
				if (pictureItem.getImageType() != PictureType.ICON.getIndex()) {
					// Long-press keeps a single selection: every item is unchecked, then the
					// pressed picture is checked and the grid redrawn; returning false reports the
					// long press as not consumed.
					for (PictureItem item : pictureItemList) {
						item.setChecked(false);
					}
					pictureItem.setChecked(true);
					pictureGridAdapter.notifyDataSetChanged();
				}

				return false;
			}
		});

		// The grid starts with just the ICON cell.
		pictureItemList.add(new PictureItem(PictureType.ICON.getIndex()));
		pictureGridAdapter = new SubmitCommentPictureGridAdapter(this,
				pictureItemList);
		pictureGridView.setAdapter(pictureGridAdapter);
	}

	private void showOperateItems() {
		// 隐藏输入法
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden first so it does not cover the popup shown at the bottom; the
		// popup gets this activity as its click listener, which is why onClick handles the
		// take-photo and album button ids.
		imm.hideSoftInputFromWindow(pictureGridView.getWindowToken(), 0);
		popupWindow = new ChoosePhotoPopupWindow(context, this);
		popupWindow.showAtLocation(pictureGridView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void chooseResourceFromAlbum() {
		Intent photoAlbumIntent = new Intent(context, AlbumActivity.class);
		// Remaining slots, where the +1 offsets the ICON cell counted in the size: one picture
		// plus the ICON gives 3 - 2 + 1 = 2, and an empty grid gives 3.
		int pictureNumberSelect = MAX_SELECT_PICTURE_COUNT
				- pictureItemList.size() + 1;
		photoAlbumIntent.putExtra("pic_number_select",
				pictureNumberSelect);
		photoAlbumIntent.putExtra("choose_picture",
				true);
		SubmitCommnetActivity.this.startActivityForResult(photoAlbumIntent,
				10001);
	}

	private void addPictureToGrid(ArrayList<String> selectImageList) {
		// When the new pictures fill the grid, the ICON cell is dropped so no more can be added:
		// [p1, ICON] plus two gives 2 + 2 = 4 > 3 and leaves three pictures, while [ICON] plus two
		// gives 3 and keeps it.
		if (pictureItemList.size() + selectImageList.size() > MAX_SELECT_PICTURE_COUNT) {
			for (PictureItem pictureItem : pictureItemList) {
				if (pictureItem.getImageType() == PictureType.ICON.getIndex()) {
					pictureItemList.remove(pictureItem);
					// The break ends the for-each right after remove, which avoids a
					// ConcurrentModificationException from advancing the iterator over the changed
					// list.
					break;
				}
			}
		}
		for (int i = 0; i < selectImageList.size(); i++) {
			PictureItem item = new PictureItem(selectImageList.get(i));
			item.setImageType(PictureType.LOCAL.getIndex());
			// Each new picture goes to the front, so a batch appears in reverse order ahead of
			// older pictures and the ICON cell stays last.
			pictureItemList.add(0, item);
		}
		pictureGridAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Stars map to RATING_TIP by truncation: 3.0 gives index 2 and 2.5 gives index 1, while a
		// zero rating gives -1, which shows the prompt instead.
		int index = (int) rating - 1;
		if (ratingBar.getId() == R.id.health_score_bar) {
			if (index == -1) {
				healthDescView.setText("请选择评分");
			} else {
				healthDescView.setText(RATING_TIP[index]);
			}
		} else if (ratingBar.getId() == R.id.service_score_bar) {
			if (index == -1) {
				serviceDescView.setText("请选择评分");
			} else {
				serviceDescView.setText(RATING_TIP[index]);
			}
		} else if (ratingBar.getId() == R.id.facility_score_bar) {
			if (index == -1) {
				facilityDescView.setText("请选择评分");
			} else {
				facilityDescView.setText(RATING_TIP[index]);
			}
		} else {
			// Any bar not matched above is treated as the location bar.
			if (index == -1) {
				locationDescView.setText("请选择评分");
			} else {
				locationDescView.setText(RATING_TIP[index]);
			}
		}
	}

	private void submitComment() {
		// Checks run in this order and stop at the first missing rating, so only one tip shows at
		// a time; ratings are truncated, so anything below one full star counts as missing.
		int health = (int) healthRatingBar.getRating();
		if (health < 1) {
			showTipMsg("请选择卫生评分");
			return;
		}
		int service = (int) serviceRatingBar.getRating();
		if (service < 1) {
			showTipMsg("请选择服务评分");
			return;
		}
		int facility = (int) facilityRatingBar.getRating();
		if (facility < 1) {
			showTipMsg("请选择设施评分");
			return;
		}
		int location = (int) locationRatingBar.getRating();
		if (location < 1) {
			showTipMsg("请选择位置评分");
			return;
		}
		TextView contentView = (TextView) findViewById(R.id.content);
		// The text is trimmed, so whitespace-only input is rejected as empty.
		String content = contentView.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			showTipMsg("请输入评论内容");
			return;
		}

		CommentTask task = new CommentTask(health, service, facility,
				location, content);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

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
		// The returned path is kept for onActivityResult, which adds that file when the camera
		// reports success.
		case R.id.tak_photo_button:
			capturePath = ImageUtils.takePhoto(SubmitCommnetActivity.this);
			break;
		case R.id.choose_from_album_button:
			chooseResourceFromAlbum();
			break;
		case R.id.title_btn_right:
			submitComment();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提交评论
	 * 
	 */
	class CommentTask extends AsyncTask<Void, Void, CommonResult> {

		private CustomProgressDialog dialog = null;
		private boolean isNetworkAvailable = false; //网络是否可用
		private int health;
		/**
		 * server, tools and address hold the service, facility and location ratings, in the order
		 * submitComment passes them.
		 */
		private int server;
		private int tools;
		private int address;
		private String content;
		
		public CommentTask(int health, int server, int tools, int address,
				String content) {
			this.health = health;
			this.server = server;
			this.tools = tools;
			this.address = address;
			this.content = content;
		}

		@Override
		protected void onCancelled() {
			if (null != dialog
					&& isValidContext(SubmitCommnetActivity.this.context)) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}
		}

		@Override
		protected void onPreExecute() {
			if (isValidContext(SubmitCommnetActivity.this.context)) {
				dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
			}
		}
		
		private List<String> uploadImages() {
			List<String> imgs = new ArrayList<String>();
			
			// Only LOCAL items are uploaded, so the ICON cell is skipped. An upload that fails gives
			// null, and the comment is then not sent.
			for (int i = 0; i < pictureItemList.size(); i++) {
				int pictureType = pictureItemList.get(i).getImageType();
				if (pictureType == PictureType.LOCAL.getIndex()) {
					// 本地拍照或相册中已选择图片
					String filePath = pictureItemList.get(i).getImagePath();
					// The source path is used as is only when "/Pzww/" occurs after its first
					// character. Any other path, including one starting with /Pzww/ (index 0), is
					// copied into the project folder under a timestamp name with the original
					// suffix. For example, /sdcard/DCIM/a.jpg becomes
					// <projectPath>/Pzww/<millis>.jpg, and compression and upload then use the
					// copy.
					String newPicturePath = filePath;
					// 不在项目目录下的图片先复制到项目目录，再压缩上传
					if (filePath.indexOf("/Pzww/") <= 0) {
						int dotIndex = filePath.lastIndexOf(".");
						String suffix = filePath.substring(dotIndex);
						newPicturePath = ((PzwwApplication) getApplication()).getProjectPath() + "/Pzww/"
								+ System.currentTimeMillis() + suffix;
						ImageUtils.copyFile(filePath, newPicturePath);
					}
					ImageUtils.compressImage(newPicturePath);
					FileUploadResult fileUploadResult = FileService.getSingleton()
							.uploadFile(context, newPicturePath);
					// Both status fields must be 1; the first failure ends the loop, so later
					// pictures are not uploaded.
					if (fileUploadResult != null && fileUploadResult.status == 1
							&& fileUploadResult.data.status == 1) {
						imgs.add(fileUploadResult.data.imgUrl);
					} else {
						return null;
					}
				} 
			}
			
			return imgs;
		}

		@Override
		protected CommonResult doInBackground(Void... params) {
			CommonResult result = null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				List<String> imgs = uploadImages();
				// A failed upload returns null with the network flag still true, so onPostExecute
				// shows the request-error tip.
				if (imgs == null) {
					return null;
				}
				String imgStr = null;
				// imgStr stays null when the comment has no pictures, so it is sent without images.
				if (imgs != null && imgs.size() != 0) {
					imgStr = CommonUtils.convertToString(imgs
							.toArray(new String[imgs.size()]));
				}
				// Any productType other than hotel goes to the restaurant service, which also
				// receives the type itself.
				if (productType.equals("hotel")) {
					result = BillService.getSingleton().createBillComment(
							context,
							billId, childId, content, health, server, tools,
							address, imgStr);
				} else {
					result = RestaurantService.getSingleton()
							.createBillComment(context,
									productType, billId, childId, content, health, server,
									tools, address, imgStr);
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(final CommonResult result) {
			// 取消进度框
			onCancelled();
			// The branches separate no network, no result (including a failed upload), full
			// success with both status fields 1 (which leaves the screen), and the inner or outer
			// server message.
			if (!isNetworkAvailable) {
				SubmitCommnetActivity.this.showTipMsg(getString(R.string.no_network_tip));
			} else if (null == result) {
				SubmitCommnetActivity.this.showTipMsg(getString(R.string.request_return_exception_tip));
			} else if (result.status == 1) {
				if (result.data.status == 1) {
					showTipMsg("评论成功");
					back();
				} else {
					showTipMsg(result.data.msg);
				}
			} else {
				showTipMsg(result.msg);
			}
		}
	}

}
