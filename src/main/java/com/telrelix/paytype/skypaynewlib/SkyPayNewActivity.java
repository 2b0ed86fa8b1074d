/*
 * Runs one payment through SkyPayServer when the activity is launched. onCreate reads the order
 * data from the launching Intent, initialises the server with a PayHandler, signs part of the
 * order fields with the merchant password, builds an ampersand-joined orderInfo string and starts
 * the pay flow. Results arrive in PayHandler as a key=value string, which it parses, reports with
 * a toast and then closes the activity. If anything in onCreate throws, callBack reports failure
 * to the handler taken from SkyNewHelpler and the activity finishes. The STRING_* constants are
 * key names read from the result string, and some ORDER_INFO_* constants name the signed fields.
 */
package com.telrelix.paytype.skypaynewlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.skymobi.pay.sdk.SkyPayServer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SkyPayNewActivity extends Activity {

	private static final String TAG = "SkyPayActivity";
	public static final String STRING_PAY_STATUS = "pay_status";
	public static final String STRING_PAY_PRICE = "pay_price";
	public static final String STRING_CHARGE_STATUS = "3rdpay_status";
	public static final String STRING_MSG_CODE = "msg_code";
	public static final String STRING_ERROR_CODE = "error_code";

	public static final String ORDER_INFO = "orderInfo";
	public static final String ORDER_INFO_NOTIFY_ADDRESS = "notifyAddress";
	public static final String ORDER_INFO_MERCHANT_ID = "merchantId";
	public static final String ORDER_INFO_SKY_ID = "skyId";
	public static final String ORDER_INFO_PORTAL_ID = "portalId";
	public static final String ORDER_INFO_CARD_TYPE_INDEX = "cardTypeIndex";
	public static final String ORDER_INFO_PAY_TYPE = "payType";
	public static final String ORDER_INFO_PAY_METHOD = "payMethod";
	public static final String ORDER_INFO_PRICE = "price";
	public static final String ORDER_INFO_ORDER_ID = "orderId";
	public static final String ORDER_INFO_APP_ID = "appId";
	public static final String ORDER_INFO_APP_NAME = "appName";
	public static final String ORDER_INFO_APP_VER = "appVersion";
	public static final String ORDER_INFO_CHANNEL_ID = "channelId";
	public static final String ORDER_INFO_SYSTEM_ID = "systemId";
	public static final String ORDER_INFO_TOKEN = "token";
	public static final String ORDER_INFO_TEST_ENV = "testEnvironment";
	public static final String ORDER_INFO_MERCHANT_SIGN = "merchantSign";
	public static final String ORDER_INFO_PRODUCT_NAME = "productName";
	public static final String ORDER_INFO_ORDER_DESC = "orderDesc";
	public static final String ORDER_INFO_RESERVED1 = "reserved1";
	public static final String ORDER_INFO_RESERVED2 = "reserved2";
	public static final String ORDER_INFO_RESERVED3 = "reserved3";

	private Resource layoutResource;
	private Resource menuResource;
	private Handler mHandler;
	private SkyPayServer mSkyPayServer = null;
	private PayHandler mPayHandler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			layoutResource = R.getResource("layout");
			menuResource = R.getResource("menu");
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.getResourceValue(layoutResource, "activity_sky_pay"));

			// Only callBack uses this handler, and if it is null, failures in onCreate show up
			// only as a stack trace.
			mHandler = SkyNewHelpler.getmHandler();
			Intent intent = getIntent();

			String orderId = intent.getStringExtra("orderId");
			String appName = intent.getStringExtra("gamename");
			String merchantPasswd = intent.getStringExtra("merchant_Passwd");
			String merchantId = intent.getStringExtra("merchant_Id");
			String channelId = intent.getStringExtra("channelId");
			String notifyAddress = intent.getStringExtra("notifyUrl");
			String appId = intent.getStringExtra("app_Id");
			String payMethod = intent.getStringExtra("plantform");
			String price = intent.getStringExtra("price");
			// 元转换为分
			price = price + "00";

			mPayHandler = new PayHandler();

			mSkyPayServer = SkyPayServer.getInstance();
			// init has to succeed before startActivityAndPay, which otherwise returns 2, the
			// not-initialised case; return codes other than 0, 1 and -1 show no toast.
			int ret = mSkyPayServer.init(mPayHandler);
			if (0 == ret) {
				Toast.makeText(this, "斯凯付费实例初始化成功！", Toast.LENGTH_LONG).show();
			} else if (1 == ret) {
				Toast.makeText(this, "初始化失败！服务正处于付费状态！", Toast.LENGTH_LONG).show();
			} else if (-1 == ret) {
				Toast.makeText(this, "初始化失败！传入参数为空！", Toast.LENGTH_LONG).show();
			}

			// A signature needs both the merchant id and the password, so without either one the
			// payment is skipped with a toast and the activity stays open.
			if (merchantId != null && merchantPasswd != null) {
				int appVersion = 1400;
				String payType = "0";

				if (notifyAddress != null) {
					try {
						// Encoding happens before signing, so the signature and orderInfo both
						// carry the encoded address; every Java platform must support UTF-8, so
						// the empty catch is not expected to run.
						notifyAddress = URLEncoder.encode(notifyAddress, "utf-8");
					} catch (UnsupportedEncodingException e) {
					}
				}

				String productName = "金豆";
				String orderDesc = "示例工作室--元宝充值";

				String reserved1 = "1";
				String reserved2 = "2";
				String reserved3 = "3";

				String systemId = "300024";

				// Alternating key and value pairs for getSignature. payMethod, systemId,
				// channelId, productName and orderDesc are sent in orderInfo but are not part of
				// this signed array. appVersion goes in as a boxed Integer.
				Object[] array_str_key_value = { ORDER_INFO_MERCHANT_ID,
						merchantId, ORDER_INFO_APP_ID, appId,
						ORDER_INFO_NOTIFY_ADDRESS, notifyAddress,
						ORDER_INFO_APP_NAME, appName, ORDER_INFO_APP_VER,
						appVersion, ORDER_INFO_PAY_TYPE, payType,
						ORDER_INFO_PRICE, price, ORDER_INFO_ORDER_ID,
						orderId, ORDER_INFO_RESERVED1, reserved1,
						ORDER_INFO_RESERVED2, reserved2, ORDER_INFO_RESERVED3,
						reserved3 };

				String sig = mSkyPayServer.getSignature(merchantPasswd,
						array_str_key_value);
				Log.i("SkyMobiPayDemo", "sig:" + sig);

				// Fields are joined as key=value with & between them; the optional fields below
				// are appended only when they apply.
				String orderInfo = "appId" + "=" + appId + "&" + "appName" + "="
						+ appName + "&" + "appVersion" + "=" + appVersion
						+ "&" + "merchantId" + "=" + merchantId + "&"
						+ "merchantSign" + "=" + sig + "&" + "payType" + "="
						+ payType + "&" + "orderId" + "=" + orderId + "&"
						+ "payMethod" + "=" + payMethod + "&" + "price" + "="
						+ price + "&" + "reserved1" + "=" + reserved1 + "&"
						+ "reserved2" + "=" + reserved2 + "&" + "reserved3"
						+ "=" + reserved3 + "&" + "systemId" + "=" + systemId;
				if (notifyAddress != null) {
					orderInfo += "&notifyAddress=" + notifyAddress;
				}

				// The product name and description are added only for the "3rd" pay method.
				if ("3rd".equals(payMethod)) {
					orderInfo += "&productName=" + productName + "&orderDesc="
							+ orderDesc;
				}

				if (channelId != null) {
					orderInfo += "&" + "channelId" + "=" + channelId;
				}

				Log.i("SkyMobiPayDemo", "orderInfo:" + orderInfo);
				// Return codes other than 0, 2, -1 and 1 show no toast; 0 only means the pay flow
				// started, and its outcome is handled in PayHandler.
				int payRet = mSkyPayServer.startActivityAndPay(this, orderInfo);
				if (0 == payRet) {
					Toast.makeText(this, "接口斯凯付费调用成功", Toast.LENGTH_LONG).show();
				} else if (2 == payRet) {
					Toast.makeText(this, "未初始化", Toast.LENGTH_LONG).show();
				} else if (-1 == payRet) {
					Toast.makeText(this, "传入参数有误", Toast.LENGTH_LONG).show();
				} else if (1 == payRet) {
					Toast.makeText(this, "服务正处于付费状态", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "商户号或商户密钥未填写！付费终止！", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// Any exception thrown in onCreate reports failure with code 1 and closes the
			// activity.
			callBack("支付失败", 1);
			finish();
			e.printStackTrace();
		}

	}

	/**
	 * Posts str with arg1 set to code to the helper handler, and does nothing when either the
	 * handler or the text is null.
	 */
	private void callBack(String str, int code) {
		if (mHandler == null || str == null) {
			return;
		}
		Message msg = new Message();
		msg.arg1 = code;
		msg.obj = str;
		msg.setTarget(mHandler);
		msg.sendToTarget();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back or Home closes the activity, but the key event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Created in onCreate, so it handles the SDK result messages on the main thread.
	 */
	private class PayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages with any other code are ignored.
			if (msg.what == 1000) {
				String str = (String) msg.obj;
				Map<String, String> params = new HashMap<String, String>();

				// Splitting on both & and = puts keys at even indexes and values at odd ones;
				// "msg_code=100&pay_status=102&pay_price=500" gives msg_code 100, pay_status 102
				// and pay_price 500.
				String array_str[] = str.split("&|=");
				int i;
				for (i = 0; i < array_str.length; i += 2)
					params.put(array_str[i], array_str[i + 1]);

				int msgcode = Integer.parseInt(params.get("msg_code"));
				// Any msg_code other than 100 is treated as a failure, and error_code is read for
				// the toast.
				if (msgcode == 100) {
					int status, price;

					// pay_status wins over 3rdpay_status when both are present; with neither,
					// nothing is shown and the activity stays open.
					if (params.get(STRING_PAY_STATUS) != null) {
						status = Integer.parseInt(params.get(STRING_PAY_STATUS));
						price = Integer.parseInt(params.get(STRING_PAY_PRICE));
						int errorCode = 0;
						if (params.get(STRING_ERROR_CODE) != null) {
							errorCode = Integer.parseInt(params
									.get(STRING_ERROR_CODE));
						}
						// With the example above, status 102 and price 500 show 5 yuan; integer
						// division drops the remainder, so 550 also shows 5.
						if (status == 102 && price > 0) {
							Toast.makeText(SkyPayNewActivity.this,
									"付费成功" + price / 100 + "元", Toast.LENGTH_LONG)
									.show();
							finish();
						} else if (status == 101) {
							Toast.makeText(SkyPayNewActivity.this,
									"付费失败！原因：" + errorCode, Toast.LENGTH_LONG)
									.show();
							finish();
						}
					} else if (params.get(STRING_CHARGE_STATUS) != null) {
						status = Integer.parseInt(params
								.get(STRING_CHARGE_STATUS));
						price = Integer.parseInt(params.get(STRING_PAY_PRICE));
						// Third-party statuses 201 to 204 each show a toast and close the
						// activity; any other value does nothing.
						if (status == 201) {
							Toast.makeText(SkyPayNewActivity.this, "用户第三方订单提交成功！",
									Toast.LENGTH_LONG).show();
							finish();
						} else if (status == 203) {
							Toast.makeText(SkyPayNewActivity.this,
									"用户第三方付费成功！" + price / 100 + "元",
									Toast.LENGTH_LONG).show();
							finish();
						} else if (status == 202) {
							Toast.makeText(SkyPayNewActivity.this, "用户第三方订单提交失败！",
									Toast.LENGTH_LONG).show();
							finish();
						} else if (status == 204) {
							Toast.makeText(SkyPayNewActivity.this, "用户第三方付费失败！",
									Toast.LENGTH_LONG).show();
							finish();
						}
					}
				} else {
					int errorCode = Integer
							.parseInt(params.get("error_code"));
					Toast.makeText(SkyPayNewActivity.this,
							"付费失败！原因：" + errorCode, Toast.LENGTH_LONG)
							.show();
					finish();
				}
			}
		}
	}
}
