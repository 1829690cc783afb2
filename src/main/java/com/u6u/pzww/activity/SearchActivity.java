/*
 * Runs the search screen: a text box whose button switches between cancel and search, a table of
 * hot keywords fetched from the server, and a local search history list. Every search path ends in
 * startSearch, which opens PinActivity with the keyword; only text typed into the box is written
 * to the history through SearchHistoryDao first. The history is reloaded from the DAO on each
 * onResume, so entries added before leaving the screen appear on return. GetSearchHotTask loads
 * the hot keywords in the background behind a loading dialog and fills up to six table cells, or
 * hides the hot layout when the request fails.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.PzwwApplication;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.SearchHistoryAdapter;
import com.u6u.pzww.bo.GetSearchHotData;
import com.u6u.pzww.bo.SearchHistoryInfo;
import com.u6u.pzww.dao.SearchHistoryDao;
import com.u6u.pzww.service.SearchService;
import com.u6u.pzww.service.response.GetSearchHotResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.SearchBar;

import java.util.List;

/**
 * 热门搜索
 * 
 */
public class SearchActivity extends BaseActivity
{
    /**
     * 上次点击时间
     */
    private long lastClickTime = 0L;
    /**
     * 搜索历史Dao
     */
    private SearchHistoryDao searchHistoryDao = null;
    /**
     * 滚动视图
     */
    private ScrollView scrollView = null;
    /**
     * 搜索框
     */
    private SearchBar searchInputView = null;
    /**
     * 搜索按钮
     */
    private Button searchButton = null;
    /**
     * 热门搜索布局
     */
    private LinearLayout hotSearchLayout = null;
    /**
     * 空搜索记录
     */
    private TextView emptySearchTextView = null;
    /**
     * 搜索历史
     */
    private ListView searchHistoryListView = null;
    /**
     * 搜索历史适配器
     */
    private SearchHistoryAdapter searchHistoryAdapter = null;
    /**
     * 处理对象
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Returning false hands messages on to the Handler's own handleMessage; here the
            // handler is only used to post the scroll runnable in onCreate.
            return false;
        }
    });

    /**
     * onCreate
     * 
     * @param savedInstanceState
     *            Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        this.tag = "SearchActivity";

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // 初始化搜索历史Dao
        this.searchHistoryDao = new SearchHistoryDao(this.context);

        // 搜索栏, 搜索记录
        this.initSearchBar();
        // 热门搜索布局
        this.hotSearchLayout = (LinearLayout) this.findViewById(R.id.hot_search_layout);

        // 初始化搜索历史
        this.initSearchHistoryListView();

        // 滚动视图
        this.scrollView = (ScrollView) this.findViewById(R.id.scroll_view);
        // Posting runs the scroll after onCreate has returned, so it acts on the views once they
        // are in place rather than during setup.
        this.handler.post(new Runnable()
        {
            public void run()
            {
                SearchActivity.this.scrollView.smoothScrollTo(0, 0);
            }
        });

        // 查询
        GetSearchHotTask getSearchHotTask = new GetSearchHotTask();
        // Uses the thread-pool executor so the hot-keyword fetch is not queued behind other
        // AsyncTasks on the serial executor.
        getSearchHotTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * onPause
     */
    @Override
    protected void onPause()
    {
        // Paired with the onPageStart call in onResume under the same label.
        StatService.onPageEnd(this, "酒店搜索");

        super.onPause();
    }

    /**
     * onResume
     */
    @Override
    protected void onResume()
    {
        // The history is queried on every resume, not only in onCreate, so a keyword inserted just
        // before PinActivity opened is listed when the user comes back.
        super.onResume();
        StatService.onPageStart(this, "酒店搜索");
        // 查询搜索历史
        List<SearchHistoryInfo> searchHistoryItemList = this.searchHistoryDao.findSearchHistoryItem();
        // A null or empty result hides the list and shows the empty-history text instead.
        if (searchHistoryItemList == null || searchHistoryItemList.size() == 0)
        {
            this.searchHistoryListView.setVisibility(View.GONE);
            this.emptySearchTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            this.searchHistoryListView.setVisibility(View.VISIBLE);
            this.emptySearchTextView.setVisibility(View.GONE);
            // 设置适配器数据
            this.searchHistoryAdapter.setItemList(searchHistoryItemList);
            this.searchHistoryAdapter.notifyDataSetChanged();
            // 设置ListView布局
            CommonUtils.setListViewHeightBasedOnChildren(this.searchHistoryListView);
        }
    }

    /**
     * 标题栏
     */
    @Override
    protected void initTitleBar()
    {
    }

