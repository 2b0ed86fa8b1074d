/*
 * Payment shop that opens a Downjoy payment dialog for a goods entry's price and description with
 * the current order id. pay checks its inputs, stores the handler and context, and creates the
 * Downjoy instance lazily. It reports only local errors to the caller's Handler, as a message with
 * arg1 1. The dialog's callbacks write the payment result to the log only.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;

public class DownJoyShop extends PayShop {
	private Handler mHandler;
	private Downjoy downjoy;
	private Context mContext;

	public DownJoyShop()
	{
		Resource res = R.getResource("drawable");
		Resource res2 = R.getResource("string");
		this.shopIcon = R.getResourceValue(res, "payment_downjoy");
		this.shopNameId = R.getResourceValue(res2, "downjoy_name");
	}

	@Override
	public boolean enterShop(Context context)
	{
		return true;
	}

	@Override
	public boolean pay(Context context, int goodsId, String cardId,
			String password, Handler handler, int hanlerMsgID,
			int HanlerFailMsgID)
	{
		try
		{
			if (context == null || goodsId < 0 || handler == null) {
				callBack("内部错误，请重新登录后再试", 1);
				return false;
			}
			mHandler = handler;
			mContext = context;
			// Created on this object's first pay and reused by later calls; enterShop does nothing
			// to set it up.
			if(downjoy == null)
			{
				downjoy = Downjoy.getInstance(context, "MERCHANT_ID", "APP_ID", "SERVER_SEQ", "APP_KEY");
			}
			downjoy.showDownjoyIconAfterLogined(true);
			// The goods entry is looked up twice. An index past the end of goodsList throws and is
			// reported by the catch below.
			downjoy.openPaymentDialog(context, this.goodsList.get(goodsId)
					.getMoney(), this.goodsList.get(goodsId).getDesc(),  UserData.getInstant().getOrderId(), new CallbackListener() {
						// All three callbacks only log; none of them posts to mHandler, so the
						// caller's Handler gets no message about the payment result.
						public void onPaymentSuccess(String orderNo){
							Log.e("DownJoyShop", "payment success! \n orderNo:" + orderNo);
						}
						public void onPaymentError(DownjoyError error, String orderNo){
							int errorCode = error.getMErrorCode();
							String errorMsg = error.getMErrorMessage();
							Log.e("DownJoyShop", "onPaymentError:"+errorCode+"|"+errorMsg+"\n orderNo:" + orderNo);
						}
						public void onError(Error error){
							Log.e("DownJoyShop", "onError:"+error.getMessage());
						}
					});
			// false is returned once the dialog has been requested, whatever the payment outcome.
			return false;
		}
		catch (Exception e)
		{
			// Covers exceptions from the SDK calls and from the goods lookup. Because mHandler was
			// set before those calls, this message reaches the caller.
			callBack("内部错误，请重新登录后再试", 1);
			e.printStackTrace();
		}
		return false;
	}

	private void callBack(String message, int flag)
	{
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
