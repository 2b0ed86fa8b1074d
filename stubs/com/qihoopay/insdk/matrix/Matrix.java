/*
 * Stand-in for the 360 SDK's entry point (billing is not rebuilt here): it opens the payment
 * screen, and the payment ends as cancelled (error_code -1).
 */
package com.qihoopay.insdk.matrix;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {
	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		context.startActivity(intent);
		callback.onFinished("{\"error_code\":-1,\"error_msg\":\"用户取消支付\"}");
	}
}
