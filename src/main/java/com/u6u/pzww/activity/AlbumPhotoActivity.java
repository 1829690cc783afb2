/*
 * Shows the images of one media-store bucket, named by the "ablumName" extra, in a grid and lets
 * the user either pick one image to crop or select several to return. onCreate reads the extras,
 * then sets up the title bar, bottom bar and grid; the grid setup starts LoadPhotoAlbumTask, which
 * queries MediaStore off the UI thread, fills pictureItemList and builds the adapter, and
 * onPostExecute attaches that adapter to the grid. In choose mode, taps toggle paths into
 * selectImageList, capped at maxSelectNumber, and the bottom buttons preview or return that list.
 * Otherwise a tap opens CropImageActivity, and its OK result is passed straight back to this
 * activity's caller.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.AlbumPhotoGridAdapter;
import com.u6u.pzww.bo.PictureItem;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示相册中的照片
 */
public class AlbumPhotoActivity extends BaseActivity {

	/** 跳转图片裁剪界面 */
	private final static int FORWARD_TO_CROP_PORTRAIT_REQUEST_CODE = 1;
	/** 图片表格视图 */
	private GridView imageGridView = null;
	/** 图片表格适配器 */
	private AlbumPhotoGridAdapter imageGridAdapter = null;
	/** 从相册读出的图片 */
	private List<PictureItem> pictureItemList = new ArrayList<PictureItem>();
	/** 相册名称 */
	private String albumName = null;
	
	/**
	 * Selection cap in choose mode, defaulting to 3 and overridden by the "pic_number_select"
	 * extra; with 3 picks made, tapping an unchecked fourth image shows a tip instead of selecting
	 * it.
	 */
	private int maxSelectNumber = 3;
	
	/**
	 * True enables multi-selection with the bottom toolbar shown; false sends a tapped image to
	 * cropping.
	 */
	private boolean isChoosePicture = false;
	
	/**
	 * Assigned only when isChoosePicture is true; the grid click handler touches it only in that
	 * mode.
	 */
	private Button previewViewButton;
	
