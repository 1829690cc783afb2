/*
 * Shows the static user agreement page, which has only a back button in its title bar.
 */
package com.u6u.pzww.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;

import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.widget.TopMenuBar;

/**
 * 用户协议：静态说明页
 */
public class ProtocalActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, which logs this tag.
		tag = "ProtocalActivity";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocal);
		// Called after setContentView, because it looks up the title bar inside the layout.
		initTitleBar();
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("用户协议");
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		// setCompoundDrawables draws with the drawable's bounds, so they are set to the intrinsic
		// size first; without them the back icon would not show.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		// Hidden because this page has no action for the right button.
		topMenuBar.hideRightButton();
	}
}
