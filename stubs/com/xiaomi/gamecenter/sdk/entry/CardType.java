/*
 * Stand-in for the Xiaomi game center SDK's prepaid card kinds.
 */
package com.xiaomi.gamecenter.sdk.entry;

public enum CardType {
	MOBILE, UNICOM, TELECOM
}
