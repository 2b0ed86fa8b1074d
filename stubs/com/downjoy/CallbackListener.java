/*
 * Stand-in for the Downjoy SDK's payment listener.
 */
package com.downjoy;

public interface CallbackListener {
	void onPaymentSuccess(String orderNo);

	void onPaymentError(DownjoyError error, String orderNo);

	void onError(Error error);
}
