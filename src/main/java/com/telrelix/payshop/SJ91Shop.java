/*
 * Pays through NdCommplatform. It logs the user in, then in the login callback opens the unified
 * coin payment with a new random serial and the shared UserData order id. Login outcomes and
 * leaving the payment screen are reported to the caller's Handler, which pay stores in mHandler,
 * as Messages with arg1 1 and the text in obj.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdLoginStatus;

import java.util.UUID;

public class SJ91Shop extends PayShop
{
	private static final String TAG = "SJ91Shop";
	
	private Handler mHandler;

	public SJ91Shop()
	{
		Resource res = R.getResource("drawable");
		Resource res1 = R.getResource("string");
		shopIcon = R.getResourceValue(res, "payment_91");
		shopNameId = R.getResourceValue(res1, "sj91_name");
	}

	private NdMiscCallbackListener.OnPlatformBackground getBackground()
	{
		// The listener removes itself on its first call, so each registration reports leaving the
		// screen once.
		NdMiscCallbackListener.OnPlatformBackground pPlatformBackground =
		new NdMiscCallbackListener.OnPlatformBackground()
		{
			public void onPlatformBackground()
			{
				Log.i(TAG, "用户退出了支付界面");
				NdCommplatform.getInstance().setOnPlatformBackground(null);
				callBack("您退出了支付界面，如付费完成请稍后查询充值结果",1);
			}
		};
		
		return pPlatformBackground;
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
			// Invalid input is reported before mHandler is stored, so it only reaches a handler
			// left by an earlier pay.
			if(pContext == null || aGoodsId < 0 || pHandler == null)
			{
				callBack("支付信息错误，请重试",1);
				return false;
			}
			mHandler = pHandler;
			
			Goods mGoods = goodsList.get(aGoodsId);
			int payAmount = (int)(mGoods.getMoney()*UserData.getInstant().getExchange());
			final String orderId = UserData.getInstant().getOrderId(); // 获取订单号
			final Context context = pContext;
			

			NdCommplatform.getInstance().ndLogin(pContext,new NdMiscCallbackListener.OnLoginProcessListener()
			{
				public void finishLoginProcess(int code)
				{
					// The login tip is sent first, then the payment call below runs for whatever
					// code login returned.
					tipsLoginCode(code);
					// "0" parses to 0, the coin amount passed to ndUniPayForCoin.
					String coin = "0";
					// A random UUID with its hyphens removed gives a 32-character serial.
					UUID guid = UUID.randomUUID();
					String cooOrderSerial = guid.toString();
					cooOrderSerial = cooOrderSerial.replace("-", "");
					// Registered before the payment opens, so leaving that screen triggers the
					// message.
					NdCommplatform.getInstance().setOnPlatformBackground(getBackground());
					NdCommplatform.getInstance()
					.ndUniPayForCoin(cooOrderSerial, Integer.parseInt(coin),orderId,context);
					
				}
			});

		}
		catch(Exception err)
		{
			callBack("内部错误，请重试",1);
			err.printStackTrace();
		}

		// Always false; results reach the caller only through mHandler.
		return false;
	}
	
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
	 * Every message here uses result 1. Code 0 with a login status other than account or guest
	 * sends nothing.
	 */
	private void tipsLoginCode(final int code)
	{
		if (code == 0)
		{
			if (NdCommplatform.getInstance().ndGetLoginStatus() == NdLoginStatus.AccountLogin)
			{
				callBack("您已进入合作方支付界面，请在此完成充值",1);
			}else if(NdCommplatform.getInstance().ndGetLoginStatus() == NdLoginStatus.GuestLogin){
				callBack("您已进入合作方支付界面，请在此完成充值",1);
			}
		}
		else if (code == -12)
		{
			callBack("取消账号登录",1);
		}else if(code == -31){
			callBack("游客转正成功",1);
		}else{
			callBack("支付信息错误，请重试",1);
		}
	}
	
	private void recharge()
	{

	}
}
