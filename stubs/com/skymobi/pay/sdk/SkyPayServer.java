/*
 * Stand-in for the Skymobi (Sky) pay SDK (billing is not rebuilt here). getSignature is an MD5
 * over the key/value pairs and the merchant password. startActivityAndPay answers on the Handler
 * given to init with what 1000 and a "msg_code=...&..." text: unpaid, unless a test's own call to
 * setAnswerPaid asks for a paid answer.
 */
package com.skymobi.pay.sdk;

import android.app.Activity;
import android.os.Handler;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class SkyPayServer {
	public static final int MSG_WHAT_TO_APP = 1000;
	public static final int USER_CANCELLED = 3;

	private static final SkyPayServer instance = new SkyPayServer();
	private static boolean answerPaid = false;

	private Handler handler;

	public static SkyPayServer getInstance() {
		return instance;
	}

	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	/** 0 when ready, -1 without a handler. */
	public int init(Handler handler) {
		if (handler == null) {
			return -1;
		}
		this.handler = handler;
		return 0;
	}

	public String getSignature(String password, Object... keyValues) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			text.append(keyValues[i]).append('=').append(keyValues[i + 1]).append('&');
		}
		text.append("key=").append(password);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 0 when the payment started, 2 before init, -1 for a missing activity or order. */
	public int startActivityAndPay(Activity activity, String orderInfo) {
		if (handler == null) {
			return 2;
		}
		if (activity == null || orderInfo == null) {
			return -1;
		}
		Map<String, String> order = new HashMap<String, String>();
		for (String pair : orderInfo.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				order.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String price = order.get("price");
		String answer;
		if ("3rd".equals(order.get("payMethod"))) {
			answer = "msg_code=100&3rdpay_status=" + (answerPaid ? 203 : 204) + "&pay_price=" + price;
		} else if (answerPaid) {
			answer = "msg_code=100&pay_status=102&pay_price=" + price;
		} else {
			answer = "msg_code=100&pay_status=101&pay_price=" + price + "&error_code=" + USER_CANCELLED;
		}
		handler.obtainMessage(MSG_WHAT_TO_APP, answer).sendToTarget();
		return 0;
	}
}
