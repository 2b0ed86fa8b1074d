/*
 * Stand-in for the Duoku (Baidu) platform SDK's callback listeners.
 */
package com.duoku.platform;

public class DkProCallbackListener {
	public interface OnExitChargeCenterListener {
		void doOrderCheck(boolean needcheck, String orderid);
	}
}
