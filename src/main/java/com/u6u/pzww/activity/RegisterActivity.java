/*
 * Lets a user register with a phone number, an SMS verification code and a password. All three
 * fields share one TextWatcher that enables the register button only while every field is
 * non-empty. One click handler, throttled to one accepted click per second, sends a code,
 * registers, goes back or opens the protocol page. Both network calls run as AsyncTasks on the
 * thread pool: each shows a progress dialog, checks connectivity in the background and turns the
 * reply into a tip on the main thread. A successful code send starts a 120-second countdown on the
 * button, and a successful registration returns the phone number to the caller with RESULT_OK.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.service.MyService;
import com.u6u.pzww.service.response.CommonResult;
import com.u6u.pzww.service.response.GetVerifyCodeResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.TopMenuBar;

public class RegisterActivity extends BaseActivity {
    private EditText telView;
    private EditText codeView;
    private EditText passView;
    private Button getCodeBtn;
    private Button registerBtn;
    private TextView protocolView;

    /**
     * Time in milliseconds of the last accepted click. It is shared by every clickable view, so
     * the one-second throttle in onClick applies across different buttons.
     */
    private long lastClickTime = 0;
    /**
     * Seconds left before another code may be requested. A successful send sets it to 120, and
     * updateTimeRunnable counts it down.
     */
    private int leftTime = 0;// 剩余发送时间

    /**
     * Attached to all three fields, so an edit in any one of them re-checks all three. Each value
     * is trimmed, so a field holding only spaces counts as empty and keeps the register button
     * disabled.
     */
    private TextWatcher watcher = new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone = telView.getText().toString().trim();// 手机号
            String pass = passView.getText().toString().trim();// 密码
            String code = codeView.getText().toString().trim();// 验证码
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pass) ||TextUtils.isEmpty(code)) {
                registerBtn.setEnabled(false);
            } else {
                registerBtn.setEnabled(true);
            }
        }
    };

    /**
     * Counts down once per second on the handler's thread. It reposts itself only while time
     * remains, so the chain ends by itself after leftTime reaches zero, or at onDestroy.
     */
    private Runnable updateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Decrements before testing. Starting from 120, the button shows 119秒 after the first
            // second, and the tick that takes leftTime from 1 to 0 re-enables it, 120 seconds
            // after the send.
            --leftTime;
            if (leftTime > 0) {
                getCodeBtn.setText(leftTime + "秒");
                handler.postDelayed(this, 1000);
            } else {
                getCodeBtn.setEnabled(true);
                getCodeBtn.setText("验证");
            }
        }
    };

    /**
     * Created with the activity on the UI thread, so it posts to the main looper and posted
     * runnables may update views. Its callback handles no messages; it is used here only to post
     * updateTimeRunnable.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the field is already set when the base class's
        // onCreate runs.
        tag = "RegisterActivity";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initTitleBar();
        initPageContent();
    }

    @Override
    protected void onResume() {
        StatService.onPageStart(this, "注册");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPageEnd(this, "注册");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes any pending tick so the countdown neither reposts itself nor updates the button
        // after the activity is destroyed.
        handler.removeCallbacks(updateTimeRunnable);
        super.onDestroy();
    }

    @Override
    protected void initTitleBar() {
        TopMenuBar topBar = (TopMenuBar) findViewById(R.id.top_title_bar);
        topBar.setTitle("注册");
        // 设置左上角返回的按钮
        Button titleLeftButton = topBar.getLeftButton();
        Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        titleLeftButton.setCompoundDrawables(drawable, null, null, null);
        titleLeftButton.setOnClickListener(this);
        topBar.hideRightButton();
    }

    private void initPageContent() {
        telView = (EditText) findViewById(R.id.tel);
        telView.addTextChangedListener(watcher);
        codeView = (EditText) findViewById(R.id.verify_code);
        codeView.addTextChangedListener(watcher);
        passView = (EditText) findViewById(R.id.password);
        passView.addTextChangedListener(watcher);

        getCodeBtn = (Button) findViewById(R.id.get_verify_code_btn);
        getCodeBtn.setOnClickListener(this);
        registerBtn = (Button) findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(this);

        // 用户协议
        protocolView = (TextView) findViewById(R.id.user_protocal);
        protocolView.setOnClickListener(this);
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        String phone = telView.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showTipMsg("手机号为空");
        } else {
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            new SendVerifyCodeTask(phone).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 处理注册
     */
    private void register() {
        // 手机号
        String phone = telView.getText().toString().trim();
        // 验证码
        String code = codeView.getText().toString().trim();
        // 密码
        String pass = passView.getText().toString().trim();

        // Fields are checked in the order phone, code, password. Only the first empty one is
        // reported, and no request is sent.
        if (TextUtils.isEmpty(phone)) {
            showTipMsg("手机号为空");
        } else if(TextUtils.isEmpty(code)) {
            showTipMsg("验证码为空");
        } else if(TextUtils.isEmpty(pass)) {
            showTipMsg("密码为空");
        } else {
            new RegisterTask(phone, code, pass).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void onClick(View v) {
        // Clicks less than 1000 ms after the last accepted one are dropped. For example, with a
        // click accepted at 5000, a click at 5600 is ignored, while one at 6000 passes because
        // 6000 - 5000 is not below 1000.
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        } else {
            lastClickTime = System.currentTimeMillis();
        }
        switch (v.getId()) {
            case R.id.get_verify_code_btn:// 获取验证码
                sendVerifyCode();
                break;
            case R.id.title_btn_left:
                back();
                break;
            case R.id.register_btn:
                register();
                break;
            case R.id.user_protocal:// 用户注册协议
                // 跳转协议页面
                startActivity(new Intent(context, ProtocalActivity.class));
                break;
        }
    }


    /**
     * 发送验证码
     */
    class SendVerifyCodeTask extends AsyncTask<Void, Void, GetVerifyCodeResult> {
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute after
         * doInBackground with the write visible.
         */
        private boolean isNetworkAvailable = false;
        private CustomProgressDialog dialog = null;
        private String phone = null;

        public SendVerifyCodeTask(String phone) {
            this.phone = phone;
        }

        /**
         * Also serves as the dialog-closing helper that onPostExecute calls first. The dialog is
         * dismissed and cleared only while the context is valid and the dialog is still showing.
         */
        @Override
        protected void onCancelled() {
            if (dialog != null) {
                if (isValidContext(context) && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            if (isValidContext(context)) {
                dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
                // The user can close the dialog, but nothing here cancels the task, so
                // onPostExecute still runs and shows its tip.
                dialog.setCancelable(true);
            }
        }

        @Override
        protected GetVerifyCodeResult doInBackground(Void... params) {
            GetVerifyCodeResult result = null;
            isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
            if (isNetworkAvailable) {
                // Skipped when offline, which leaves result null. onPostExecute tells this case
                // apart from a failed request by checking isNetworkAvailable first.
                result = MyService.getSingleton().getVerifyCode(phone);
            }

            return result;
        }

        @Override
        protected void onPostExecute(GetVerifyCodeResult result) {
            onCancelled();
            if (!isNetworkAvailable) {
                showTipMsg(getString(R.string.no_network_tip));
            } else if (result == null) {
                showTipMsg(getString(R.string.request_return_exception_tip));
            } else {
                // The reply has two levels. A top-level status other than 1 shows the top-level
                // msg; with status 1, the data status decides between success and showing the data
                // msg.
                if (result.getStatus() != 1) {// 错误
                    showTipMsg(result.getMsg());
                } else if (result.getData().status == 1) {// 成功
                    showTipMsg("验证码发送成功");
                    // 设置发送时间120s
                    leftTime = 120;
                    // The button stays disabled for the whole countdown; only updateTimeRunnable
                    // re-enables it when leftTime reaches zero.
                    getCodeBtn.setEnabled(false);
                    getCodeBtn.setText(leftTime + "秒");
                    // A chain already running (a second send whose dialog was cancelled) is
                    // removed first, so only one chain counts down.
                    handler.removeCallbacks(updateTimeRunnable);
                    handler.postDelayed(updateTimeRunnable, 1000);
                } else {
                    showTipMsg(result.getData().msg);
                }
            }
        }
    }

    /**
     * 注册
     */
    class RegisterTask extends AsyncTask<Void, Void, CommonResult> {
        private boolean isNetworkAvailable = false;
        private CustomProgressDialog dialog = null;
        private String phone = null;
        private String code = null;
        private String pass = null;

        public RegisterTask(String phone, String code, String pass) {
            this.phone = phone;
            this.code = code;
            this.pass = pass;
        }

        @Override
        protected void onCancelled() {
            if (dialog != null) {
                if (isValidContext(context) && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            if (isValidContext(context)) {
                dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
                dialog.setCancelable(true);
            }
        }

        @Override
        protected CommonResult doInBackground(Void... params) {
            CommonResult result = null;
            isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
            if (isNetworkAvailable) {
                result = MyService.getSingleton().register(phone, code, pass);
            }

            return result;
        }

        @Override
        protected void onPostExecute(CommonResult result) {
            onCancelled();
            if (!isNetworkAvailable) {
                showTipMsg(getString(R.string.no_network_tip));
            } else if (result == null) {
                showTipMsg(getString(R.string.request_return_exception_tip));
            } else {
                // Uses the same two-level status check as SendVerifyCodeTask, but here the inner
                // part is read through the data field.
                if (result.getStatus() != 1) {// 错误
                    showTipMsg(result.getMsg());
                } else if (result.data.status == 1) {// 成功
                    showTipMsg("注册成功");

                    Intent intent = new Intent();
                    intent.putExtra("phone", phone);
                    // The result is set before back() runs, so the phone number is already in
                    // place for the caller.
                    setResult(RESULT_OK, intent);
                    back();
                } else {
                    showTipMsg(result.data.msg);
                }
            }
        }
    }
}