    /**
     * 搜索栏
     */
    private void initSearchBar()
    {
        // 搜索输入框
        this.searchInputView = (SearchBar) this.findViewById(R.id.search_input);
        // 将焦点转向
        this.searchInputView.requestFocus();
        // 搜索取消按钮
        this.searchButton = (Button) this.findViewById(R.id.cancel_search_btn);
        // One button serves both roles; onClick decides between searching and going back from the
        // current trimmed text.
        this.searchButton.setOnClickListener(this);

        this.searchInputView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Returning true marks the editor action as consumed; it stays false when the box
                // holds no keyword.
                boolean handled = false;
                // 虚拟键盘搜索操作；a hardware Enter key counts once, on its key-down
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    // 获取关键字
                    String keyWords = SearchActivity.this.searchInputView.getText().toString().trim();
                    // Input is trimmed first, so "  hotel  " is saved and searched as "hotel".
                    if (!TextUtils.isEmpty(keyWords))
                    {
                        // 初始化搜索历史条目
                        SearchHistoryInfo searchHistoryItem = new SearchHistoryInfo();
                        searchHistoryItem.keyWords = keyWords;
                        // 将搜索历史条目插入到数据库中
                        SearchActivity.this.searchHistoryDao.insertSearchHistoryItem(searchHistoryItem);
                        // The entry is written to the history before PinActivity opens, so
                        // onResume shows it on return.
                        SearchActivity.this.startSearch(searchHistoryItem.keyWords);
                        handled = true;
                    }
                    else
                    {
                        // Whitespace-only input such as "   " trims to empty, so the box is
                        // cleared and no search runs.
                        SearchActivity.this.searchInputView.setText("");
                    }
                }
                return handled;
            }
        });

        // 搜索栏内容改变时，搜索按钮状态改变
        this.searchInputView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The label follows the same trimmed text that onClick checks, so "搜索" shows
                // exactly when a tap would search and "取消" when it would go back.
                String keyWords = SearchActivity.this.searchInputView.getText().toString().trim();
                if (!TextUtils.isEmpty(keyWords))
                {
                    SearchActivity.this.searchButton.setText("搜索");
                }
                else
                {
                    SearchActivity.this.searchButton.setText("取消");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int after, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    /**
     * 初始化热门搜索热门关键字
     */
    private void initSearchHotWords(List<GetSearchHotData> dataList)
    {
        // Expects the table to hold two rows of three TextViews each; cells get their text and
        // click listener only here.
        TableLayout tableLayout = (TableLayout) this.findViewById(R.id.hot_layout);
        TableRow childRow1 = (TableRow) tableLayout.getChildAt(0);
        TableRow childRow2 = (TableRow) tableLayout.getChildAt(1);
        // Stops at the shorter of the list and six. With four keywords, indexes 0 to 2 fill the
        // first row and index 3 fills cell 0 of the second row; the other cells keep their layout
        // state and get no listener from here.
        for (int i = 0; i < dataList.size() && i < 6; i++)
        {
            TextView textView;
            // The first three keywords go into the first table row and the rest into the second;
            // the layout holds six cells, so keywords past the sixth are not shown.
            if (i < 3)
            {
                textView = (TextView) childRow1.getChildAt(i);
                textView.setOnClickListener(this);
                textView.setText(dataList.get(i).title);
            }
            else
            {
                // Subtracting 3 maps keyword indexes 3 to 5 onto cells 0 to 2 of the second row.
                textView = (TextView) childRow2.getChildAt(i - 3);
                textView.setOnClickListener(this);
                textView.setText(dataList.get(i).title);
            }
        }
    }

    /**
     * 搜索历史
     */
    private void initSearchHistoryListView()
    {
        // 初始化数据
        this.searchHistoryListView = (ListView) this.findViewById(R.id.search_history_list_view);
        // 空搜索记录
        this.emptySearchTextView = (TextView) this.findViewById(R.id.empty_search_text_view);

        // 添加清空历史
        View listFooterView = LayoutInflater.from(this.context).inflate(R.layout.view_search_history_footer, null);
        // The footer's button is routed to onClick, where it clears the whole history.
        Button clearHistoryLabel = (Button) listFooterView.findViewById(R.id.clear_search_history);
        clearHistoryLabel.setOnClickListener(this);
        // The footer is added before setAdapter, as older Android versions reject addFooterView
        // after an adapter is set.
        this.searchHistoryListView.addFooterView(listFooterView);

        // 初始化适配器
        this.searchHistoryAdapter = new SearchHistoryAdapter(this, null);

        // 设置条目点击事件
        this.searchHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // getItemAtPosition goes through the list's own adapter, which wraps the footer,
                // so positions line up with the history entries above it.
                SearchHistoryInfo searchHistoryItem = (SearchHistoryInfo) SearchActivity.this.searchHistoryListView.getItemAtPosition(position);
                // 启动搜索界面
                SearchActivity.this.startSearch(searchHistoryItem.keyWords);
            }
        });
        // 设置适配器
        this.searchHistoryListView.setAdapter(this.searchHistoryAdapter);
        // 设置ListView布局
        CommonUtils.setListViewHeightBasedOnChildren(this.searchHistoryListView);

    }

    /**
     * 启动搜索
     * 
     * @param keyWords
     *            搜索关键字
     */
    private void startSearch(String keyWords)
    {
        // The keyword is passed as the "keyWords" extra; typed, history and hot-keyword searches
        // all open PinActivity this way.
        Intent intent = new Intent(SearchActivity.this, PinActivity.class);
        intent.putExtra("keyWords", keyWords);
        SearchActivity.this.startActivity(intent);
    }

    /**
     * 清空搜索历史
     */
    private void clearSearchHistory()
    {
        // Deletes every stored entry and only hides the list; the adapter keeps its old items
        // until the next onResume queries the now-empty table.
        this.searchHistoryDao.deleteSearchHistoryItem();
        this.searchHistoryListView.setVisibility(View.GONE);
        this.emptySearchTextView.setVisibility(View.VISIBLE);
    }

    /**
     * 处理用户操作
     */
    @Override
    public void onClick(View v)
    {
        // 如果为1秒内连续多次操作则直接返回
        // 防止用户手动快速点击
        if (System.currentTimeMillis() - this.lastClickTime < 1000)
        {
            // Taps within 1000 ms of the last accepted tap are ignored, and the timer is reset
            // only for accepted taps.
            return;
        }
        this.lastClickTime = System.currentTimeMillis();

        String keyWords;
        switch (v.getId())
        {
            // Non-empty text behaves like the keyboard search action, storing then searching;
            // empty text leaves the screen.
            case R.id.cancel_search_btn:
                // 获取关键字
                keyWords = this.searchInputView.getText().toString().trim();
                if (!TextUtils.isEmpty(keyWords))
                {
                    // 初始化搜索历史条目
                    SearchHistoryInfo searchHistoryItem = new SearchHistoryInfo();
                    searchHistoryItem.keyWords = keyWords;
                    // 将搜索历史条目插入到数据库中
                    this.searchHistoryDao.insertSearchHistoryItem(searchHistoryItem);
                    this.startSearch(keyWords);
                }
                else
                {
                    this.back();
                }
                break;
            case R.id.one_keywords:
            case R.id.two_keywords:
            case R.id.three_keywords:
            case R.id.four_keywords:
            case R.id.five_keywords:
            case R.id.six_keywords:
                // Hot keywords search with the cell's text as shown and, unlike typed input, are
                // not added to the history.
                TextView hotKeywords = (TextView) v;
                this.startSearch(hotKeywords.getText().toString());
                break;
            case R.id.clear_search_history:
                // Reached through the footer button added in initSearchHistoryListView.
                this.clearSearchHistory();
                break;
            default:
                break;
        }
    }

    /**
     * 获取搜索热键异步任务
     */
    class GetSearchHotTask extends AsyncTask<Void, Void, GetSearchHotResult>
    {

        /**
         * Set in doInBackground and read in onPostExecute, so "no network" can be told apart from
         * a failed request, which also gives a null result.
         */
        private boolean isNetworkAvailable = false;
        /**
         * 加载中对话框
         */
        private CustomProgressDialog dialog = null;

        /**
         * 任务被取消时执行
         */
        @Override
        protected void onCancelled()
        {
            // Dismisses only a showing dialog on a valid context, then clears the field so calling
            // this again does nothing.
            if (this.dialog != null && SearchActivity.this.isValidContext(SearchActivity.this.context) && this.dialog.isShowing())
            {
                this.dialog.dismiss();
                this.dialog = null;
            }
        }

        /**
         * 异步任务开始时执行
         */
        @Override
        protected void onPreExecute()
        {
            // With an invalid context no dialog is made, and the null check in onCancelled skips
            // dismissal later.
            if (SearchActivity.this.isValidContext(SearchActivity.this.context))
            {
                this.dialog = CustomProgressDialog.show(SearchActivity.this.context, "加载中...", true, null);
            }
        }

        /**
         * 异步处理
         * 
         * @return 获取热门搜索返回结果
         */
        @Override
        protected GetSearchHotResult doInBackground(Void... params)
        {
            GetSearchHotResult result = null;

            // 判断网络是否可用
            this.isNetworkAvailable = CommonUtils.isNetworkAvailable(SearchActivity.this.context);
            if (this.isNetworkAvailable)
            {
                // The request is scoped by the depot id held on the application object.
                result = SearchService.getSingleton().getSearchHot(((PzwwApplication) SearchActivity.this.getApplication()).getDepotId());
            }
            return result;
        }

        @Override
        protected void onPostExecute(GetSearchHotResult result)
        {
            // Reuses onCancelled to close the loading dialog before handling the result.
            this.onCancelled();

            // Each failure branch hides the hot-keyword layout; on success its visibility is left
            // as it was and the cells are filled.
            if (!this.isNetworkAvailable)
            {
                SearchActivity.this.showTipMsg(SearchActivity.this.getString(R.string.no_network_tip));
                SearchActivity.this.hotSearchLayout.setVisibility(View.GONE);
            }
            else if (result == null)
            {
                SearchActivity.this.hotSearchLayout.setVisibility(View.GONE);
                SearchActivity.this.showTipMsg(SearchActivity.this.getString(R.string.request_return_exception_tip));
            }
            else if (result.status != 1)
            {
                SearchActivity.this.hotSearchLayout.setVisibility(View.GONE);
                SearchActivity.this.showTipMsg(result.msg);
            }
            else
            {
                // 初始化热门关键字
                SearchActivity.this.initSearchHotWords(result.data);
            }
        }
    }
}
