/*
 * Stand-in for the Duoku (Baidu) platform SDK (billing is not rebuilt here): the charge center
 * shows the order it was given and is left unpaid, so the order needs no check.
 */
package com.duoku.platform;

import android.app.Activity;
import android.widget.Toast;

public class DkPlatform {
	private static final DkPlatform instance = new DkPlatform();

	public static DkPlatform getInstance() {
		return instance;
	}

	public void dkUniPayForCoin(Activity activity, int exchange, String currencyName, String orderId, int amount, String extra,
			DkProCallbackListener.OnExitChargeCenterListener listener) {
		Toast.makeText(activity, "多酷支付替身：订单 " + orderId + "，" + exchange + " " + currencyName + "，未支付", Toast.LENGTH_LONG).show();
		listener.doOrderCheck(false, orderId);
	}
}
