/*
 * Stand-in for the AnZhi user center SDK (billing is not rebuilt here): pay shows the order it
 * was given, and the payment stays unpaid.
 */
package com.anzhi.usercenter.sdk;

import android.content.Context;
import android.widget.Toast;

public class AnzhiUserCenter {
	private static final AnzhiUserCenter instance = new AnzhiUserCenter();

	public static AnzhiUserCenter getInstance() {
		return instance;
	}

	public void pay(Context context, int goodsId, float money, String desc, String orderId) {
		Toast.makeText(context, "安智支付替身：订单 " + orderId + "，" + desc + "，金额 " + money + "，未支付", Toast.LENGTH_LONG).show();
	}
}
