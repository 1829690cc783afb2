/*
 * Lists the device's photo albums in a grid, one entry per bucket name, loaded from MediaStore on
 * a background task behind a progress dialog. Tapping an album opens AlbumPhotoActivity for that
 * album, passing on the selection limit and choose flag that came in this activity's own intent.
 * The child's result comes back under request code 10002 and is relayed to this activity's caller.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.BuildConfig;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.AlbumGridAdapter;
import com.u6u.pzww.bo.PictureItem;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseActivity {

	private GridView albumGridView = null;
	private AlbumGridAdapter albumGridAdapter = null;
	private List<PictureItem> pictureItemList = new ArrayList<PictureItem>();
	// 设置最大选择数量
	private int maxSelectNum = 3;
	private boolean isChoosePicture = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = "AlbumActivity";

		setContentView(R.layout.activity_album);

		Intent intent = getIntent();
		if (intent.hasExtra("pic_number_select"))
			maxSelectNum = intent.getIntExtra("pic_number_select", maxSelectNum);
		if (intent.hasExtra("choose_picture"))
			isChoosePicture = intent.getBooleanExtra("choose_picture", false);

		init();
	}

	@Override
	protected void onResume() {
		if (BuildConfig.DEBUG) {
			StatService.onPageStart(this, "相册");
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (BuildConfig.DEBUG) {
			StatService.onPageEnd(this, "相册");
		}
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled keeps this screen open so another album can be picked; OK passes the picked
		// data to the caller and closes; 20001 closes without setting a new result. Other codes
		// are ignored.
		if (requestCode == 10002) {
			if (resultCode == RESULT_CANCELED) {
				setResult(RESULT_CANCELED);
			} else if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			}else if (resultCode == 20001) {
				finish();
			}
		}
	}

	private void init() {
		initTitleBar();
		albumGridView = (GridView) findViewById(R.id.album_grid_view);
		albumGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				PictureItem pictureItem = (PictureItem) albumGridView.getItemAtPosition(position);

				Intent intent = new Intent(context, AlbumPhotoActivity.class);
				intent.putExtra("ablumName", pictureItem.getFolderLabel());
				intent.putExtra("pic_number_select", maxSelectNum);
				intent.putExtra("choose_picture", isChoosePicture);
				startActivityForResult(intent, 10002);
			}
		});

		// Runs on the thread pool so it is not queued behind other AsyncTasks on the serial
		// executor.
		new LoadPhotoAlbumTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar titleBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		titleBar.setTitle("选择相册");
		Button titleLeftButton = titleBar.getLeftButton();

		Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawable, null, null, null);

		// This activity is the listener, and onClick acts only on the left title button.
		titleLeftButton.setOnClickListener(this);
		titleBar.hideRightButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			// The canceled result is set before back() closes the screen.
			setResult(RESULT_CANCELED);
			back();
			break;
		default:
			break;
		}
	}

	private class LoadPhotoAlbumTask extends AsyncTask<Void, Void, Boolean> {

		private CustomProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog stays null when the context is not valid, which is why each dismissal
			// checks it first.
			if (isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "加载中...", true, null);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			if (isCancelled()) {
				// The dialog must be dismissed on the UI thread, so the dismissal is posted
				// through runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						if (dialog != null && isValidContext(context) && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			}

			boolean isThereAnError = false;

			Cursor cursor = null;
			try {
				// For each album row this gives one image's id and file path together with its
				// bucket name, which are passed to PictureItem.
				String[] projection = new String[] { MediaStore.Images.ImageColumns._ID,MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME };
				// 通过在选择条件中注入 GROUP BY，每个相册只取一条记录
				String selection = "0==0) GROUP BY ("+ MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME;

				cursor = MediaStore.Images.Media.query(getContentResolver(),
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
						selection, null);

				// A null cursor throws here, which the catch turns into an error result.
				while (cursor.moveToNext()) {
					String folderLabel = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					// Skips the app's own "Pzww" album and images with no bucket name, which no
					// album can list.
					if(folderLabel == null || folderLabel.equals("Pzww")){
						continue;
					}
					PictureItem pictureItem = new PictureItem(
							folderLabel,
							cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)),
							cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));

					pictureItemList.add(pictureItem);
				}

				// The adapter is built off the UI thread but attached only in onPostExecute.
				albumGridAdapter = new AlbumGridAdapter(AlbumActivity.this, pictureItemList);
			} catch (Exception e) {
				e.printStackTrace();
				isThereAnError = true;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// The value is an error flag, so true means failure; an empty album list still counts
			// as success.
			return isThereAnError;
		}

		@Override
		protected void onPostExecute(Boolean isThereAnError) {
			super.onPostExecute(isThereAnError);
			if (dialog != null && isValidContext(context) && dialog.isShowing()) {
				dialog.dismiss();
			}

			// On success the grid gets the adapter, and on failure a tip is shown and the grid
			// stays empty.
			if (!isThereAnError)
				albumGridView.setAdapter(albumGridAdapter);
			else
				showTipMsg("读取相册失败");
		}
	}
}
