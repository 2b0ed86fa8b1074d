package com.telrelix.payshop;

/**
 * The player and order the game is paying for; the game sets it before a pay.
 */
public class UserData {
	/**
	 * One shared instance; set replaces every field at once.
	 */
	private static final UserData instant = new UserData();

	private String orderId;
	private String uid;
	private String appId;
	private String instId;
	private String reserveArg;
	/** Game currency for one unit of money. */
	private float exchange;
	private String currencyName;

	public static UserData getInstant() {
		return instant;
	}

	/**
	 * The fields stay null, and exchange 0, until this is called; with exchange 10, a price of 6.0
	 * is 60 of currencyName.
	 */
	public void set(String orderId, String uid, String appId, String instId, String reserveArg, float exchange, String currencyName) {
		this.orderId = orderId;
		this.uid = uid;
		this.appId = appId;
		this.instId = instId;
		this.reserveArg = reserveArg;
		this.exchange = exchange;
		this.currencyName = currencyName;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getUid() {
		return uid;
	}

	public String getAppId() {
		return appId;
	}

	public String getInstId() {
		return instId;
	}

	public String getReserveArg() {
		return reserveArg;
	}

	public float getExchange() {
		return exchange;
	}

	public String getCurrencyName() {
		return currencyName;
	}
}
