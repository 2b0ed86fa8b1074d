/*
 * Runs a payment in two stages. First, pay shows a progress dialog and a worker thread posts the
 * shared UserData app id, instance id, user id and reserve argument through NetworkManager to the
 * inherited reserve1 address. Second, payHandler parses the reply into the user id, token, order
 * id and user name fields. It then builds the pay Intent with getPayIntent and starts it through
 * Matrix.invokeActivity with mPayCallback. Status reaches the caller as Messages on mHandler.
 * getPayIntent reads goods, mContext and the parsed fields, so it relies on pay and payHandler
 * having set them.
 */
package com.telrelix.payshop;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telrelix.Tools.NetworkManager;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;

import org.json.JSONException;
import org.json.JSONObject;

public class SJ360Shop extends PayShop {
	private static final String TAG = "SJ360Shop";
	
	/**
	 * Stored by each pay call and replaced by the next.
	 */
	private Handler mHandler;
	private ProgressDialog dialog;
	private Context mContext;
	private Goods goods;
	
	/**
	 * Filled from the server reply in payHandler and left unchanged when parsing fails.
	 */
	private String mUserId = null;
	private String mAccessToken = null;
	private String mOrderId = null;
	private String mUserName = null;

	public SJ360Shop() {
		Resource res = R.getResource("drawable");
		Resource res1 = R.getResource("string");
		shopIcon = R.getResourceValue(res, "payment_sj360");
		shopNameId = R.getResourceValue(res1, "sj360_name");
	}

	@Override
	public boolean enterShop(Context pContext) {
		return true;
	}

