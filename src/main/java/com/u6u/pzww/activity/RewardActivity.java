/*
 * Shows the user's invitation rewards: a headline count of invited friends and a total amount,
 * both taken from an optional serialized extra, above a list that is fetched from the server in
 * the background. onCreate reads the extra, wires the title bar, then builds the header text and
 * starts GetRewardListTask. The task shows a loading dialog, checks the network, calls
 * PlayService, and in onPostExecute dismisses the dialog and switches between the list and an
 * empty tip. The header comes only from the extra, while the list comes only from the fetch.
 */
package com.u6u.pzww.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.RewardListAdapter;
import com.u6u.pzww.bo.GetPlayBaseInfoData;
import com.u6u.pzww.service.PlayService;
import com.u6u.pzww.service.response.GetPlayInfosResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.DisplayUtils;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.TopMenuBar;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * 我的奖励
 * 
 */
public class RewardActivity extends BaseActivity
{
    /**
     * 上次点击时间
     */
    private long lastClickTime = 0L;

    /**
     * 标题栏
     */
    private TopMenuBar topMenuBar = null;

    /**
     * 邀请人列表
     */
    private ListView rewardListView = null;
    /**
     * 邀请人列表适配器
     */
    private RewardListAdapter rewardListAdapter = null;
    /**
     * 空的邀请人列表
     */
    private TextView emptyTipView = null;

    /**
     * onCreate
     * 
     * @param savedInstanceState
     *            Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        this.tag = "RewardActivity";

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reward);

        // 接收参数
        GetPlayBaseInfoData playBaseInfo = null;
        // Without a "data" extra, playBaseInfo stays null and initRewardList falls back to zero
        // people and "￥0.00".
        if (getIntent().hasExtra("data"))
        {
            playBaseInfo = (GetPlayBaseInfoData) getIntent().getSerializableExtra("data");
        }

        // 标题栏
        this.initTitleBar();
        // 初始化邀请人列表
        this.initRewardList(playBaseInfo);
    }

    /**
     * onResume
     */
    @Override
    protected void onResume()
    {
        // The same page label is passed to onPageEnd in onPause, so the two calls bracket one
        // visit to this screen.
        StatService.onPageStart(this, "我的奖励");
        super.onResume();
    }

    /**
     * onPause
     */
    @Override
    protected void onPause()
    {
        StatService.onPageEnd(this, "我的奖励");
        super.onPause();
    }

    /**
     * 标题栏
     */
    @Override
    protected void initTitleBar()
    {
        this.topMenuBar = (TopMenuBar) this.findViewById(R.id.top_title_bar);
        this.topMenuBar.setTitle("我的奖励");

        Button leftButton = this.topMenuBar.getLeftButton();
        // 选择器
        Drawable leftReturnButtonStateListDrawable = this.getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        // setCompoundDrawables draws a drawable at its own bounds, so the bounds must be set to
        // the intrinsic size first or the back icon has no size.
        leftReturnButtonStateListDrawable.setBounds(0, 0, leftReturnButtonStateListDrawable.getIntrinsicWidth(), leftReturnButtonStateListDrawable.getIntrinsicHeight());
        leftButton.setCompoundDrawables(leftReturnButtonStateListDrawable, null, null, null);
        // The activity is the listener, so back-button taps go through onClick and its one-second
        // guard.
        leftButton.setOnClickListener(this);

        this.topMenuBar.hideRightButton();
    }

