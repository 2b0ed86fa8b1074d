/*
 * Receives the purchase SDK's callbacks through OnPurchaseListener and passes two of them to the
 * IAPHandler given at construction as messages: init completion and billing completion. The other
 * callbacks do nothing, and the value stored by setChargeIndex appears only in the billing log
 * line.
 */
package com.telrelix.paytype.cmmmlib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;

public class IAPListener implements OnPurchaseListener{

	//mm call back 
	private IAPHandler iapHandler; 
	private Context context;
	private String chargeIndex;
	private ProgressDialog mDialog;
	private final String TAG = "IAPListener";
	public IAPListener(Context context,IAPHandler iapHandler) {
		this.iapHandler = iapHandler;
		this.context = context;
	}
	@Override
	public void onAfterApply() {
		
	}
	@Override
	public void onAfterDownload() {
		
	}
	@Override
	public void onBeforeApply() {
		
	}
	@Override
	public void onBeforeDownload() {
		
	}
	public void setChargeIndex(String index){
		chargeIndex = index;
	}
	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		Log.e("IAPListener chargeIndex ==>",""+chargeIndex);
		Log.e("IAPListener", "billing finish, status code = " + code);
	
		// The message is sent with what 10001 and arg1 set to the raw status code whether billing
		// succeeded or not, so the receiver must test arg1 itself.
		Message msg = iapHandler.obtainMessage(10001);
		
		// 成功状态有两个：102表示订购，104表示续费。
		if (code == 102 || code == 104) {
			// 计费成功
			Log.e("IAPListener", "计费成功");
	       
			
		} else {
			// 此处省略各种失败情况的处理
			Log.e("IAPListener", "计费失败");
		}
		msg.arg1 = code;
		msg.sendToTarget();
		
	}

	@Override
	public void onInitFinish(int code) {
		// Sent with what 10000 only; the init status code is not passed on.
		Message msg = iapHandler.obtainMessage(10000);
		msg.sendToTarget();
	}

	@Override
	public void onQueryFinish(int arg0, HashMap arg1) {
		
	}

	@Override
	public void onUnsubscribeFinish(int arg0) {
		
	}

}
