/*
 * Stand-in for the China Mobile MM purchase SDK (billing is not rebuilt here): init finishes at
 * once, and an order shows what it was given and finishes unpaid.
 */
package mm.purchasesdk;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

public class Purchase {
	public static final int INIT_OK = 100;
	public static final int BILL_CANCELLED = 401;

	private static final Purchase instance = new Purchase();

	private String appId;

	public static Purchase getInstance() {
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void order(Context context, String payCode, int count, String tradeId, OnPurchaseListener listener) {
		Toast.makeText(context, "MM支付替身：应用 " + appId + "，计费点 " + payCode + " x" + count + "，" + tradeId + "，未支付", Toast.LENGTH_LONG).show();
		listener.onBillingFinish(BILL_CANCELLED, new HashMap<String, String>());
	}
}
