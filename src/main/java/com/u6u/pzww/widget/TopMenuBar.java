/*
 * Inflates view_top_menu_bar into itself and keeps references to its two buttons and its title, so
 * screens can set the title, configure the buttons through the getters, or hide either button.
 */
package com.u6u.pzww.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u6u.pzww.R;

/**
 * 标题栏：左按钮（title_btn_left）、居中标题、右按钮（title_btn_right）。
 * 两个按钮默认可见且无文字，由各界面设置文字、图标和点击监听。
 */
public class TopMenuBar extends RelativeLayout {

	private Button leftButton = null;
	private Button rightButton = null;
	private TextView titleView = null;

	public TopMenuBar(Context context) {
		this(context, null);
	}

	public TopMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.view_top_menu_bar, this);
		leftButton = (Button) findViewById(R.id.title_btn_left);
		rightButton = (Button) findViewById(R.id.title_btn_right);
		titleView = (TextView) findViewById(R.id.title);
		// 布局未给背景时用默认底色，保证白色标题可读
		if (getBackground() == null) {
			setBackgroundColor(0xFF1E9E55);
		}
	}

	/**
	 * 设置标题
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * Returns the inflated button itself, so callers set its text, icon and click listener
	 * directly.
	 */
	public Button getLeftButton() {
		return leftButton;
	}

	public Button getRightButton() {
		return rightButton;
	}

	/**
	 * 隐藏左按钮，返回自身以便连续调用
	 */
	public TopMenuBar hideLeftButton() {
		// INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
		leftButton.setVisibility(View.INVISIBLE);
		return this;
	}

	/**
	 * 隐藏右按钮，返回自身以便连续调用
	 */
	public TopMenuBar hideRightButton() {
		rightButton.setVisibility(View.INVISIBLE);
		return this;
	}
}
