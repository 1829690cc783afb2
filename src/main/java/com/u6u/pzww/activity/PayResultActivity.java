/*
 * Displays the total paid, as received from PayOrderActivity, and offers two ways to continue: a
 * broadcast back to the pin flow, or opening MyPinActivity. The formatted amount string is saved
 * in onSaveInstanceState and read back in onCreate, so it survives when the activity is recreated.
 * Both title buttons are hidden and the back key is consumed, so the two buttons are the only way
 * to leave.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.widget.TopMenuBar;

/**
 * 支付结果界面
 */
public class PayResultActivity extends BaseActivity {
	
	/**
	 * Same 1000 ms click debounce as the payment screen.
	 */
	private long lastClickTime = 0;
	private TopMenuBar topMenuBar = null;
	private String formatMoney = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag = "PayResultActivity";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		// The string arrives already formatted by the sender and is shown as it is.
		formatMoney = getIntent().getStringExtra("money");
		// After recreation, a saved value replaces the intent extra.
		if(savedInstanceState != null && savedInstanceState.getSerializable("money") != null) {
			formatMoney = savedInstanceState.getString("money");
		}
		initTitleBar();
        ((TextView) findViewById(R.id.pay_money_tip)).setText("本次支付总金额：" + formatMoney);
        findViewById(R.id.go_on_btn).setOnClickListener(this);
        findViewById(R.id.view_pin_btn).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		StatService.onPageStart(this, "支付结果");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "支付结果");
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("money", formatMoney);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void initTitleBar() {
		topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("支付结果");
		topMenuBar.hideLeftButton().hideRightButton();
	}
	
	private void forwardToPinActivity() {
        Intent intent = new Intent();
	    intent.setAction("com.u6u.pzww.FORWARD_TO_PIN_ACTION");
	    sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		if (System.currentTimeMillis() - lastClickTime < 1000) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
	        case R.id.go_on_btn: {
	        	// Only sends the broadcast; this screen is not finished here.
	        	forwardToPinActivity();
	        	break;
	        }
	        case R.id.view_pin_btn: {
	        	startActivity(new Intent(context, MyPinActivity.class));
	        	// Finishing keeps this result screen out of the back stack.
	        	finish();
	        	break;
	        }
			default:
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so pressing it does nothing on this screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
    }

}
