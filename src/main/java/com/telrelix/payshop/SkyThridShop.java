/*
 * Builds a signed order string from the payment configuration and the chosen goods item, passes it
 * to the SkyPayServer SDK, and reports each outcome as a text message to the caller's Handler. pay
 * stores the caller's Handler in mHandler and also hands it to SkyNewHelpler. It then initialises
 * the SDK with an inner PayHandler and starts the pay activity. The SDK later posts results to
 * PayHandler, which parses them and forwards text through callBack. Because callBack reads
 * mHandler, results go to whichever Handler the latest pay call stored, and every message carries
 * arg1 of 1.
 */
package com.telrelix.payshop;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telrelix.Tools.PaymentCfgData;
import com.telrelix.Tools.PaymentConfig;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.paytype.skypaynewlib.SkyNewHelpler;
import com.skymobi.pay.sdk.SkyPayServer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The constants are key names: some are read from the result string the SDK returns, the rest are
 * written into the signature call and order string built in pay.
 */
public class SkyThridShop extends PayShop {
	public static final String	STRING_PAY_PRICE			= "pay_price";
	public static final String	STRING_CHARGE_STATUS		= "3rdpay_status";
	public static final String	STRING_ERROR_CODE			= "error_code";
	public static final String	STRING_PAY_STATUS			= "pay_status";
	public static final String	STRING_MSG_CODE				= "msg_code";

	public static final String	ORDER_INFO					= "orderInfo";
	public static final String	ORDER_INFO_APP_ID			= "appId";
	public static final String	ORDER_INFO_APP_NAME			= "appName";
	public static final String	ORDER_INFO_APP_VER			= "appVersion";
	public static final String	ORDER_INFO_MERCHANT_ID		= "merchantId";
	public static final String	ORDER_INFO_MERCHANT_SIGN	= "merchantSign";
	public static final String	ORDER_INFO_NOTIFY_ADDRESS	= "notifyAddress";
	public static final String	ORDER_INFO_PAY_TYPE			= "payType";
	public static final String	ORDER_INFO_PRICE			= "price";
	public static final String	ORDER_INFO_ORDER_DESC		= "orderDesc";
	public static final String	ORDER_INFO_PRODUCT_NAME		= "productName";
	public static final String	ORDER_INFO_ORDER_ID			= "orderId";
	public static final String	ORDER_INFO_TOKEN			= "token";
	public static final String	ORDER_INFO_PAY_METHOD		= "payMethod";
	public static final String	ORDER_INFO_CHANNEL_ID		= "channelId";
	public static final String	ORDER_INFO_RESERVED1		= "reserved1";
	public static final String	ORDER_INFO_RESERVED2		= "reserved2";
	public static final String	ORDER_INFO_RESERVED3		= "reserved3";
	public static final String	ORDER_INFO_SKY_ID			= "skyId";
	public static final String	ORDER_INFO_CARD_TYPE_INDEX	= "cardTypeIndex";

	public static final String	ORDER_INFO_SYSTEM_ID		= "systemId";
	public static final String	ORDER_INFO_PORTAL_ID		= "portalId";

	public static final String	ORDER_INFO_TEST_ENV			= "testEnvironment";
	/**
	 * Handler of the latest pay call; callBack drops messages while it is null.
	 */
	private Handler				mHandler;

	private SkyPayServer		mSkyPayServer				= null;
	private PayHandler			mPayHandler					= null;


