/*
 * An immutable record of the game's payment settings. The constructor stores the company name, app
 * name, version and four reserve strings, and each getter returns one of them unchanged. Nothing
 * checks them, so nulls pass through.
 */
package com.telrelix.Tools;

/**
 * The game's payment settings: company, app, version and four values a shop gives meaning to.
 */
public class PaymentCfgData {
	private final String cpname;
	private final String appname;
	private final String version;
	private final String reserve1;
	private final String reserve2;
	private final String reserve3;
	private final String reserve4;

	/**
	 * Arguments map to fields strictly by position, so swapping two reserve arguments goes
	 * unnoticed.
	 */
	public PaymentCfgData(String cpname, String appname, String version, String reserve1, String reserve2, String reserve3, String reserve4) {
		this.cpname = cpname;
		this.appname = appname;
		this.version = version;
		this.reserve1 = reserve1;
		this.reserve2 = reserve2;
		this.reserve3 = reserve3;
		this.reserve4 = reserve4;
	}

	public String getCpname() {
		return cpname;
	}

	public String getAppname() {
		return appname;
	}

	public String getVersion() {
		return version;
	}

	public String getReserve1() {
		return reserve1;
	}

	public String getReserve2() {
		return reserve2;
	}

	public String getReserve3() {
		return reserve3;
	}

	public String getReserve4() {
		return reserve4;
	}
}
