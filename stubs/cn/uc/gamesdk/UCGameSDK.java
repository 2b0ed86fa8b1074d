/*
 * Stand-in for the UC game SDK (billing is not rebuilt here): pay shows the payment it was given
 * and ends with the user leaving the payment screen (-500).
 */
package cn.uc.gamesdk;

import android.content.Context;
import android.widget.Toast;

import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

public class UCGameSDK {
	public static final int PAY_USER_EXIT = -500;

	private static final UCGameSDK sdk = new UCGameSDK();

	public static UCGameSDK defaultSDK() {
		return sdk;
	}

	public void pay(Context context, PaymentInfo info, UCCallbackListener<OrderInfo> listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException();
		}
		Toast.makeText(context, "UC支付替身：订单 " + info.getCustomInfo() + "，金额 " + info.getAmount() + "，未支付", Toast.LENGTH_LONG).show();
		listener.callback(PAY_USER_EXIT, null);
	}
}
