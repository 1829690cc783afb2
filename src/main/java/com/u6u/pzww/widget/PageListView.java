/*
 * A ListView with a collapsible header for pull-to-refresh and a footer for loading more. The
 * header's visible height is its content's layout height: dragging at the top grows it, and
 * releasing beyond headerHeight calls startRefresh. Loading more starts from a footer click or
 * from an upward pull past headerHeight at the last row. The refreshing and loadingMore flags
 * block a second start until the caller ends each one with stopRefresh or stopLoadMore, and every
 * event still reaches ListView for scrolling.
 */
package com.u6u.pzww.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.u6u.pzww.R;

/**
 * 分页列表：下拉刷新（默认开启）、上拉或点击底部加载更多（默认关闭）。
 * 头部和底部以不可点击的header/footer加入，条目请用getItemAtPosition取得。
 */
public class PageListView extends ListView {

	/**
	 * 手指移动距离与头部增高的比例
	 */
	private static final float OFFSET_RATIO = 1.8f;

	/**
	 * 刷新和加载更多的回调
	 */
	public interface PageListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private PageListViewListener listener = null;

	private View headerContent = null;
	private ProgressBar headerProgress = null;
	private TextView headerHint = null;
	/**
	 * 刷新时头部的高度，也是松手即刷新的下拉高度
	 */
	private int headerHeight = 0;

	private View footerContent = null;
	private ProgressBar footerProgress = null;
	private TextView footerHint = null;

	/**
	 * The start methods set refreshing and loadingMore, and only the stop methods clear them.
	 */
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private boolean refreshing = false;
	private boolean loadingMore = false;

	private float lastY = 0;
	/**
	 * 本次触摸在列表底部上拉的距离
	 */
	private float pullUpDistance = 0;

	public PageListView(Context context) {
		this(context, null);
	}

	public PageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.view_page_list_header, null);
		headerContent = header.findViewById(R.id.header_content);
		headerProgress = (ProgressBar) header.findViewById(R.id.header_progress);
		headerHint = (TextView) header.findViewById(R.id.header_hint);
		// The height given in the header layout becomes the refresh height, and only then is the
		// header collapsed to 0.
		headerHeight = headerContent.getLayoutParams().height;
		setHeaderVisibleHeight(0);
		// Header and footer are added as non-selectable views but still take list positions, so
		// adapter items begin at position 1.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.view_page_list_footer, null);
		footerContent = footer.findViewById(R.id.footer_content);
		footerProgress = (ProgressBar) footer.findViewById(R.id.footer_progress);
		footerHint = (TextView) footer.findViewById(R.id.footer_hint);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A footer click starts loading only when neither a refresh nor a load is in
				// progress.
				if (!loadingMore && !refreshing) {
					startLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
	}

	public void setPageListViewListener(PageListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	/**
	 * 开启时显示"查看更多"底部，关闭时隐藏
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 显示刷新头部并立即（同步）回调onRefresh
	 */
	public void startRefresh() {
		refreshing = true;
		// While refreshing, the header stays at exactly headerHeight until stopRefresh collapses
		// it.
		setHeaderVisibleHeight(headerHeight);
		headerProgress.setVisibility(View.VISIBLE);
		headerHint.setText("正在刷新...");
		if (listener != null) {
			listener.onRefresh();
		}
	}

	/**
	 * 收起刷新头部，未在刷新时无作用
	 */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderVisibleHeight(0);
			headerProgress.setVisibility(View.GONE);
			headerHint.setText("下拉刷新");
		}
	}

	/**
	 * 结束加载更多，未在加载时无作用
	 */
	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			footerProgress.setVisibility(View.GONE);
			footerHint.setText("查看更多");
		}
	}

	private void startLoadMore() {
		loadingMore = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private int getHeaderVisibleHeight() {
		// The layout height doubles as the pull state; 0 means the header is collapsed.
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams params = headerContent.getLayoutParams();
		// Clamps at 0, so moving up past the collapsed state cannot produce a negative height.
		params.height = Math.max(0, height);
		headerContent.setLayoutParams(params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen Y does not shift when the list itself scrolls. lastY is updated on every
			// move, so deltaY is the change since the previous event.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			boolean idle = !refreshing && !loadingMore;
			// The header grows when the first row is visible and either the finger moves down or
			// the header is already open, so moving up also shrinks an open header. For example,
			// 90 px of downward movement adds 90 / 1.8 = 50 px.
			if (idle && pullRefreshEnable && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：头部随手指增高
				setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RATIO));
				headerHint.setText(getHeaderVisibleHeight() > headerHeight ? "松开刷新" : "下拉刷新");
			} else if (idle && pullLoadEnable && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// 在底部上拉
				pullUpDistance -= deltaY;
				// deltaY is negative when pulling up, so subtracting it adds up a positive
				// distance. headerHeight also serves as the load-more threshold.
				footerHint.setText(pullUpDistance > headerHeight ? "松开载入更多" : "查看更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// An open header wins on release: past headerHeight it refreshes, otherwise it
			// collapses. Load-more is considered only when the header is closed.
			if (!refreshing && getHeaderVisibleHeight() > 0) {
				if (pullRefreshEnable && getHeaderVisibleHeight() > headerHeight) {
					startRefresh();
				} else {
					setHeaderVisibleHeight(0);
					headerHint.setText("下拉刷新");
				}
			} else if (pullLoadEnable && !refreshing && !loadingMore && pullUpDistance > 0) {
				if (pullUpDistance > headerHeight) {
					startLoadMore();
				} else {
					footerHint.setText("查看更多");
				}
			}
			// Reset on every release or cancel, so the next gesture's pull starts from 0.
			pullUpDistance = 0;
			break;
		}
		// Passed on in every case, so the list still scrolls and handles clicks alongside the pull
		// handling.
		return super.onTouchEvent(ev);
	}
}