	private Button sureButton = null;
	/** 用户选择图片列表 */
	private ArrayList<String> selectImageList = new ArrayList<String>();
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = "AlbumPhotoActivity";
		setContentView(R.layout.activity_album_photo);
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("ablumName")) {
			albumName = intent.getStringExtra("ablumName");
		}
		if (intent.hasExtra("pic_number_select")) {
			maxSelectNumber = intent.getIntExtra("pic_number_select",maxSelectNumber);
		}
		if (intent.hasExtra("choose_picture")) {
			isChoosePicture = intent.getBooleanExtra("choose_picture", false);
		}
		initTitleBar();
		initBottomToolBar();
		initPictureGrid();
	}
	
	@Override
	protected void onResume() {
		StatService.onPageStart(this, "相册照片");
		super.onResume();
	}
	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "相册照片");
		super.onPause();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results from the crop screen are handled; any other result leaves this activity
		// open so the user can pick again.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case FORWARD_TO_CROP_PORTRAIT_REQUEST_CODE:
					// Forwards the crop screen's result Intent unchanged to this activity's
					// caller, then closes so the caller receives it directly.
					setResult(resultCode, data);
					finish();
					break;
			}
		}
	}
	
	/**
	 * 初始化标题栏
	 */
	@Override
	protected void initTitleBar() {
		TopMenuBar topTitleBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topTitleBar.setTitle(albumName);
		Button leftBtn = topTitleBar.getLeftButton();
		Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its intrinsic size first.
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
		leftBtn.setCompoundDrawables(leftDrawable, null, null, null);
		leftBtn.setOnClickListener(this);
		Button rightBtn = topTitleBar.getRightButton();
		rightBtn.setText("取消");
		rightBtn.setOnClickListener(this);
	}
	
	private void initBottomToolBar(){
		if (isChoosePicture) {
			findViewById(R.id.bottom_tool_bar).setVisibility(View.VISIBLE);
			previewViewButton = (Button) findViewById(R.id.preview_button);
			previewViewButton.setOnClickListener(this);
			sureButton = (Button) findViewById(R.id.send_button);
			sureButton.setText("确定");
			sureButton.setOnClickListener(this);
		}else {
			findViewById(R.id.bottom_tool_bar).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化图片表格
	 */
	private void initPictureGrid() {
		imageGridView = (GridView) findViewById(R.id.photo_grid_view);
		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PictureItem item = (PictureItem) imageGridView.getItemAtPosition(position);
				if (isChoosePicture) {
					// The cap only blocks adding: a checked item can still be unchecked when the
					// list is full, so the list never grows past maxSelectNumber.
					if (selectImageList.size() >= maxSelectNumber && !item.isChecked()) {
						showTipMsg(String.format(context.getString(R.string.photo_max_select_num_tip),maxSelectNumber));
					}else{
						item.setChecked(!item.isChecked());
						if(item.isChecked ()){
							view.findViewById(R.id.select_view).setVisibility(View.VISIBLE);
							// Paths are kept in tap order; remove(Object) drops the first equal
							// path string.
							selectImageList.add(item.getImagePath());
						}else{
							view.findViewById(R.id.select_view).setVisibility(View.GONE);
							selectImageList.remove(item.getImagePath());
						}
						// The buttons follow the count: two checked items enable both and label
						// the confirm button "确定(2)", while dropping back to zero disables them
						// and restores "确定".
						if(selectImageList.size() >0){
							previewViewButton.setEnabled(true);
							sureButton.setEnabled(true);
							sureButton.setText("确定("+selectImageList.size()+")");
						}else{
							previewViewButton.setEnabled(false);
							sureButton.setEnabled(false);
							sureButton.setText("确定");
						}
					}
				}else {
					Intent intent = new Intent(context, CropImageActivity.class);
					intent.putExtra("path", item.getImagePath());
					startActivityForResult(intent, FORWARD_TO_CROP_PORTRAIT_REQUEST_CODE);
				}
			}
		});
		// Runs on the thread pool executor rather than AsyncTask's default serial one, so the
		// query does not queue behind other tasks.
		new LoadPhotoAlbumTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//异步加载照片
	}
	
	/**
	 * 加载相册图片异步任务
	 */
	class LoadPhotoAlbumTask extends AsyncTask<Void, Void, Boolean> {

		private CustomProgressDialog progressDialog = null;

		/* 
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the query starts and dismissed in onPostExecute.
			progressDialog = CustomProgressDialog.show(context, "请稍后...", true, null);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isThereAnError = false;
			if (isCancelled()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});
			}
			Cursor imagecursor = null;
			try {
				// Without an album name there is nothing to query, so the task reports an error
				// instead of showing an empty grid.
				if (albumName != null) {
					String[] mediaColumns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
					imagecursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							mediaColumns, "bucket_display_name==?", new String[] { albumName }, "date_modified desc");
					while (imagecursor.moveToNext()) {
						PictureItem item = new PictureItem(imagecursor.getInt(imagecursor.getColumnIndex(MediaStore.Images.Media._ID)),
								imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.Media.DATA)));
						pictureItemList.add(item);
					}
					// Built on the background thread but only attached to the grid in
					// onPostExecute, which runs on the UI thread.
					imageGridAdapter = new AlbumPhotoGridAdapter(AlbumPhotoActivity.this, pictureItemList, imageGridView);
				}else {
					isThereAnError = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				isThereAnError = true;
			} finally {
				// Closed in finally so the cursor is released whether the loop completes or
				// throws.
				if (imagecursor != null) {
					imagecursor.close();
				}
			}
			// True means failure; the flag reports an error, not success.
			return isThereAnError;
		}

		/* 
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean isThereAnError) {
			progressDialog.dismiss();
			if (!isThereAnError) {
				imageGridView.setAdapter(imageGridAdapter);
			} else {
				showTipMsg("读取相册失败");
			}
			super.onPostExecute(isThereAnError);
		}
		
	}

	/* (non-Javadoc)
	 * @see com.u6u.pzww.BaseActivity#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preview_button:
			
			Intent intent = new Intent(context, ImagePagerActivity.class);
			ArrayList<String> urls = new ArrayList<String>();
			for (int i = 0; i < selectImageList.size(); i++) {
				String imageUrl = "file://" + selectImageList.get(i);
				urls.add(imageUrl);
			}
			intent.putExtra("image_urls", urls);
			intent.putExtra("image_index", 0);
			startActivity(intent);
			break;
		case R.id.send_button:
			Intent data = new Intent();
			// Returns the selected paths, in tap order, under the "selectImageList" key with
			// RESULT_OK.
			data.putExtra("selectImageList", selectImageList);
			setResult(RESULT_OK, data);
			finish();
			break;
			case R.id.title_btn_left:
				back();
				break;
			case R.id.title_btn_right:
				// Finishes with a result code other than RESULT_OK and no data, unlike the left
				// button, which goes through back().
				setResult(20001);
				finish();
				break;
		}
		
		
	}
	
}