	@Override
	public boolean pay(Context context, int goodId, String phoneNum, String pwd,
			Handler handler, int successMsg, int failMsg) {
		

		try {
			// A null context, a null handler or a negative goodId skips payment and reports an
			// internal error; an id past the end of goodsList throws instead, and the outer catch
			// reports the same message.
			if( context!=null && goodId>=0 && handler!=null )
			{
				Goods good=goodsList.get(goodId);
				mHandler=handler;
				SkyNewHelpler.setmHandler(mHandler);
				PaymentConfig config=PaymentConfig.getInstance();
				PaymentCfgData paydata=config.getPaymentCfgData();
				String orderId = UserData.getInstant().getOrderId();
				String compan = paydata.getCpname();//公司名称
				String appName=paydata.getAppname();//游戏名称
				String app_Version=paydata.getVersion();//版本号				
				String merchantPasswd=paydata.getReserve1();//密码
				String merchantId=paydata.getReserve2();//商户号
				String channelId=paydata.getReserve3();//渠道号
				String notifyAddress=paydata.getReserve4();//回调地址
				String appId=reserve3;//游戏id
				String paymethod=reserve4;//支付接口		
				// Drops any fractional part of the money value and appends two zeros to get cents,
				// so a value of 6.0 becomes "6" + "00" = "600".
				String price=String.valueOf((int) good.getMoney()) + "00";//价格，元转换为分
										
				Log.i("SkyPayNewActivity", "orderid="+orderId+"&"+"compan="+compan+
						"&"+"gamename="+appName+"&"+"app_Version="+app_Version
						+"&"+"merchant_Id="+merchantId+
						"&"+"channelId="+channelId+"&"+"notifyUrl="+notifyAddress+
						"&"+"app_Id="+appId+"&"+"plantform="+paymethod+
						"&"+"price="+price
						);
	
				mPayHandler=new PayHandler();
				 mSkyPayServer=SkyPayServer.getInstance();

					//注册Handler
			int initRet = mSkyPayServer.init(mPayHandler);
			/** 初始化是否成功判断 */
			if( initRet==0 )
			{
				callBack("斯凯付费实例初始化成功！", 1) ;
			}else if( 1 == initRet )
			{
				callBack("始化失败！服务正处于付费状态！", 1) ;
			}else if( -1 == initRet )
			{
				callBack("初始化失败！传入参数为空！", 1) ;
			}
				
					 // Payment goes ahead only when both the merchant id and the merchant password
					 // are configured.
					 if( ( null != merchantId ) && (null != merchantPasswd))
					 {
						final int appVersion = 1400;
						final String systemId = "300024";
						// Stays null when no notify address is configured or encoding fails; the
						// signature then gets null and the order string leaves out notifyAddress.
						String notifyAddressEncode = null;
						if( notifyAddress != null )
						{
							try
							{
								notifyAddressEncode = URLEncoder.encode(notifyAddress, "utf-8");
							}
							catch ( UnsupportedEncodingException e )
							{
							}
						}
						// The signature covers these key/value pairs under the merchant password;
						// orderInfo below repeats the same values, so a change to one list belongs
						// in the other too.
						String sig = mSkyPayServer.getSignature(merchantPasswd,
								ORDER_INFO_MERCHANT_ID,
								merchantId,
								ORDER_INFO_APP_ID,
								appId,
								ORDER_INFO_NOTIFY_ADDRESS,
								notifyAddressEncode, 
								ORDER_INFO_APP_NAME,
								appName, 
								ORDER_INFO_APP_VER,
								appVersion, 
								ORDER_INFO_PAY_TYPE,
								"0", // 商品类型
								ORDER_INFO_PRICE,
								price, 
								ORDER_INFO_ORDER_ID,
								orderId,
								ORDER_INFO_RESERVED1,
								"1",
								ORDER_INFO_RESERVED2,
								"2",
								ORDER_INFO_RESERVED3,
								"3"
								);
						Log.i("SkyMobiPayDemo","sig:" + sig);

						// Pairs are written as key=value joined by '&', for example
						// "appId=<appId>&appName=<appName>&...", and the optional pairs below are
						// appended at the end.
						String orderInfo = ORDER_INFO_APP_ID + "=" + appId + "&" + ORDER_INFO_APP_NAME + "="
								+ appName + "&" + ORDER_INFO_APP_VER + "=" + appVersion + "&"
								+ ORDER_INFO_MERCHANT_ID + "=" + merchantId + "&"
								+ ORDER_INFO_MERCHANT_SIGN + "=" + sig + "&"
								+ ORDER_INFO_PAY_TYPE + "=" + "0" + "&"// 商品类型
								+ ORDER_INFO_ORDER_ID + "=" + orderId + "&"
								+ ORDER_INFO_PAY_METHOD + "=" + paymethod + "&"
								+ ORDER_INFO_PRICE + "=" + price + "&" + ORDER_INFO_RESERVED1 + "=" + "1" + "&"
								+ ORDER_INFO_RESERVED2 + "=" + "2" + "&" + ORDER_INFO_RESERVED3
								+ "=" + "3" + "&" + ORDER_INFO_SYSTEM_ID + "=" + systemId; 
						if( notifyAddressEncode != null )
						{
							orderInfo = orderInfo + "&" + ORDER_INFO_NOTIFY_ADDRESS + "=" + notifyAddressEncode;
						}
						// Only the "3rd" pay method adds a product name and an order description.
						if( "3rd".equals(paymethod) )
						{
							final String productname="金豆";
							final String orderdesc="星河娱乐--元宝充值";
							orderInfo = orderInfo
									+ "&" + ORDER_INFO_PRODUCT_NAME + "=" + productname + "&"
									+ ORDER_INFO_ORDER_DESC + "=" + orderdesc; // 第三方情况下传递本项选项
						}
						if( null != channelId)
						{
							orderInfo += "&"+ORDER_INFO_CHANNEL_ID+"="+channelId;
						}
						Log.i("SkyMobiPayDemo","orderInfo:" + orderInfo);
						
						// The cast requires an Activity context; any other Context throws
						// ClassCastException, which the outer catch turns into the internal-error
						// message.
						int payRet = mSkyPayServer.startActivityAndPay((Activity)context, orderInfo);

						if( payRet==0 )
						{
							callBack("接口斯凯付费调用成功", 1) ;
						}else if( 2 == payRet )
						{
							callBack("未初始化", 1);
						}else if( -1 == payRet )
						{
							callBack("传入参数有误", 1) ;
						}else if( 1 == payRet )
						{
							callBack("服务正处于付费状态", 1) ;
						}
					
					 }else
					 {
						 callBack("商户号或商户密钥未填写！付费终止！", 1) ;
					 }
					
			}
			else
			{
				callBack("内部错误，请重新登录后再试", 1) ;
			}
		} catch ( Exception e )
		{
			callBack("内部错误，请重新登录后再试", 1) ;
			e.printStackTrace();
		}
		// Returns false on every path; the real outcome reaches the caller only through Handler
		// messages.
		return false;
	
	}

