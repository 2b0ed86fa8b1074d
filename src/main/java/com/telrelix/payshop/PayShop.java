package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * A shop the game pays through. The game fills the reserve fields and goodsList, calls enterShop,
 * then pay; the shop answers with Messages on pay's handler, arg1 a code and obj the text.
 */
public abstract class PayShop {
	public int shopIcon;
	public int shopNameId;
	public String shopName;
	public String reserve1;
	public String reserve2;
	public String reserve3;
	public String reserve4;
	public List<Goods> goodsList = new ArrayList<Goods>();

	public abstract boolean enterShop(Context context);

	public abstract boolean pay(Context context, int goodsId, String cardId, String password, Handler handler, int hanlerMsgID, int HanlerFailMsgID);

	public String getShopName(Context context) {
		// Resolved once, on the first call; a shopName already set wins, and a shopNameId of 0
		// leaves it null.
		if (shopName == null && shopNameId != 0) {
			shopName = context.getString(shopNameId);
		}
		return shopName;
	}
}