	@Override
	public boolean pay(Context context, final int aGoodsId, String aCardId, String aCardPwd,
			Handler pHandler, int hanslerMsgID, int HanlerFailMsgID)
	{
		try
		{
			// Bad arguments report result 1 and return before any dialog or request is made.
			if (context == null || aGoodsId <0 || pHandler == null)
			{
				Log.e(TAG, "something is null");
				callBack("参数有误，请稍后再试", 1);
				return false;
			}
			
			goods = goodsList.get(aGoodsId);
			mHandler = pHandler;
			mContext = context;
			
			// Closed either in the worker's catch or at the start of payHandler.
			dialog = new ProgressDialog(context);
			dialog.setMessage("正在获取订单信息,请稍后");
			dialog.setCancelable(false);
			dialog.show();

			new Thread()
			{
				public void run()
				{
					try
					{
						// The request runs on this worker thread, not on the caller's thread.
						NetworkManager mPayRequestManager = new NetworkManager(context);
						mPayRequestManager.resetNetPost();
						mPayRequestManager.addUrlNameValuePair("appId",UserData.getInstant().getAppId());
						mPayRequestManager.addUrlNameValuePair("instantid",UserData.getInstant().getInstId());
						mPayRequestManager.addUrlNameValuePair("userid",UserData.getInstant().getUid());
						mPayRequestManager.addUrlNameValuePair("reserve",UserData.getInstant().getReserveArg());
						String resultStr = mPayRequestManager.SendAndWaitResponse(reserve1);

						// Passes the raw reply to payHandler, so the parsing and the activity
						// launch run on payHandler's thread.
						Message toast = new Message();
						toast.obj = resultStr;
						toast.setTarget(payHandler);
						toast.sendToTarget();
					}
					catch(Exception err)
					{
						dismiss();
						err.printStackTrace();
						callBack("无法获取订单信息,请重试", 1);
					}
				}
			}.start();
			
		}catch(Exception err){
			err.printStackTrace();
			callBack("参数有误，请稍后再试", 1);
		}
		// Always false; the caller learns the outcome from messages on mHandler.
		return false;
	}
	
	
	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread creating this
	 * object, so the object must be created on a thread that has one.
	 */
	private Handler payHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{	
			try
			{
				// Dismissing first closes the dialog on every outcome below.
				dismiss();
				
				JSONObject jsonObject;
				try
				{
					//解析服务器返回的订单信息
					jsonObject = new JSONObject(msg.obj.toString());
					mUserId = jsonObject.getString("userid");
					mAccessToken = jsonObject.getString("token");
					mOrderId = jsonObject.getString("orderId");
					// Every field is required: a missing key throws, and the JSON catch reports
					// the error and stops before any order data is used.
					mUserName = jsonObject.getString("username");
				}catch(JSONException err){
					err.printStackTrace();
					callBack("无法获取订单信息,请重试", 1);
					return;
				}
				
				// Empty strings are rejected as well as nulls, so a reply with userid "" is
				// reported as an error; mUserName is not checked.
				if (mUserId != null && mAccessToken != null && mOrderId != null && !mUserId.equals("") && !mAccessToken.equals("") && !mOrderId.equals(""))
				{
					// Two more extras are added on top of the bundle from getPayIntent.
					Intent intent = getPayIntent(true, true);
					intent.putExtra("function_code", 2);
					intent.putExtra("login_bg_transparent", true);
					Matrix.invokeActivity(mContext, intent, mPayCallback);
					
					//稍后通知调用方已进入360支付界面
					new Thread(){
						public void run(){
							try {
								Thread.sleep(1500);
							}catch (InterruptedException e){
								e.printStackTrace();
							}
							
							callBack("", 2);
						}
					}.start();
					
					
				}
				else
				{
					Log.e(TAG, "userid/token/orderId is null");
					callBack("无法获取订单信息,请重试", 1);
					
				}
				
			}catch(Exception err)	{
				err.printStackTrace();
				callBack("无法获取订单信息,请重试", 1);
			}
		}
	};
	
	/**
	 * 360支付结果回调，只读取结果，不做处理
	 */
	protected IDispatcherCallback mPayCallback = new IDispatcherCallback()  { 
		@Override 
		public void onFinished(String data) {
			Log.d("SJ360Shop", "mPayCallback, data is " + data);
			
			JSONObject jsonRes;
			try {
				jsonRes = new JSONObject(data);
				
				int error=jsonRes.getInt("error_code");

				switch (error)
				{
				case -1:
						jsonRes.getString("error_msg");
						break;
				case 0:
						jsonRes.getString("error_msg");
						break;
				case 1:
						jsonRes.getString("error_msg");
						break;
				case -2:
						jsonRes.getString("error_msg");
						break;
				}
			}catch (JSONException err){
				err.printStackTrace();
			}
		}
	};
	
	/**
	 * The rate is the exchange value truncated to an int, so 10.5 gives "10". The amount is the
	 * goods description text.
	 */
	protected Intent getPayIntent(boolean isLandScape,boolean isFixed) {
		
		Bundle bundle = new Bundle(); 
		bundle.putBoolean("screen_orientation", isLandScape); 
		
		bundle.putString("access_token", mAccessToken);
		bundle.putString("qihoo_user_id", mUserId);
		bundle.putString("amount", goods.getDesc() );
		bundle.putString("rate", new StringBuilder().append((int)UserData.getInstant().getExchange()).toString());
		//货币名称
		bundle.putString("product_name", UserData.getInstant().getCurrencyName());
		bundle.putString("product_id", this.goods.getChargePt());
		bundle.putString("notify_uri", this.reserve2);
		bundle.putString("app_name", this.reserve3);
		bundle.putString("app_user_name", mUserName);
		bundle.putString("app_user_id", UserData.getInstant().getUid());
		bundle.putString("app_ext_1", this.goods.getReserve1());
		bundle.putString("app_ext_2", this.goods.getReserve2());
		bundle.putString("app_order_id", mOrderId);
		// The Intent opens ContainerActivity from mContext, which pay stored.
		final Intent intent = new Intent(mContext,ContainerActivity.class);
		
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
	 * Here result 1 carries errors and result 2 signals that the payment screen was opened.
	 */
	private void callBack(String msg,int result)
	{
		if(mHandler != null && msg != null)
		{
			Message toast = new Message();
			toast.arg1 = result;
			toast.obj = msg;
			toast.setTarget(mHandler);
			toast.sendToTarget();
		}
	}
	
	/**
	 * Lets the error paths call this even if no dialog was made.
	 */
	private void dismiss()
	{
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}
}
