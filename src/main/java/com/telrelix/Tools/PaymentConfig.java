/*
 * A process-wide holder for one PaymentCfgData; the eager singleton starts empty, so the getter
 * returns null until the setter runs.
 */
package com.telrelix.Tools;

public class PaymentConfig {
	private static final PaymentConfig instance = new PaymentConfig();

	private PaymentCfgData paymentCfgData;

	public static PaymentConfig getInstance() {
		return instance;
	}

	public PaymentCfgData getPaymentCfgData() {
		return paymentCfgData;
	}

	public void setPaymentCfgData(PaymentCfgData data) {
		paymentCfgData = data;
	}
}
