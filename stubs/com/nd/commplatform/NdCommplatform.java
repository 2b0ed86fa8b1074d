/*
 * Stand-in for the 91 platform SDK (sign-in and billing are not rebuilt here): login is always
 * cancelled (-12), so nobody is logged in, and a coin payment shows its order, stays unpaid and
 * then leaves the payment screen, calling the registered background listener.
 */
package com.nd.commplatform;

import android.content.Context;
import android.widget.Toast;

import com.nd.commplatform.entry.NdLoginStatus;

public class NdCommplatform {
	public static final int LOGIN_CANCELLED = -12;

	private static final NdCommplatform instance = new NdCommplatform();

	private NdMiscCallbackListener.OnPlatformBackground background;

	public static NdCommplatform getInstance() {
		return instance;
	}

	public void ndLogin(Context context, NdMiscCallbackListener.OnLoginProcessListener listener) {
		listener.finishLoginProcess(LOGIN_CANCELLED);
	}

	public NdLoginStatus ndGetLoginStatus() {
		return NdLoginStatus.NotLogin;
	}

	public void ndUniPayForCoin(String serial, int coin, String description, Context context) {
		Toast.makeText(context, "91支付替身：订单 " + description + "，流水 " + serial + "，" + coin + " 币，未支付", Toast.LENGTH_LONG).show();
		if (background != null) {
			background.onPlatformBackground();
		}
	}

	public void setOnPlatformBackground(NdMiscCallbackListener.OnPlatformBackground listener) {
		background = listener;
	}
}