    /**
     * 初始化邀请人列表
     * 
     * @param playBaseInfo
     *            邀请信息
     */
    private void initRewardList(GetPlayBaseInfoData playBaseInfo)
    {
        int totalPeople = 0;
        String totalMoney = "￥0.00";
        if (playBaseInfo != null)
        {
            // Both header values are replaced only when data was passed; otherwise the defaults
            // above stay.
            totalPeople = playBaseInfo.totalPeople;
            // Formatted as yuan whatever the device's locale; its sign is "¥", not the fullwidth
            // "￥" of the default used when no data was passed.
            NumberFormat number = NumberFormat.getCurrencyInstance(Locale.CHINA);
            // Fixing both minimum and maximum at two digits makes 12.5 show as 12.50 and rounds
            // 12.345 to two places.
            number.setMinimumFractionDigits(2);
            number.setMaximumFractionDigits(2);
            totalMoney = number.format(playBaseInfo.totalMoney);
        }

        TextView totalPeopleTextView = (TextView) this.findViewById(R.id.total_people);
        // 人数颜色
        SpannableString spannableStringPeople = new SpannableString("你共成功邀请小伙伴" + totalPeople + "人");
        // Offset 9 is the length of the fixed prefix before the number. For 12 people the span
        // covers indexes 9 to 11, colouring "12" and leaving the trailing "人" plain.
        spannableStringPeople.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.orange_color)), 9, 9 + String.valueOf(totalPeople).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalPeopleTextView.setText(spannableStringPeople);

        // Worked example: for the default "￥0.00", indexOf("￥") is 0 and indexOf("¥") is -1, so
        // the larger size covers indexes 1 to 5, that is "0.00"; a formatted "¥12.50" gives the
        // same start of 1.
        TextView totalMoneyTextView = (TextView) this.findViewById(R.id.total_money);
        // 金额大小
        SpannableString spannableStringMoney = new SpannableString(totalMoney);
        // Enlarges only the text after the sign, the "￥" of the default or the "¥" of the format.
        spannableStringMoney.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(this.context, 20F)), Math.max(totalMoney.indexOf("￥"), totalMoney.indexOf("¥")) + 1, totalMoney.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalMoneyTextView.setText(spannableStringMoney);

        // Kept in a field because the task's onPostExecute toggles it against the list.
        this.emptyTipView = (TextView) this.findViewById(R.id.empty_tip);

        // 邀请人列表
        this.rewardListView = (ListView) this.findViewById(R.id.reward_list_id);
        // 设置适配器
        this.rewardListAdapter = new RewardListAdapter(this, null);
        // The adapter starts with no data; rows appear only after the task passes a non-empty list
        // to setList.
        this.rewardListView.setAdapter(this.rewardListAdapter);
        // 查询奖励列表
        GetRewardListTask getRewardListTask = new GetRewardListTask();
        // The thread-pool executor lets this fetch run alongside other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        getRewardListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 处理用户操作
     */
    @Override
    public void onClick(View v)
    {
        // 如果为1秒内连续多次操作则直接返回 防止用户手动快速点击
        if (System.currentTimeMillis() - this.lastClickTime < 1000)
        {
            // A second tap within 1000 ms is dropped without resetting the timer, so only accepted
            // taps move the window.
            return;
        }
        this.lastClickTime = System.currentTimeMillis();

        switch (v.getId())
        {
            case R.id.title_btn_left: // 返回
                this.back();
                break;

            default:
                break;
        }
    }

    /**
     * 获取奖励列表异步任务
     */
    class GetRewardListTask extends AsyncTask<Void, Void, GetPlayInfosResult>
    {

        /**
         * Written in doInBackground and read in onPostExecute to tell "no network" apart from a
         * failed request, since both leave result null.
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
            // Dismisses only while the context is still valid and the dialog is showing, then
            // clears the field so repeated calls do nothing.
            if (this.dialog != null && RewardActivity.this.isValidContext(RewardActivity.this.context) && this.dialog.isShowing())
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
            // If the context is no longer valid, no dialog is created and the null checks in
            // onCancelled skip dismissal.
            if (RewardActivity.this.isValidContext(RewardActivity.this.context))
            {
                this.dialog = CustomProgressDialog.show(RewardActivity.this.context, "加载中...", true, null);
            }
        }

        /**
         * 异步处理
         * 
         * @return 获取邀请信息返回结果
         */
        @Override
        protected GetPlayInfosResult doInBackground(Void... params)
        {
            GetPlayInfosResult result = null;
            // 判断网络是否可用
            this.isNetworkAvailable = CommonUtils.isNetworkAvailable(RewardActivity.this.context);
            if (this.isNetworkAvailable)
            {
                // Runs on the worker thread; when the network is down this call is skipped and
                // null is returned.
                result = PlayService.getSingleton().getPlayInfos(RewardActivity.this.context);
            }
            return result;
        }

        @Override
        protected void onPostExecute(GetPlayInfosResult result)
        {
            // Reuses onCancelled to close the loading dialog before any result handling.
            this.onCancelled();

            // Checks run in order: no network, null result, non-1 status with the server's
            // message, then empty data; each of these hides the list and shows the empty tip, and
            // only the last shows no message.
            if (!this.isNetworkAvailable)
            {
                RewardActivity.this.showTipMsg(RewardActivity.this.getString(R.string.no_network_tip));
                RewardActivity.this.rewardListView.setVisibility(View.GONE);
                RewardActivity.this.emptyTipView.setVisibility(View.VISIBLE);
            }
            else if (result == null)
            {
                RewardActivity.this.showTipMsg(RewardActivity.this.getString(R.string.request_return_exception_tip));
                RewardActivity.this.rewardListView.setVisibility(View.GONE);
                RewardActivity.this.emptyTipView.setVisibility(View.VISIBLE);
            }
            else if (result.status != 1)
            {
                RewardActivity.this.showTipMsg(result.msg);
                RewardActivity.this.rewardListView.setVisibility(View.GONE);
                RewardActivity.this.emptyTipView.setVisibility(View.VISIBLE);
            }
            else if (result.data == null || result.data.size() == 0)
            {
                RewardActivity.this.rewardListView.setVisibility(View.GONE);
                RewardActivity.this.emptyTipView.setVisibility(View.VISIBLE);
            }
            else
            {
                // Only this branch, with at least one item, makes the list visible.
                RewardActivity.this.rewardListView.setVisibility(View.VISIBLE);
                RewardActivity.this.emptyTipView.setVisibility(View.GONE);
                // 设置适配器数据
                RewardActivity.this.rewardListAdapter.setList(result.data);
                // setList alone does not redraw; notifyDataSetChanged makes the list rebuild its
                // rows.
                RewardActivity.this.rewardListAdapter.notifyDataSetChanged();
            }
        }
    }

}
