/*
 * Payment shop backed by the Purchase SDK. enterShop must run first: it builds the
 * IAPHandler/IAPListener pair and initialises Purchase with reserve1 and reserve2. pay then places
 * an order for a goods entry's charge point, and the order outcome goes to iapListener. This class
 * itself reports only setup failures, with arg1 2, on the caller's Handler.
 */
package com.telrelix.payshop;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.paytype.cmmmlib.IAPHandler;
import com.telrelix.paytype.cmmmlib.IAPListener;

import mm.purchasesdk.Purchase;

public class CMMMShop extends PayShop {
	/**
	 * Static, so initialisation happens once per process for all instances. purchase and
	 * iapListener are per-instance fields, set only on the instance whose enterShop ran it.
	 */
	public static boolean isinit = false;
	private ProgressDialog dialog;
	private IAPHandler iapHandler;
	private IAPListener iapListener;
	private Handler mHandler;
	private Purchase purchase;

	public CMMMShop() {

		Resource res = R.getResource("drawable");
		Resource res2 = R.getResource("string");
		this.shopIcon = R.getResourceValue(res, "payment_cmg");
		this.shopNameId = R.getResourceValue(res2, "CMMM_name");
	}

	@Override
	public boolean enterShop(Context context) {
		if (!isinit) {
			iapHandler = new IAPHandler(context);
			iapListener = new IAPListener(context, iapHandler);
			this.purchase = Purchase.getInstance();

			try {
				purchase.setAppInfo(reserve1, reserve2);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				purchase.init(context, this.iapListener);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.e("CMMM", "CMMM初始化成功");
			// isinit becomes true even if setAppInfo or init threw, so a failed initialisation is
			// not tried again.
			isinit = true;
		}
		return true;
	}

	@Override
	public boolean pay(Context context, int goodsId, String cardId,
			String password, Handler handler, int hanlerMsgID,
			int HanlerFailMsgID) {
		try {
			if (context == null || handler == null || (goodsId < 0)) {
				callBack("获取订单信息失败，请稍后再试", 2);
				return false;
			}
			mHandler = handler;
			Goods goods = goodsList.get(goodsId);

			// E.g. order id A123 gives "orderid=A123".
			String dealSeq = "orderid=" + UserData.getInstant().getOrderId();
			Log.e("CMMMShop", dealSeq);
			// getDesc must hold a decimal integer, e.g. "1" parses to 1. Any other text throws
			// NumberFormatException and lands in the catch.
			this.purchase.order(context, goods.getChargePt(),
					Integer.parseInt(goods.getDesc()), dealSeq, this.iapListener);
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception. A null purchase, when enterShop did not run on this
		// instance, also ends here.
		callBack("获取订单信息失败，请稍后再试", 2);
		return false;
	}

	private void callBack(String message, int flag) {
		if ((mHandler == null) || (message == null)) {
			return;
		}

		Message msg = new Message();
		msg.arg1 = flag;
		msg.obj = message;
		msg.setTarget(mHandler);
		msg.sendToTarget();

	}

}
