/*
 * Base for the tab pages of the main screen, which each supply a page refresh.
 */
package com.u6u.pzww;

/**
 * MainActivity中四个标签页的基类，标签重新选中或MainActivity恢复时刷新页面
 */
public abstract class AbstractActivity extends BaseActivity {

	protected abstract void refreshPage();
}
