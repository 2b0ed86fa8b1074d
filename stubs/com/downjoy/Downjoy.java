/*
 * Stand-in for the Downjoy SDK (billing is not rebuilt here): the payment dialog shows the order
 * it was given and ends as cancelled.
 */
package com.downjoy;

import android.content.Context;
import android.widget.Toast;

public class Downjoy {
	public static final int PAYMENT_CANCELLED = 100;

	private final String merchantId;

	private Downjoy(String merchantId) {
		this.merchantId = merchantId;
	}

	public static Downjoy getInstance(Context context, String merchantId, String appId, String serverSeq, String appKey) {
		return new Downjoy(merchantId);
	}

	public void showDownjoyIconAfterLogined(boolean show) {
	}

	public void openPaymentDialog(Context context, float money, String desc, String orderId, CallbackListener listener) {
		Toast.makeText(context, "当乐支付替身：商户 " + merchantId + "，订单 " + orderId + "，" + desc + "，金额 " + money + "，未支付", Toast.LENGTH_LONG).show();
		listener.onPaymentError(new DownjoyError(PAYMENT_CANCELLED, "用户取消支付"), orderId);
	}
}
