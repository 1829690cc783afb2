/*
 * Shows the image at the "path" extra in a CropImageView. On Save it writes the cropped bitmap as
 * a JPEG under the application's project path and returns that file path to the caller with
 * RESULT_OK.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.PzwwApplication;
import com.u6u.pzww.R;
import com.u6u.pzww.utils.FileUtil;
import com.u6u.pzww.utils.ImageUtils;
import com.u6u.pzww.widget.CropImageView;
import com.u6u.pzww.widget.TopMenuBar;

public class CropImageActivity extends BaseActivity {
	/**
	 * Time of the last accepted click; onClick drops clicks within 1000 ms of it, so a fast double
	 * tap on Save writes only one file.
	 */
	private long lastClickTime = 0;

	private TopMenuBar topMenuBar = null;
	
	private CropImageView cropImage = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag = "CropImageActivity";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_cropimage);
		
		initTitleBar();
		
		String path = getIntent().getStringExtra("path");
		Bitmap bitmap = ImageUtils.decodeUriAsBitmap(path);
		
		cropImage = (CropImageView) findViewById(R.id.cropImg);
		cropImage.setDrawable(new BitmapDrawable(bitmap), 160, 160);
	}
	
	@Override
	protected void onResume() {
		StatService.onPageStart(this, "移动和缩放");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "移动和缩放");
		super.onPause();
	}

	@Override
	protected void initTitleBar() {
		topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("移动和缩放");// 设置标题

		// 设置左边按钮
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
        titleLeftButton.setCompoundDrawables(drawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		
		// 设置右边按钮
		topMenuBar.getRightButton().setText("保存");
		topMenuBar.getRightButton().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	    long currentTime = System.currentTimeMillis();
	    if (currentTime - lastClickTime < 1000) {
	    	return;
	    }
	    lastClickTime = currentTime;
		
		switch (v.getId()) {
			case R.id.title_btn_left:
				back();
				break;

			case R.id.title_btn_right:
				String projectPath = ((PzwwApplication) getApplication()).getProjectPath();
				// The name comes from the current milliseconds, as projectPath + "/" + millis +
				// ".jpg", so each save makes a new file rather than overwriting one.
				String cropImagePath = projectPath + "/" + System.currentTimeMillis() + ".jpg";
				// Writes with a quality argument of 100 before returning, so the file exists when
				// the caller reads the path.
				FileUtil.writeImage(cropImage.getCropImage(), cropImagePath, 100);
				
				Intent intent = new Intent();
				// The caller reads the written file's location from the "cropImagePath" extra;
				// leaving through the back button sets no result.
				intent.putExtra("cropImagePath", cropImagePath);
				setResult(RESULT_OK, intent);
				finish();
				break;
				
		}
	}
}
