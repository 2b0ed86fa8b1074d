package com.telrelix.payshop;

/**
 * Something the game sells: its price, description, charge point and two values a shop passes on.
 */
public class Goods {
	private final float money;
	private final String desc;
	private final String chargePt;
	private final String reserve1;
	private final String reserve2;

	/**
	 * money is a float, so a price such as 0.1 is not exact: 0.1f is 0.100000001.
	 */
	public Goods(float money, String desc, String chargePt, String reserve1, String reserve2) {
		this.money = money;
		this.desc = desc;
		this.chargePt = chargePt;
		this.reserve1 = reserve1;
		this.reserve2 = reserve2;
	}

	public float getMoney() {
		return money;
	}

	public String getDesc() {
		return desc;
	}

	public String getChargePt() {
		return chargePt;
	}

	public String getReserve1() {
		return reserve1;
	}

	public String getReserve2() {
		return reserve2;
	}
}
