/*
 * Stand-in for the Xiaomi game center SDK's card payment listener.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnCardPayProcessListener {
	void finishCardPayProcess(int resultCode);
}
