/*
 * Stand-in for the Xiaomi game center SDK's card order.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class CardBuyInfo {
	private final String cardNum;
	private final String cardPwd;
	private final String cpOrderId;
	private final String cpUserInfo;
	private final CardType cardType;
	private final int money;

	public CardBuyInfo(String cardNum, String cardPwd, String cpOrderId, String cpUserInfo, CardType cardType, int money) {
		this.cardNum = cardNum;
		this.cardPwd = cardPwd;
		this.cpOrderId = cpOrderId;
		this.cpUserInfo = cpUserInfo;
		this.cardType = cardType;
		this.money = money;
	}
}
