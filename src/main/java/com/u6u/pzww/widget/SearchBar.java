/*
 * All setup runs after the superclass has applied XML attributes, so it replaces any single-line
 * setting, IME action or compound drawables given in the layout.
 */
package com.u6u.pzww.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * 搜索输入框：单行，左侧搜索图标，键盘回车键为"搜索"
 */
public class SearchBar extends EditText {

	public SearchBar(Context context) {
		this(context, null);
	}

	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, 0, 0);
	}
}
