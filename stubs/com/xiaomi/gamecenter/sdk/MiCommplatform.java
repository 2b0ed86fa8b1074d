/*
 * Stand-in for the Xiaomi game center SDK (billing is not rebuilt here): an online payment shows
 * the order it was given and ends as cancelled (-18004), or with the code a test sets; a card
 * payment fails (-18003).
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.entry.CardBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

public class MiCommplatform {
	public static final int PAY_CANCELLED = -18004;
	public static final int PAY_FAILED = -18003;

	private static final MiCommplatform instance = new MiCommplatform();
	private static int onlineAnswer = PAY_CANCELLED;

	public static MiCommplatform getInstance() {
		return instance;
	}

	/** The code online payments end with; for tests only. */
	public static void setOnlineAnswer(int resultCode) {
		onlineAnswer = resultCode;
	}

	public void miUniPayOnline(Activity activity, MiBuyInfoOnline info, Bundle extra, OnPayProcessListener listener) {
		Toast.makeText(activity, "小米支付替身：订单 " + info.getCpOrderId() + "，米币 " + info.getMiBi(), Toast.LENGTH_LONG).show();
		listener.finishPayProcess(onlineAnswer);
	}

	public void miCardPay(Activity activity, CardBuyInfo info, OnCardPayProcessListener listener) {
		listener.finishCardPayProcess(PAY_FAILED);
	}
}
