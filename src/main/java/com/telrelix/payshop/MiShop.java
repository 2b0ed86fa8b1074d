/*
 * Sells one goods entry through MiCommplatform online payment. pay picks the goods by index from
 * the inherited goodsList and builds a MiBuyInfoOnline from the shared UserData order id and user
 * id and the goods money, then hands it to miUniPayOnline. The SDK's result code comes back
 * through an OnPayProcessListener. callBack turns it into a Message on the caller's Handler, with
 * arg1 as the result and obj as the text. pay must run first, because callBack reads the mHandler
 * and dialog that pay stores.
 */
package com.telrelix.payshop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnCardPayProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.CardBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.CardType;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

public class MiShop extends PayShop
{
	/**
	 * Set by pay; while it is null, callBack drops every message.
	 */
	private Handler mHandler;
	private ProgressDialog dialog;

	public MiShop()
	{
		// Icon and name ids are looked up by resource name and stored in the inherited shopIcon
		// and shopNameId.
		Resource res = R.getResource("drawable");
		Resource res1 = R.getResource("string");
		shopIcon = R.getResourceValue(res,"payment_mi");
		shopNameId = R.getResourceValue(res1,"mi_name");
	}

	@Override
	public boolean enterShop(Context pContext)
	{
		return true;
	}

	@Override
	public boolean pay(Context pContext,final int aGoodsId,String aCardId,String aCardPwd,Handler pHandler,
					int hanslerMsgID,int HanlerFailMsgID)
	{
		try
		{
			// The dialog is only shown later, by callBack, for a success result.
			dialog = new ProgressDialog(pContext);
			dialog.setMessage("请稍后");
			dialog.setCancelable(false);
			// Bad arguments report result 2 and return before mHandler is stored, so the message
			// only goes out if an earlier pay left a handler.
			if(pContext == null || pHandler == null || aGoodsId < 0)
			{
				callBack("获取订单信息失败，请稍后再试",2);
				return false;
			}
			mHandler = pHandler;

			// An index past the end of goodsList throws; the catch below reports result 2.
			final Goods good = goodsList.get(aGoodsId);
			
			MiBuyInfoOnline mMiBuyInfoOnline = new MiBuyInfoOnline();
			mMiBuyInfoOnline.setCpOrderId(UserData.getInstant().getOrderId());
			mMiBuyInfoOnline.setCpUserInfo(UserData.getInstant().getUid());
			// The cast truncates the money, so 6.9 becomes 6.
			mMiBuyInfoOnline.setMiBi((int)good.getMoney());

			Bundle mBundle=new Bundle();
			mBundle.putString("roleId", UserData.getInstant().getAppId());
			
			// pContext must be an Activity; any other Context throws ClassCastException, which the
			// catch below handles.
			MiCommplatform.getInstance().miUniPayOnline((Activity)pContext, mMiBuyInfoOnline, mBundle, new OnPayProcessListener()
			{
				@Override
				public void finishPayProcess(int resultCode)
				{
					// Code 0 reports result 1. Codes -12 and -18004 report a cancel, and -18003 a
					// failure, both with result 0. Any other code sends nothing.
					if(resultCode == 0)
					{
						callBack("支付成功，请稍后返回游戏查询充值结果",1);
					}
					else if(resultCode == -12 || resultCode == -18004)
					{
						callBack("取消支付",0);
					}
					else if(resultCode == -18003)
					{
						callBack("支付失败",0);
					}
				}
			});
		}
		catch(Exception err)
		{
			err.printStackTrace();
			callBack("获取订单信息失败，请稍后再试",2);
		}

		// Returns false on every path; the real outcome arrives later as a Message on the handler.
		return false;
	}
	
	/**
	 * Result values in this class are 1 for success, 0 for cancel or failure and 2 for an order
	 * error; a null msg is dropped.
	 */
	private void callBack(String msg,int result)
	{
		if(mHandler != null && msg != null)
		{
			if(result == 1)
			{
				// Result 1 shows the wait dialog on the main thread, whatever thread the SDK
				// answers on.
				new Handler(Looper.getMainLooper()).post(new Runnable(){
					public void run(){
						dialog.show();
					}
				});
				// The worker waits 1500 ms before closing the dialog and delivering the message,
				// so the caller hears of success about 1.5 s after the dialog appears.
				new Thread(){
					public void run(){
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e)  {e.printStackTrace();}
						dialog.dismiss();
						Message toast = new Message();
						toast.arg1 = result;
						toast.obj = msg;
						toast.setTarget(mHandler);
						toast.sendToTarget();
					}
				}.start();
			}else{
				// Results other than 1 are sent at once, with no dialog.
				Message toast = new Message();
				toast.arg1 = result;
				toast.obj = msg;
				toast.setTarget(mHandler);
				toast.sendToTarget();
			}
		}
	}
	
	
	/**
	 * 支付宝在线支付
	 * 
	 * @param pContext
	 * @param mGoods
	 */
	private void payByAliPay(Context pContext,Goods mGoods)
	{
		MiBuyInfoOnline mMiBuyInfoOnline = new MiBuyInfoOnline();
		mMiBuyInfoOnline.setCpOrderId(UserData.getInstant().getOrderId());
		mMiBuyInfoOnline.setCpUserInfo(UserData.getInstant().getUid());
		mMiBuyInfoOnline.setMiBi((int)mGoods.getMoney());
	}
	
	/**
	 * 卡支付
	 * 
	 * @param pContext
	 * @param mGoods
	 */
	private void payByCard(Context pContext,Goods mGoods,String aCardNum,String aCardPwd)
	{
		// The card type comes from the inherited reserve2 string through CardType.valueOf.
		CardType mCardType = CardType.valueOf(reserve2);
		CardBuyInfo mCardBuyInfo = new CardBuyInfo(aCardNum, aCardPwd, UserData.getInstant().getOrderId(), UserData.getInstant().getUid(),mCardType, (int)mGoods.getMoney());
		MiCommplatform.getInstance().miCardPay((Activity)pContext, mCardBuyInfo, new OnCardPayProcessListener()
		{
			
			@Override
			public void finishCardPayProcess(int resultCode)
			{
				// Only code 0 reports success (result 1). Every other code, listed or not, reports
				// result 0; -20000, -20003, -18003 and the default share the same plain failure
				// text.
				switch (resultCode) {
				case 0: // 充值成功
					callBack("支付成功，请稍后进入游戏查询充值结果",1);
					break;
				case -20001: // 卡号为空
					callBack("充值失败，未填写卡号",0);
					break;
				case -20002: // 卡密为空
					callBack("充值失败，卡密未填写",0);
					break;
				case -20004: // 卡号或卡密错误
					callBack("充值失败，卡号或密码错误",0);
					break;
				case -20000: // 充值失败
					callBack("充值失败",0);
					break;
				case -20003: // 充值失败
					callBack("充值失败",0);
					break;
				case -20005: // 金额错误
					callBack("充值失败，金额错误",0);
					break;
				case -20006: // 创建充值订单错误
					callBack("充值失败，创建充值订单错误",0);
					break;
				case -18003: //支付失败
					callBack("充值失败",0);
					break;
				default:
					callBack("充值失败",0);
					break;
				}
			}
		});
	}
}
