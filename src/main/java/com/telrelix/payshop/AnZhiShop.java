/*
 * Payment shop that passes a goods entry's price and description, plus the current order id, to
 * AnzhiUserCenter. Failures are reported as a message with arg1 1 on the caller's Handler.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.anzhi.usercenter.sdk.AnzhiUserCenter;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;

public class AnZhiShop extends PayShop {
	private Handler mHandler;

	public AnZhiShop() {

		Resource res = R.getResource("drawable");
		Resource res2 = R.getResource("string");
		this.shopIcon = R.getResourceValue(res, "payment_anzhi");
		this.shopNameId = R.getResourceValue(res2, "anzhi_name");
	}

	@Override
	public boolean enterShop(Context context) {
		return true;

	}

	@Override
	public boolean pay(Context context, int goodsId, String cardId, String password,
			Handler handler, int hanlerMsgID, int HanlerFailMsgID) {
		try {
			if (context == null || goodsId < 0 || handler == null) {
				callBack("订单信息有误,支付失败", 1);
				return false;
			}
			// Stored before the SDK call so callBack can reach it. On the validation failure
			// above, mHandler still holds whatever an earlier pay left, possibly null, and then
			// nothing is sent.
			this.mHandler = handler;

			AnzhiUserCenter.getInstance().pay(context, goodsId,
					goodsList.get(goodsId).getMoney(),
					goodsList.get(goodsId).getDesc(),
					UserData.getInstant().getOrderId());
			// false is returned even after the SDK pay call has been made.
			return false;

		} catch (Exception e) {
			e.printStackTrace();
			callBack("订单信息有误,支付失败", 1);
			return false;
		}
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
