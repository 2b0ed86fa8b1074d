/*
 * Starts a payment through UCGameSDK for the current order id and relays outcomes as text messages
 * to the caller's Handler. pay records the Handler in mHandler, fills a PaymentInfo and calls the
 * SDK with payResultListener, which later maps status codes to messages through callBack. arg1 is
 * 2 for the message sent right after the SDK call, 0 for codes -10, -11 and -12, and 1 for code
 * -500 and for input or exception errors.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;

public class UCShop extends PayShop {
	private Handler mHandler;
	private static final String TAG = "UCShop";

	public UCShop()
	{
		Resource res = R.getResource("drawable");
		Resource res1 = R.getResource("string");
		shopIcon = R.getResourceValue(res, "payment_uc");
		shopNameId = R.getResourceValue(res1, "uc_name");
	}

	@Override
	public boolean enterShop(Context context) {

		return true;
	}

	@Override
	public boolean pay(Context context, int goodId, String cardId,
			String password, Handler handler, int successMsg, int failMsg) {
		try {
			// mHandler is not yet replaced here, so this message reaches the Handler from an
			// earlier call, or nowhere if none was stored.
			if (context == null || handler == null) {
				callBack("支付异常，请稍后再试", 1);
				return true;
			}
			mHandler = handler;
			PaymentInfo pInfo = new PaymentInfo();
			pInfo.setAllowContinuousPay(true);
			// The order id from UserData travels with the payment as custom info.
			pInfo.setCustomInfo(UserData.getInstant().getOrderId());
			pInfo.setServerId(2485);
			pInfo.setRoleId("102");
			pInfo.setRoleName("游戏角色名");
			pInfo.setGrade("12");
			pInfo.setAmount(0.0f);
			try {
				UCGameSDK.defaultSDK().pay(context, pInfo, payResultListener);
			} catch (UCCallbackListenerNullException e) {
			}
			// An empty-text message with arg1 of 2 follows the SDK call whether or not it threw
			// UCCallbackListenerNullException.
			callBack("", 2);
			return true;
		} catch (Exception e) {
			callBack("支付异常，请稍后再试", 1);
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Each status code is tested on its own; code 0 with order info only logs the order details
	 * and sends no message, and unlisted codes are ignored.
	 */
	private UCCallbackListener<OrderInfo> payResultListener = new UCCallbackListener<OrderInfo>() {

		@Override
		public void callback(int statudcode, OrderInfo orderInfo) {
			if (statudcode == -10) {
				callBack("UCSDK未初始化", 0);
			}
			if (statudcode == -12) {
				callBack("网络故障，请确认您的网络是否正常后再试", 0);
			}
			if (statudcode == -11) {
				callBack("您还没有登录", 0);
			}
			if (statudcode == -500) {
				callBack("您退出了支付界面,如果支付已经完成,请稍后进行查询", 1);
			}
			if (statudcode == 0 && orderInfo != null) {
				String ordereId = orderInfo.getOrderId();
				float orderAmount = orderInfo.getOrderAmount();
				int payWay = orderInfo.getPayWay();
				String payWayName = orderInfo.getPayWayName();
				System.out.print(ordereId + "," + orderAmount + "," + payWay
						+ "," + payWayName);
				Log.i(TAG, "orderID:" + ordereId + ";amount:" + orderAmount
						+ ";payWay:" + payWay + ";payWayName:" + payWayName);
			}
		}
	};
	/**
	 * Builds a new Message per call with the text in obj and arg1 as given; nothing is sent while
	 * mHandler or msg is null.
	 */
	private void callBack(String msg, int arg1)
	{
		if( mHandler != null && msg != null )
		{
			Message _msg = new Message();
			_msg.arg1 = arg1;
			_msg.obj = msg;
			_msg.setTarget(mHandler);
			_msg.sendToTarget();
		}
	}
}
