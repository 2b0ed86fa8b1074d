/*
 * Stand-in for the 360 SDK's payment screen (billing is not rebuilt here): it shows the order it
 * was started with.
 */
package com.qihoopay.insdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ContainerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle order = getIntent().getExtras();
		TextView view = new TextView(this);
		view.setText("360支付替身：订单 " + order.getString("app_order_id") + "，金额 " + order.getString("amount") + "，未支付");
		setContentView(view);
	}
}
