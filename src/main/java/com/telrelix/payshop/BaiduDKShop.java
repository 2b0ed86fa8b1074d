/*
 * Payment shop that opens the DkPlatform coin-purchase screen with the exchange amount, currency
 * name and order id from UserData. pay stores the context and handler, and returns true once the
 * screen is requested. The exit listener only logs the order id.
 */
package com.telrelix.payshop;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkProCallbackListener;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;

public class BaiduDKShop extends PayShop {
	
	private static final String TAG = "BaiduDKShop";

	private Context mContext;

	private Handler mHandler;

	private String[] mIdLength;

	private String[] mPasswordLength;
	
    DkProCallbackListener.OnExitChargeCenterListener mOnExitChargeCenterListener = new DkProCallbackListener.OnExitChargeCenterListener(){
    	
		@Override
		public void doOrderCheck(boolean needcheck, String orderid) {
			Log.d("test","orderid == " + orderid);
		}
    };

	
	public BaiduDKShop() {
		Resource res = R.getResource("drawable");
		Resource res2 = R.getResource("string");
		this.shopIcon = R.getResourceValue(res, "payment_baidu");
		this.shopNameId = R.getResourceValue(res2, "baidu_name");
	}

	@Override
	public boolean enterShop(Context context) {
		return true;
	}
	
	
	@Override
	public boolean pay(Context context, int goodsId, String cardId,
			String password, Handler handler, int hanlerMsgID,
			int HanlerFailMsgID) {
		if (context == null || handler == null) {
			Log.e(TAG, "handle or context error");
			return false;
		}
		mContext = context;
		mHandler = handler;
		// reserve3 and reserve4 are comma-separated lists, e.g. "6,8" splits into {"6","8"}. A
		// null value throws here, and pay has no catch.
		mIdLength = this.reserve3.split(",");
		mPasswordLength = this.reserve4.split(",");

		// mContext must be an Activity, or the cast throws ClassCastException. The exchange value
		// is cast to int before it is passed.
		DkPlatform.getInstance().dkUniPayForCoin((Activity) mContext,
				(int) UserData.getInstant().getExchange(),
				UserData.getInstant().getCurrencyName(),
				UserData.getInstant().getOrderId(),
				0,
				"123",
				mOnExitChargeCenterListener);
		
		return true;
	}

	
	/**
	 * Returns the inherited shopName field directly instead of resolving shopNameId through the
	 * context.
	 */
	@Override
	public String getShopName(Context context) {
		return this.shopName;
	}

	/**
	 * Posts a message with arg1 set to flag and obj set to the text. Nothing is sent until pay has
	 * stored a handler.
	 */
	private void callBack(String message, int flag) {
		if ((mHandler == null) || (message==null )) {
			return;
		}
		
		Message msg = new Message();
		msg.arg1 = flag;
		msg.obj = message;
		msg.setTarget(mHandler);
		msg.sendToTarget();
	   
	}
	

}
