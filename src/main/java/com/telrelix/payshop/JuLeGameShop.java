/*
 * Payment shop that checks the user with a server, then either reports success or opens the
 * PlayPlusRecharge top-up screen. pay starts checkUser, which shows a blocking progress dialog and
 * runs a background thread. That thread reads launch extras and posts the user and price to the
 * URL in reserve1. The reply goes to chargeHandlder, which calls callBack to post a message with
 * arg1 1 to the caller's Handler.
 */
package com.telrelix.payshop;

import android.app.Activity;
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
import com.telrelix.Tools.Tools;
import com.soco.ppr.PlayPlusRecharge;

public class JuLeGameShop extends PayShop {
	private static final String TAG = "JuLeGameShop";

	private Context mContext;

	private Handler mHandler;

	public JuLeGameShop() {
		Resource res = R.getResource("drawable");
		Resource res2 = R.getResource("string");
		this.shopIcon = R.getResourceValue(res, "payment_jelegame");
		this.shopNameId = R.getResourceValue(res2, "jelegame_name");
	}
	
	@Override
	public boolean enterShop(Context context) {
		return true;
	}

	@Override
	public boolean pay(Context context, int goodsId, String cardId, String password, Handler handler, int hanlerMsgID, int HanlerFailMsgID) {
		// A validation failure only logs; no callBack is sent.
		if (context == null || handler == null || goodsId < 0) {
			Log.e(TAG, "handle is null or can not get uid");
			return false;
		}
		this.mContext = context;
		this.mHandler = handler;
	         checkUser(context, goodsId);
		// false is returned at once; the outcome arrives later as a Handler message.
		return false;
	}

	private void callBack(String message, int flag) {
		if ((this.mHandler == null) || (message == null)) {
			return;
		}

		Message msg = new Message();
		msg.arg1 = flag;
		msg.obj = message;
		msg.setTarget(this.mHandler);
		msg.sendToTarget();

	}
    private void checkUser(final Context context,final int goodsId){
    	
	     // Non-cancelable, so the dialog stays up until the thread dismisses it, on either the
	     // normal or the exception path.
	     final ProgressDialog pd = new ProgressDialog(context);
	     pd.setMessage("正在连接服务器...");
	     pd.setCancelable(false);
	     pd.show();
	     new Thread()
	     {
	    	 @Override
	    	public void run() {
	    		try
	    		{
	    		     Bundle b = Tools.getExtra();
		    	     String md5 = b.getString("MD5");
		    	     Log.i(TAG, "MD5 set:"+(md5 != null));
		    	     String package_str = b.getString("PACKAGE");
		    	     Log.i(TAG, "PACKAGE:"+package_str);
		    	     String user_id = b.getString("USER_ID");
		    	     Log.i(TAG, "USER_ID:"+user_id);
		    	     String game_id = b.getString("GAME_ID");
		    	     Log.i(TAG, "GAME_ID:"+game_id);
	    	    	 Goods goods = goodsList.get(goodsId);
					Log.i(TAG, "goodsId:" + goodsId);
		  		     // The money value is cast to int and sent as its decimal string.
		  		     String money =String.valueOf((int)goods.getMoney());
		  		     Log.i(TAG, "money:"+money);
		  			 putIntoIntent(b);
		  			 
		  			 Message msg = new Message();
		  			 msg.setTarget(chargeHandlder);
		  			 // The server reply becomes msg.obj, and reserve1 supplies the URL. The bundle
		  			 // values are only logged here; the whole bundle reaches the activity through
		  			 // putIntoIntent.
		  			 msg.obj=checkUserInfo(context, UserData.getInstant().getAppId(), UserData.getInstant().getInstId(), UserData.getInstant().getUid(), UserData.getInstant().getReserveArg(), user_id, money,game_id, reserve1);
		  			 msg.sendToTarget();
		  			 
		  			 pd.dismiss();
	    		}catch(Exception e)
	    		{
	    			// Any exception posts an empty string. chargeHandlder treats that like a
	    			// failed check and opens the recharge screen.
	    			Message msg = new Message();
		  			 msg.setTarget(chargeHandlder);
		  			 msg.obj = "";
		  			 msg.sendToTarget();
		  		     pd.dismiss();
		  			e.printStackTrace();
	    		}
	    	}
	     }.start();
    }
    /**
     * 将bundle数据放入intent
     */
    private void putIntoIntent(Bundle bundle){
    	try{
    		// mContext must be an Activity. Otherwise the cast fails and the error is only
    		// printed, so checkUser continues.
    		Intent intent = ((Activity) mContext).getIntent();
    		intent.putExtras(bundle);
    	}catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * 向服务器校验用户信息，返回服务器的响应，出错时返回空字符串
     */
    private String checkUserInfo(Context context ,String appId,String instantid,String userid,String reserve,String jelegameid,String price,String number,String url) {
		   String temp="";
		   try
		    {
		    	NetworkManager np = new NetworkManager(context);
				np.resetNetPost();
				np.addUrlNameValuePair("appId", UserData.getInstant().getAppId());
				np.addUrlNameValuePair("instantid", UserData.getInstant().getInstId());
				np.addUrlNameValuePair("userid", UserData.getInstant().getUid());
				np.addUrlNameValuePair("reserve", UserData.getInstant().getReserveArg());
				np.addUrlNameValuePair("platUserId", jelegameid);
				np.addUrlNameValuePair("money", price);
				np.addUrlNameValuePair("gameid", number);
				Log.i("checkUserInfo", "url:"+url);
				// A blocking network call, which is why checkUserInfo runs on the worker thread; a
				// thrown error turns into an empty reply.
				temp = np.SendAndWaitResponse(url);
				Log.i("checkUserInfo", "temp:"+temp);
			} catch (Exception e) {
				e.printStackTrace();
				temp = "";
			}

		return temp;
    }
    //聚乐游戏部分 支付
    private Handler chargeHandlder = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// Only the exact reply "success" counts as success; any other text, including an empty
			// reply, leads to recharge. Both branches send flag 1, so the receiver can tell them
			// apart only by the message text.
			if(msg.obj.equals("success")){
				callBack("游戏币兑换成功", 1);
			}
			else {
				Log.i("chargeHandlder", "即将进入聚乐游戏充值界面");
				PlayPlusRecharge.recharge((Activity) mContext);
				callBack("P宝不足,即将进入聚乐游戏充值界面", 1);
			}
		}
	};
}