	/**
	 * Created with no Looper argument, so it runs on the Looper of the thread that called pay.
	 */
	private class PayHandler extends Handler {
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				
				// Only what 1000 is handled; obj is then a string such as
				// "msg_code=100&pay_status=102&pay_price=600".
				if( msg.what == 1000 )
				{
					String retInfo = (String) msg.obj ;
					 Map<String, String> map=new HashMap<String, String>();
					 // Splitting on either '&' or '=' leaves keys at even indexes and values at
					 // odd ones, so "msg_code=100&pay_price=600" gives [msg_code, 100, pay_price,
					 // 600].
					 String[] keyValues = retInfo.split("&|=");
					
					for (int i = 0; i < keyValues.length; i+=2) {
						
						String key=keyValues[i];
						String value=keyValues[i+1];
						map.put(key, value);
					}
					// A msg_code of 100 leads to reading the status fields; any other code reports
					// error_code as a failure.
					int retcode=Integer.parseInt(map.get(STRING_MSG_CODE));
					if (retcode ==100) {
						int errcrCode;
					
						// pay_status is checked before 3rdpay_status, so when both are present
						// only pay_status is used.
						if(map.get(STRING_PAY_STATUS)!=null){
						
						int payStatus=Integer.parseInt(map.get(STRING_PAY_STATUS));
						int pay_price=Integer.parseInt(map.get(STRING_PAY_PRICE));
					
						// A missing error_code is reported as 0.
						if(map.get(STRING_ERROR_CODE)!=null)
							errcrCode=Integer.parseInt(map.get(STRING_ERROR_CODE));
						else
							errcrCode=0; 
						
						// Price is turned into yuan by integer division, so pay_status 102 with
						// pay_price 600 reports 6 yuan; status values other than 102 and 101 send
						// nothing.
						if (payStatus == 102 && pay_price>0)
							callBack("付费成功"+pay_price/100+"元", 1);
						
						else if ( payStatus == 101)
							callBack( "付费失败！原因："+errcrCode, 1);
						}
						else if(map.get(STRING_CHARGE_STATUS)!=null){
							// Status 201 and 202 report order submission, 203 and 204 report
							// payment; 203 shows the price in yuan by integer division, and other
							// values send nothing.
							int chargeStatus=Integer.parseInt(map.get(STRING_CHARGE_STATUS));
							int pay_price=Integer.parseInt(map.get(STRING_PAY_PRICE));

							if (chargeStatus == 201)
								 	callBack("用户第三方订单提交成功！", 1);
							
							else if(chargeStatus == 203)  //3rdpay_status 代表三方付费订单状态
								 	callBack("用户第三方付费成功！"+pay_price/100+"元", 1);						
							else if (chargeStatus == 202)
								 	callBack("用户第三方订单提交失败！", 1);							
							else if(chargeStatus == 204)
								 	callBack("用户第三方付费失败！", 1);														
					
						}
							
						
					} else {
						int errcrCode=Integer.parseInt(map.get(STRING_ERROR_CODE));
					
						callBack("付费失败！原因："+errcrCode, 1);
					}
					
					
				}

			}
		};
	
	/**
	 * Each call builds a new Message with the text in obj and arg1 as given; nothing is sent while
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

	/**
	 * Looks up the shop's icon and name resource ids by name from the drawable and string groups.
	 */
	public SkyThridShop()
	{
		Resource res = R.getResource("drawable");
		Resource res1 = R.getResource("string");
		shopIcon = R.getResourceValue(res, "payment_sky");
		shopNameId = R.getResourceValue(res1, "sky_3rd_name");
	}

	/**
	 * Needs no setup before pay and always reports the shop as entered.
	 */
	@Override
	public boolean enterShop(Context context)
	{
		return true;
	}

}
